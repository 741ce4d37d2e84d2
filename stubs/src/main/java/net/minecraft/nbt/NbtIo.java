// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.NbtIo: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Binary NBT as sent over the network: type byte, then the payload.
public class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {}

    public static void writeAnyTag(Tag tag, DataOutput output) throws IOException {
        output.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) tag.write(output);
    }

    /**
     * This stub takes no NbtAccounter, so only depth is limited; Minecraft's readAnyTag also
     * enforces a byte quota.
     */
    public static Tag readAnyTag(DataInput input) throws IOException {
        byte type = input.readByte();
        // An end type gives null here, where Minecraft returns EndTag.INSTANCE.
        return type == Tag.TAG_END ? null : readPayload(type, input, 0);
    }

    private static Tag readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > MAX_DEPTH) throw new IOException("Tried to read NBT tag with too high complexity");
        switch (type) {
            case Tag.TAG_BYTE:
                return ByteTag.valueOf(in.readByte());
            case Tag.TAG_INT:
                return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG:
                return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT:
                return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_STRING:
                return StringTag.valueOf(in.readUTF());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] data = new byte[checkedLength(in.readInt())];
                in.readFully(data);
                return new ByteArrayTag(data);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] data = new int[checkedLength(in.readInt())];
                for (int i = 0; i < data.length; i++) data[i] = in.readInt();
                return new IntArrayTag(data);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] data = new long[checkedLength(in.readInt())];
                for (int i = 0; i < data.length; i++) data[i] = in.readLong();
                return new LongArrayTag(data);
            }
            case Tag.TAG_LIST: {
                byte elementType = in.readByte();
                int size = checkedLength(in.readInt());
                if (elementType == Tag.TAG_END && size > 0) throw new IOException("Missing type on ListTag");
                List<Tag> list = new ArrayList<>(Math.min(size, 1024));
                for (int i = 0; i < size; i++) list.add(readPayload(elementType, in, depth + 1));
                return new ListTag(list, size == 0 ? (byte) Tag.TAG_END : elementType);
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag tag = new CompoundTag();
                byte childType;
                while ((childType = in.readByte()) != Tag.TAG_END) {
                    String name = in.readUTF();
                    tag.put(name, readPayload(childType, in, depth + 1));
                }
                return tag;
            }
            default:
                // Short and double tags also end here as an IOException, though Minecraft reads
                // both.
                throw new IOException("Unsupported NBT tag type " + type);
        }
    }

    private static int checkedLength(int length) throws IOException {
        if (length < 0) throw new IOException("Negative NBT length " + length);
        return length;
    }
}
