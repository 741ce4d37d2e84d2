// Stand-in for Minecraft 1.21.1's net.minecraft.network.codec.ByteBufCodecs: only the members this mod calls.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.IntFunction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.VarInt;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);

    // Type byte plus binary NBT payload.
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of(
            (buf, tag) -> {
                try {
                    NbtIo.writeAnyTag(tag, new ByteBufOutputStream(buf));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            },
            buf -> {
                Tag tag;
                try {
                    tag = NbtIo.readAnyTag(new ByteBufInputStream(buf));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                if (tag instanceof CompoundTag compound) return compound;
                // Errors here come out as UncheckedIOException or IllegalStateException rather
                // than Minecraft's DecoderException, and unlike Minecraft no quota bounds how many
                // NBT bytes one read may take.
                throw new IllegalStateException("Not a compound tag: " + tag);
            });

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(
            IntFunction<C> factory, StreamCodec<? super B, V> codec, int maxSize) {
        return new StreamCodec<>() {
            @Override
            public C decode(B buf) {
                int size = VarInt.read(buf);
                if (size < 0 || size > maxSize) {
                    // Minecraft throws DecoderException here, and EncoderException on the write
                    // check below, not IllegalStateException.
                    throw new IllegalStateException(size + " elements exceeded max size of: " + maxSize);
                }
                C result = factory.apply(Math.min(size, 65536));
                for (int i = 0; i < size; i++) result.add(codec.decode(buf));
                return result;
            }

            @Override
            public void encode(B buf, C values) {
                if (values.size() > maxSize) {
                    throw new IllegalStateException(values.size() + " elements exceeded max size of: " + maxSize);
                }
                VarInt.write(buf, values.size());
                for (V value : values) codec.encode(buf, value);
            }
        };
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> collection(ArrayList::new, codec, maxSize);
    }
}
