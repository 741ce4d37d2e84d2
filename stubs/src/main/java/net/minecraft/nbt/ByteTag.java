// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.ByteTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Lacks Minecraft's value-based equals and hashCode, so equal bytes compare by identity.
 */
public class ByteTag extends NumericTag {
    private final byte data;

    ByteTag(byte data) {
        this.data = data;
    }

    public static ByteTag valueOf(byte data) {
        return new ByteTag(data);
    }

    public static ByteTag valueOf(boolean data) {
        return new ByteTag((byte) (data ? 1 : 0));
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public ByteTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(data);
    }

    @Override
    public String toString() {
        return data + "b";
    }
}
