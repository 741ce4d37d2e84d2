package com.belronix.shr00mspipes.grid;

import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.attachment.extractor.ExtractorAttachment;
import com.belronix.shr00mspipes.attachment.retriever.RetrieverAttachment;
import com.belronix.shr00mspipes.attachment.vacuum.VacuumAttachment;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.network.ChannelSyncPayload;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;

import org.jetbrains.annotations.Nullable;

/**
 * The runtime surface for one pipe carrying one channel. Each unit is linked
 * to the same-channel units of adjacent pipes. Subclasses implement channel
 * semantics; host-side hooks are no-ops by default.
 */
public abstract class PipeUnit {

    protected final PipeBlockEntity pipe;
    protected final TransferChannel channel;
    @Nullable
    private PipeNetwork network;
    /**
     * Indexed by Direction.ordinal(), one slot per side.
     */
    private final PipeUnit[] neighbours = new PipeUnit[6];
    /**
     * Also indexed by Direction.ordinal(); a null slot means no target on that side.
     */
    private final BlockCapabilityCache<Object, Direction>[] targetCaches = new BlockCapabilityCache[6];

    protected PipeUnit(PipeBlockEntity pipe, TransferChannel channel) {
        this.pipe = pipe;
        this.channel = channel;
    }

    /** The target capability of neighbouring blocks, or null if the unit has none. */
    @Nullable
    public abstract BlockCapability<?, Direction> targetCapability();

    public abstract PipeNetwork createNetwork(ServerLevel level);

    /** Host-side hook for an extractor on this channel. */
    public void extract(ExtractorAttachment attachment) {
    }

    /** Host-side hook for a retriever on this channel. */
    public void retrieve(RetrieverAttachment attachment) {
    }

    /** Host-side hook for a vacuum on this channel. */
    public void vacuum(VacuumAttachment attachment) {
    }

    /** Outside capability face for this unit, or null. */
    @Nullable
    public Object getExposedCapability(@Nullable Direction side) {
        return null;
    }

    /** Drops buffered contents. */
    public void dropContents() {
    }

    public void save(CompoundTag tag, HolderLookup.Provider registries) {
    }

    public void load(CompoundTag tag, HolderLookup.Provider registries) {
    }

    /** Client-side tick hook. */
    public void clientTick() {
    }

    /** Applies render state from a channel sync packet. */
    public void handleClientSync(CompoundTag tag, HolderLookup.Provider registries) {
    }

    /** Adds the render state this unit wants clients to see. */
    public void writeClientState(CompoundTag tag, HolderLookup.Provider registries) {
    }

    /**
     * Adds this unit's summary. By default this is the member count of its
     * network, or 1 when it has no valid network.
     */
    public void writeSummary(CompoundTag tag, HolderLookup.Provider registries) {
        PipeNetwork net = getNetwork();
        // A unit in a valid 12-pipe network writes 12; with no network or a dissolved one it
        // writes 1.
        tag.putInt("pipes", net == null || !net.isValid() ? 1 : net.size());
    }

    public PipeBlockEntity getPipe() {
        return pipe;
    }

    public TransferChannel getChannel() {
        return channel;
    }

    public BlockPos getPos() {
        return pipe.getBlockPos();
    }

    @Nullable
    public PipeNetwork getNetwork() {
        return network;
    }

    void setNetwork(@Nullable PipeNetwork network) {
        this.network = network;
    }

    public boolean isValid() {
        // A unit is live only while its block entity is not removed and still has a level.
        return !pipe.isRemoved() && pipe.getLevel() != null;
    }

    /** Live neighbouring unit of the same channel on the given side. */
    @Nullable
    public PipeUnit getNeighbour(Direction direction) {
        // Stale links are filtered on read, so a removed neighbour reads as null without a
        // refresh.
        PipeUnit unit = neighbours[direction.ordinal()];
        return unit == null || !unit.isValid() ? null : unit;
    }

    /**
     * Only this pipe's own connection rules are checked here; form() also requires the neighbour
     * to link back.
     */
    public void refreshNeighbours() {
        for (Direction direction : Direction.values()) {
            neighbours[direction.ordinal()] = null;
            // Every slot is cleared first, so a side that can no longer connect loses its old
            // link.
            if (!pipe.canConnectPipe(direction) || pipe.getLevel() == null) {
                continue;
            }
            BlockEntity other = pipe.getLevel().getBlockEntity(getPos().relative(direction));
            if (other instanceof PipeBlockEntity otherPipe) {
                neighbours[direction.ordinal()] = otherPipe.getUnit(channel);
            }
        }
    }

    public boolean hasTarget(Direction side) {
        return getTarget(side) != null;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getTarget(Direction side) {
        BlockCapabilityCache<Object, Direction> cache = targetCaches[side.ordinal()];
        return cache == null ? null : (T) cache.getCapability();
    }

    /** Rebinds the target caches. */
    public void refreshTargets() {
        // Without a target capability, or off the server, every side ends up with no cache.
        @SuppressWarnings("unchecked")
        BlockCapability<Object, Direction> capability = (BlockCapability<Object, Direction>) targetCapability();
        for (Direction direction : Direction.values()) {
            targetCaches[direction.ordinal()] = null;
            if (capability != null
                    && pipe.getLevel() instanceof ServerLevel serverLevel
                    && pipe.canConnectBlock(direction)) {
                // The cache queries the adjacent block on the face toward this pipe, stops while
                // the pipe is removed, and reports changes to the pipe.
                targetCaches[direction.ordinal()] = BlockCapabilityCache.create(
                        capability,
                        serverLevel,
                        getPos().relative(direction),
                        direction.getOpposite(),
                        () -> !pipe.isRemoved(),
                        pipe::onTargetInvalidated);
            }
        }
    }

    /** True if this side has a target and its attachment, if any, counts it as a destination. */
    public boolean isDestination(Direction side) {
        PipeAttachment attachment = pipe.getAttachment(side);
        // A side without an attachment counts as a destination whenever it has a target.
        return hasTarget(side) && (attachment == null || attachment.isDestination(channel));
    }

    public void markNetworkDirty() {
        // No-op on the client; on the server the rebuild happens at the next level tick.
        if (pipe.getLevel() instanceof ServerLevel serverLevel) {
            NetworkManager.get(serverLevel).markDirty(this);
        }
    }

    protected void sendClientSync(CompoundTag tag) {
        if (pipe.getLevel() instanceof ServerLevel serverLevel) {
            ChannelSyncPayload.send(serverLevel, getPos(), channel, tag);
        }
    }
}
