// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.Level: block states, block entities and entities kept in maps, with the block update flow.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor, AutoCloseable {
    /**
     * These limits are fixed for every level here; the game reads the minimum height and the
     * height from each dimension type.
     */
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final RegistryAccess registryAccess;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
        this.registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public long getGameTime() {
        return gameTime;
    }

    // ---- chunks ----

    private boolean isInWorldBounds(BlockPos pos) {
        return pos.getY() >= MIN_Y && pos.getY() < MAX_Y;
    }

    // Every chunk counts as loaded: the stand-in keeps the whole world in memory.
    public boolean isLoaded(BlockPos pos) {
        return isInWorldBounds(pos);
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(ChunkPos.asLong(chunkX, chunkZ),
                key -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        ChunkPos chunkPos = new ChunkPos(pos);
        return getChunk(chunkPos.x, chunkPos.z);
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isInWorldBounds(pos)) {
            return false;
        }
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.getBlockState(pos);
        if (old == state) {
            return false;
        }
        boolean moving = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        chunk.setBlockState(pos, state, moving);
        if (!isClientSide) {
            old.onRemove(this, pos, state, moving);
        }
        BlockEntity oldEntity = chunk.getBlockEntity(pos);
        if (oldEntity != null) {
            if (!old.is(state.getBlock()) || !state.hasBlockEntity()) {
                removeBlockEntity(pos);
            } else {
                oldEntity.setBlockState(state);
            }
        }
        if (state.hasBlockEntity() && chunk.getBlockEntity(pos) == null
                && state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) {
                setBlockEntity(created);
            }
        }
        if (!isClientSide && !moving) {
            state.onPlace(this, pos, old, false);
        }
        invalidateCapabilities(pos);
        if ((flags & Block.UPDATE_CLIENTS) != 0) {
            sendBlockUpdated(pos, old, state, flags);
        }
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            updateNeighborsAt(pos, old.getBlock());
            if (state.hasAnalogOutputSignal()) {
                updateNeighbourForOutputSignal(pos, state.getBlock());
            }
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0) {
            updateNeighbourShapes(pos, state, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS));
        }
        return true;
    }

    /**
     * This calls setBlock again with no depth count; the game passes a recursion budget of 512 and
     * skips shape updates once it is spent.
     */
    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbourPos = pos.relative(direction);
            BlockState neighbour = getBlockState(neighbourPos);
            BlockState updated = neighbour.updateShape(direction.getOpposite(), state, this, neighbourPos, pos);
            if (updated != neighbour) {
                if (updated.isAir()) {
                    destroyBlock(neighbourPos, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0);
                } else {
                    setBlock(neighbourPos, updated, flags);
                }
            }
        }
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        FluidState fluid = getFluidState(pos);
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    /**
     * The entity is ignored here and no break effect or block-destroy game event is sent; the game
     * passes the entity into the drops and sends both.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        FluidState fluid = getFluidState(pos);
        if (dropBlock) {
            Block.dropResources(state, this, pos, getBlockEntity(pos));
        }
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL);
    }

    // ---- block entities ----

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return isInWorldBounds(pos) ? getChunkAt(pos).getBlockEntity(pos) : null;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!isInWorldBounds(pos) || !getBlockState(pos).hasBlockEntity()) {
            return;
        }
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity previous = getChunkAt(pos).setBlockEntity(blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
        blockEntity.onLoad();
        invalidateCapabilities(pos);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = getChunkAt(pos).removeBlockEntity(pos);
        if (removed != null) {
            removed.setRemoved();
            invalidateCapabilities(pos);
        }
    }

    public void blockEntityChanged(BlockPos pos) {
        // Only marks the chunk as needing a save in the game; nothing is saved by the stand-in host.
    }

    // Host-only: every block entity of the level (the client draws them each frame).
    public List<BlockEntity> blockEntities() {
        List<BlockEntity> all = new ArrayList<>();
        for (LevelChunk chunk : new ArrayList<>(chunks.values())) {
            all.addAll(chunk.getBlockEntities().values());
        }
        return all;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        for (BlockEntity blockEntity : blockEntities()) {
            if (blockEntity.isRemoved() || blockEntity.getLevel() != this) {
                continue;
            }
            BlockPos pos = blockEntity.getBlockPos();
            BlockState state = getBlockState(pos);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntityTicker ticker = entityBlock.getTicker(this, state, (BlockEntityType) blockEntity.getType());
                if (ticker != null) {
                    ticker.tick(this, pos, state, blockEntity);
                }
            }
        }
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // The client level re-renders here in the game; the server side is handled by ServerLevel.
    }

    // ---- neighbours and redstone ----

    public void updateNeighborsAt(BlockPos pos, Block block) {
        // All six neighbours are notified at once in Direction order, recursing through their
        // handlers; the game's level queues these in a neighbour updater with its own order, so
        // nested updates run differently.
        for (Direction direction : Direction.values()) {
            neighborChanged(pos.relative(direction), block, pos);
        }
    }

    public void neighborChanged(BlockPos pos, Block block, BlockPos fromPos) {
        if (isClientSide || !isInWorldBounds(pos)) {
            return;
        }
        getBlockState(pos).handleNeighborChanged(this, pos, block, fromPos, false);
    }

    // Tells the blocks that read this block's analog output (beside it, or behind a conductor) that it changed.
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
        // Here every horizontal neighbour and the block behind a conductor is notified; the game
        // calls neighborChanged only on comparators in those places.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos neighbour = pos.relative(direction);
            if (!isLoaded(neighbour)) {
                continue;
            }
            neighborChanged(neighbour, block, pos);
            if (getBlockState(neighbour).isRedstoneConductor(this, neighbour)) {
                neighborChanged(neighbour.relative(direction), block, pos);
            }
        }
    }

    public int getDirectSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).getDirectSignal(this, pos, direction);
    }

    public int getDirectSignalTo(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) {
            best = Math.max(best, getDirectSignal(pos.relative(direction), direction));
        }
        return best;
    }

    public int getSignal(BlockPos pos, Direction direction) {
        BlockState state = getBlockState(pos);
        int signal = state.getSignal(this, pos, direction);
        return state.isRedstoneConductor(this, pos) ? Math.max(signal, getDirectSignalTo(pos)) : signal;
    }

    public boolean hasSignal(BlockPos pos, Direction direction) {
        return getSignal(pos, direction) > 0;
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (hasSignal(pos.relative(direction), direction)) {
                return true;
            }
        }
        return false;
    }

    // ---- ticks ----

    @Override
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        // Fluids do not flow in the stand-in host, so there is nothing to run later.
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (!entity.isRemoved() && type.isInstance(entity) && entity.getBoundingBox().intersects(box)) {
                T typed = type.cast(entity);
                if (predicate.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    // What the server's and the client's level do each tick.
    public void tick(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(this));
        tickEntities();
        tickBlockEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
        gameTime++;
    }

    protected void tickEntities() {
        entities.removeIf(Entity::isRemoved);
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
    }

    // ---- sound (no sound in the stand-in host) ----

    // Particles exist only on the client (ClientLevel); the server has none.
    public void addParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed,
                            double zSpeed) {
    }

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source,
                               float volume, float pitch, boolean distanceDelay) {
    }

    // ---- capabilities ----

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        BlockState state = getBlockState(pos);
        BlockEntity blockEntity = getBlockEntity(pos);
        return capability.getCapability(this, pos, state, blockEntity, context);
    }

    public void invalidateCapabilities(BlockPos pos) {
        // Only server levels keep capability listeners.
    }

    // ---- lifetime ----

    @Override
    public void close() {
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(this));
    }
}
