// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.FloatTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Lacks Minecraft's value-based equals and hashCode, so equal floats compare by identity.
 */
public class FloatTag extends NumericTag {
    private final float data;

    FloatTag(float data) {
        this.data = data;
    }

    public static FloatTag valueOf(float data) {
        return new FloatTag(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public int getAsInt() {
        return (int) Math.floor(data);
    }

    @Override
    public long getAsLong() {
        return (long) Math.floor(data);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public FloatTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeFloat(data);
    }

    @Override
    public String toString() {
        return data + "f";
    }
}
