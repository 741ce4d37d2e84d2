// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.chunk.LevelChunk: plain storage of one chunk's block states and block entities.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class LevelChunk {
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = states.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    // Stores the state and returns the previous one; the level runs the block callbacks around it.
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = state.isAir() ? states.remove(pos) : states.put(pos.immutable(), state);
        return old == null ? Blocks.AIR.defaultBlockState() : old;
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return Collections.unmodifiableMap(blockEntities);
    }

    public Set<BlockPos> getBlockEntitiesPos() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(blockEntities.keySet()));
    }

    // Stores the block entity and returns the one it replaced, if any.
    @Nullable
    public BlockEntity setBlockEntity(BlockEntity blockEntity) {
        return blockEntities.put(blockEntity.getBlockPos().immutable(), blockEntity);
    }

    @Nullable
    public BlockEntity removeBlockEntity(BlockPos pos) {
        return blockEntities.remove(pos);
    }
}
