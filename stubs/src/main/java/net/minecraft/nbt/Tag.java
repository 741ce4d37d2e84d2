// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.Tag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    int TAG_END = 0;
    int TAG_BYTE = 1;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_BYTE_ARRAY = 7;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;
    int TAG_LONG_ARRAY = 12;

    byte getId();

    Tag copy();

    // Writes the payload only (no type byte, no name), in the NBT binary layout.
    void write(DataOutput output) throws IOException;
}
