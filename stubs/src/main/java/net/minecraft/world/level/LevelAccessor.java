// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.LevelAccessor: only the members this mod and the host call.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public interface LevelAccessor extends LevelReader {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    // Fluid flow is not simulated by the stand-in host, so a scheduled fluid tick is only recorded.
    void scheduleTick(BlockPos pos, Fluid fluid, int delay);
}
