// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.NumericTag: only the members this mod calls.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    protected NumericTag() {}

    public abstract Number getAsNumber();

    public long getAsLong() {
        return getAsNumber().longValue();
    }

    /**
     * Number.intValue truncates toward zero, so -1.5f gives -1, while the game's FloatTag floors
     * it to -2.
     */
    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public byte getAsByte() {
        return getAsNumber().byteValue();
    }

    public float getAsFloat() {
        return getAsNumber().floatValue();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NumericTag) o).getAsNumber().equals(getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }
}
