// Stand-in for Minecraft 1.21.1's net.minecraft.network.VarInt: only the members this mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

// Seven bits per byte, low bits first; the high bit marks a following byte.
public class VarInt {
    private static final int MAX_BYTES = 5;

    private VarInt() {}

    public static int read(ByteBuf buf) {
        int value = 0;
        for (int i = 0; i < MAX_BYTES; i++) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public static ByteBuf write(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return buf;
    }
}
