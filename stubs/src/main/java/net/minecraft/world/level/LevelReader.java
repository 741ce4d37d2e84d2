// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.LevelReader: only the members this mod and the host call.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    boolean hasChunk(int chunkX, int chunkZ);
}
