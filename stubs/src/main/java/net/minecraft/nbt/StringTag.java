// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.StringTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) {
        this.data = Objects.requireNonNull(data, "Null string not allowed");
    }

    public static StringTag valueOf(String data) {
        return new StringTag(data);
    }

    public String getAsString() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public StringTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeUTF(data);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag other && other.data.equals(data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        // This stub always quotes with double quotes; the game's StringTag switches to single
        // quotes when the text holds a double quote first.
        return "\"" + data.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
