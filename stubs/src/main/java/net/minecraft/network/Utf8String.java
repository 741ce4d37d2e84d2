// Stand-in for Minecraft 1.21.1's net.minecraft.network.Utf8String: only the members this mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

// VarInt byte length, then the UTF-8 bytes; maxLength counts characters.
public class Utf8String {
    private Utf8String() {}

    public static String read(ByteBuf buf, int maxLength) {
        int bytes = VarInt.read(buf);
        // These checks throw IllegalStateException here, while the game's Utf8String throws
        // Netty's DecoderException when reading and EncoderException when writing.
        if (bytes > maxLength * 3) throw new IllegalStateException("String too long: " + bytes + " bytes");
        if (bytes < 0) throw new IllegalStateException("Negative string length");
        if (bytes > buf.readableBytes()) throw new IllegalStateException("String longer than the buffer: " + bytes);
        String text = buf.toString(buf.readerIndex(), bytes, StandardCharsets.UTF_8);
        buf.skipBytes(bytes);
        if (text.length() > maxLength) throw new IllegalStateException("String too long: " + text.length() + " > " + maxLength);
        return text;
    }

    public static void write(ByteBuf buf, CharSequence text, int maxLength) {
        if (text.length() > maxLength) throw new IllegalStateException("String too long: " + text.length() + " > " + maxLength);
        byte[] data = text.toString().getBytes(StandardCharsets.UTF_8);
        VarInt.write(buf, data.length);
        buf.writeBytes(data);
    }
}
