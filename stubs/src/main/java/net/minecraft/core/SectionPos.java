// Stand-in for Minecraft 1.21.1's net.minecraft.core.SectionPos: only the members this mod calls.
package net.minecraft.core;

public class SectionPos {
    private SectionPos() {}

    public static int blockToSectionCoord(int blockCoord) {
        return blockCoord >> 4;
    }
}
