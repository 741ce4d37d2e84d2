// Stand-in runtime of Jade 15 inside the host: the looked-at block on one side (server while collecting data, client for the tooltip).
package snownee.jade.impl;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import org.jetbrains.annotations.Nullable;
import snownee.jade.api.BlockAccessor;

/**
 * Reads the block state and block entity once, when built; the player argument is dropped, while
 * Jade's own accessors expose the player through getPlayer.
 */
public final class HostBlockAccessor implements BlockAccessor {
    private final Level level;
    private final BlockState state;
    @Nullable
    private final BlockEntity blockEntity;
    private final BlockHitResult hit;
    private final CompoundTag serverData;

    HostBlockAccessor(Level level, Player player, BlockHitResult hit, CompoundTag serverData) {
        this.level = level;
        this.hit = hit;
        this.state = level.getBlockState(hit.getBlockPos());
        this.blockEntity = level.getBlockEntity(hit.getBlockPos());
        this.serverData = serverData;
    }

    @Override
    public Level getLevel() {
        return level;
    }

    @Override
    public CompoundTag getServerData() {
        return serverData;
    }

    @Override
    public BlockHitResult getHitResult() {
        return hit;
    }

    @Override
    public Block getBlock() {
        return state.getBlock();
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity() {
        return blockEntity;
    }

    @Override
    public BlockPos getPosition() {
        return hit.getBlockPos();
    }
}
