// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.LongTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Lacks Minecraft's value-based equals and hashCode; equal longs here compare by identity.
 */
public class LongTag extends NumericTag {
    private final long data;

    LongTag(long data) {
        this.data = data;
    }

    public static LongTag valueOf(long data) {
        return new LongTag(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public LongTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeLong(data);
    }

    @Override
    public String toString() {
        return data + "L";
    }
}
