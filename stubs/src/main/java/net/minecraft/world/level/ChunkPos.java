// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.ChunkPos: only the members this mod and the host call.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) {
        this(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    public static long asLong(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    public static long asLong(BlockPos pos) {
        return asLong(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    public long toLong() {
        return asLong(x, z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkPos other && other.x == x && other.z == z;
    }

    @Override
    public int hashCode() {
        // Hashes the packed long; the game's ChunkPos mixes x and z with its own hash function, so
        // hash values differ.
        return Long.hashCode(toLong());
    }

    @Override
    public String toString() {
        return "[" + x + ", " + z + "]";
    }
}
