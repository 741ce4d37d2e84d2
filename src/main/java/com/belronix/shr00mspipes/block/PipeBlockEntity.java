package com.belronix.shr00mspipes.block;

import com.belronix.shr00mspipes.Shr00msPipes;
import com.belronix.shr00mspipes.attachment.AttachmentType;
import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.attachment.PipeAttachments;
import com.belronix.shr00mspipes.attachment.detector.DetectorAttachment;
import com.belronix.shr00mspipes.grid.PipeNetwork;
import com.belronix.shr00mspipes.grid.PipeUnit;
import com.belronix.shr00mspipes.init.ModBlockEntities;
import com.belronix.shr00mspipes.pipe.PipeVariant;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

/**
 * One pipe segment, and the complete runtime state of that segment. Holds
 * {@link PipeUnit Units}, an {@link PipeAttachment Attachment} on each face,
 * and the connection cache.
 *
 * <p>Connection state is server-authoritative and pushed to clients through the
 * update tag.</p>
 *
 * <p>Pipes reach each other via {@code Level.getBlockEntity} and read each
 * other's fields directly.</p>
 */
public class PipeBlockEntity extends BlockEntity {

    /**
     * How a pipe relates to a neighbour on one face.
     */
    public enum Connection {
        /**
         * Ordinals are part of the format. They are packed two bits per face into the connection
         * signature, the update tag and PipeRenderState, and loading maps bytes onto them with
         * floorMod 3. Reordering or adding constants changes what stored values mean.
         */
        NONE,
        /** Joins to a neighbouring {@link PipeBlockEntity}. */
        PIPE,
        /** Interfaces to another kind of block, through its capability. */
        BLOCK;

        public boolean connected() {
            return this != NONE;
        }
    }

    /**
     * Fixed at construction from the block, so a pipe never changes variant in place.
     */
    private final PipeVariant variant;

    /** One {@link PipeUnit} per {@link TransferChannel} the variant carries. */
    private final Map<TransferChannel, PipeUnit> units = new EnumMap<>(TransferChannel.class);

    /**
     * Indexed by Direction.ordinal(). It is never written to disk: the server recomputes it in
     * onLoad, and clients receive it through the update tag.
     */
    private final Connection[] connections = {Connection.NONE, Connection.NONE, Connection.NONE,
            Connection.NONE, Connection.NONE, Connection.NONE};

    /** The upgrade module on each face; null where there is none. */
    private final PipeAttachment[] attachments = new PipeAttachment[6];

    /**
     * The module installed at the centre of the pipe, or null for none.
     */
    @Nullable
    private PipeAttachment centre;

    /**
     * Drops of centre-type modules found on a face while loading that could not
     * be moved into an already occupied centre; popped by {@link #finishMigration}.
     */
    private final List<ItemStack> migrationDrops = new ArrayList<>();

    /**
     * Set when loading moved a centre-type module off a face, and cleared once
     * {@link #finishMigration} has run.
     */
    private boolean migratedFaces;

    /** Bit per side, set where the face is disabled. */
    private int disabledMask;
    /** Dye colour, or -1 for none. */
    private int colour = -1;

    /** Last broadcast connection state, to suppress redundant resyncs. */
    private long connectionSignature = -1L;

    /**
     * Set when a neighbouring block or target changed. The connection refresh it
     * implies is deferred to the next server tick.
     */
    private boolean refreshPending;

    /** Memoised {@link #isPowered()}, valid for {@link #poweredTick} game tick. */
    private long poweredTick = Long.MIN_VALUE;

    /**
     * Only meaningful while poweredTick equals the current game time.
     */
    private boolean poweredCache;

    /** Set to skip all drops when the pipe is broken. */
    private boolean suppressDrops;

    /** Set when the attachments have already been taken, so breaking does not drop them. */
    private boolean attachmentsTaken;

    public PipeBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PIPE.get(), pos, state);
        // A state whose block is not a PipeBlock falls back to the first variant rather than
        // failing.
        this.variant = state.getBlock() instanceof PipeBlock block
                ? block.getVariant() : PipeVariant.all().getFirst();
        // Units are created once here and never added or removed afterwards. EnumMap iterates them
        // in channel ordinal order, which fixes the order of every per-unit loop below.
        for (TransferChannel channel : variant.type().channels()) {
            units.put(channel, channel.createUnit(this));
        }
    }

    public PipeVariant getVariant() {
        return variant;
    }

    public Collection<PipeUnit> getUnits() {
        // Read-only view; callers cannot add or remove units through it.
        return Collections.unmodifiableCollection(units.values());
    }

    @Nullable
    public PipeUnit getUnit(TransferChannel channel) {
        return units.get(channel);
    }

    public Connection getConnection(Direction side) {
        return connections[side.ordinal()];
    }

    public boolean isPipeConnected(Direction side) {
        return connections[side.ordinal()] == Connection.PIPE;
    }

    public boolean isDisabled(Direction side) {
        // Bit n belongs to the side with ordinal n. For example, disabling EAST (ordinal 5) sets
        // bit 5, value 32.
        return (disabledMask & (1 << side.ordinal())) != 0;
    }

    public int getColour() {
        return colour;
    }

    @Nullable
    public PipeAttachment getAttachment(@Nullable Direction side) {
        // A null side selects the centre slot.
        return side == null ? centre : attachments[side.ordinal()];
    }

    @Nullable
    public PipeAttachment getCentre() {
        return centre;
    }

    /**
     * Whether at least one of this pipe's units reaches a target on the given
     * face.
     */
    public boolean hasAnyTarget(Direction side) {
        for (PipeUnit unit : units.values()) {
            if (unit.hasTarget(side)) {
                return true;
            }
        }
        return false;
    }

    // =========================================================================
    // Connections
    // =========================================================================

    /**
     * Whether this pipe connects to the neighbouring {@link PipeBlockEntity} on
     * the given face.
     */
    public boolean canConnectPipe(Direction side) {
        if (level == null || isDisabled(side)) {
            return false;
        }
        // Both pipes run these same checks from their own side, so they agree on whether the joint
        // exists.
        if (!(level.getBlockEntity(worldPosition.relative(side)) instanceof PipeBlockEntity neighbour)
                || neighbour.isRemoved()) {
            return false;
        }
        Direction theirSide = side.getOpposite();
        if (!variant.type().canJoin(neighbour.variant.type())
                || neighbour.isDisabled(theirSide)) {
            return false;
        }
        // Dyed pipes only connect to a pipe of the same colour, or one that has
        // none.
        if (colour >= 0 && neighbour.colour >= 0 && colour != neighbour.colour) {
            return false;
        }
        // An attachment on either face may block the connection.
        PipeAttachment mine = getAttachment(side);
        PipeAttachment theirs = neighbour.getAttachment(theirSide);
        return (mine == null || !mine.blocksPipeConnection())
                && (theirs == null || !theirs.blocksPipeConnection());
    }

    /**
     * Whether this pipe connects to a block interface on the given face.
     */
    public boolean canConnectBlock(Direction side) {
        if (level == null || isDisabled(side)) {
            return false;
        }
        // Any position without a pipe block entity qualifies, air included. Whether a BLOCK
        // connection actually forms is decided by the units' targets in refreshConnections.
        return !(level.getBlockEntity(worldPosition.relative(side)) instanceof PipeBlockEntity);
    }

    /**
     * Recomputes every unit's neighbours and capabilities, recomputes this
     * pipe's own connection state, and — if any of it changed — marks the
     * affected networks dirty and pushes the new state to clients.
     */
    public void refreshConnections() {
        if (!(level instanceof ServerLevel)) {
            return;
        }
        // Cleared before the work, so a refresh requested while the units refresh (for instance by
        // a target invalidation) stays pending and runs on the next tick.
        refreshPending = false;
        long signature = 0L;

        // Units must refresh before the face loop, since hasAnyTarget and the signature read the
        // targets found here.
        for (PipeUnit unit : units.values()) {
            unit.refreshNeighbours();
            unit.refreshTargets();
        }

        int bit = 0;
        for (Direction side : Direction.values()) {
            Connection connection;
            // A joinable pipe always wins; a face counts as BLOCK only where no pipe joint is
            // possible.
            if (canConnectPipe(side)) {
                connection = Connection.PIPE;
            } else if (hasAnyTarget(side)) {
                connection = Connection.BLOCK;
            } else {
                connection = Connection.NONE;
            }
            connections[side.ordinal()] = connection;
            // Bits 0–11 hold two bits per face. For example, BLOCK (ordinal 2) on EAST (shift 10)
            // sets bit 11.
            signature |= (long) connection.ordinal() << bit;
            bit += 2;
            // Which channels reach this face are part of the signature too.
            for (PipeUnit unit : units.values()) {
                if (unit.hasTarget(side)) {
                    // Bits 12–35 hold four bits per face, one per channel. Channel ordinal 1 on
                    // EAST sets bit 12 + 20 + 1 = 33. Faces stay apart only while channel ordinals
                    // are below 4. The highest bit used is 35, so a computed signature is never
                    // -1.
                    signature |= 1L << (12 + side.ordinal() * 4 + unit.getChannel().ordinal());
                }
            }
        }

        // An unchanged signature skips marking networks dirty, invalidating capabilities and
        // syncing. Setting connectionSignature to -1 forces all three on the next refresh.
        if (signature == connectionSignature) {
            return;
        }
        connectionSignature = signature;

        markNetworksDirty();
        // Capability caches for this position are dropped so that later lookups see the new
        // connections.
        level.invalidateCapabilities(worldPosition);
        syncToClients();
    }

    /**
     * Refreshes this pipe and all six neighbours.
     */
    public void refreshSelfAndNeighbours() {
        if (level == null || level.isClientSide) {
            return;
        }
        // This pipe goes first, then the neighbours. Their canConnectPipe reads this pipe's
        // disabled mask, colour and modules directly, so they see changes already applied here.
        // Neighbours that are not pipes are not refreshed.
        refreshConnections();
        for (Direction side : Direction.values()) {
            if (level.getBlockEntity(worldPosition.relative(side)) instanceof PipeBlockEntity neighbour) {
                neighbour.refreshConnections();
            }
        }
    }

    /**
     * A module's settings changed: tells every valid network this pipe belongs
     * to that its targets changed.
     */
    public void onAttachmentSettingsChanged() {
        for (PipeUnit unit : units.values()) {
            PipeNetwork network = unit.getNetwork();
            if (network != null && network.isValid()) {
                network.onTargetsChanged();
            }
        }
    }

    /**
     * The signal this pipe drives onto the world: its centre Detector's, or 0.
     */
    public int getDetectorSignal() {
        return centre instanceof DetectorAttachment detector ? detector.signal() : 0;
    }

    /**
     * The comparator output of the centre Detector, or 0.
     */
    public int getComparatorOutput() {
        return centre instanceof DetectorAttachment detector ? detector.comparatorOutput() : 0;
    }

    /**
     * Notifies neighbours and comparators that the redstone output changed.
     */
    public void onRedstoneOutputChanged() {
        if (level == null || level.isClientSide) {
            return;
        }
        Block block = getBlockState().getBlock();
        level.updateNeighborsAt(worldPosition, block);
        // The second call reaches comparators, which read getComparatorOutput.
        level.updateNeighbourForOutputSignal(worldPosition, block);
    }

    /** Marks every network this pipe belongs to as needing a rebuild. */
    public void markNetworksDirty() {
        for (PipeUnit unit : units.values()) {
            unit.markNetworkDirty();
        }
    }

    /**
     * A neighbouring block changed: schedules a connection refresh for the next
     * tick and drops the cached power state.
     */
    public void onNeighborChanged() {
        // The refresh waits for the server tick instead of running inside the neighbour callback.
        refreshPending = true;
        // Long.MIN_VALUE never equals a game time, so the next isPowered call recomputes even
        // within the same tick.
        poweredTick = Long.MIN_VALUE;
    }

    /**
     * Whether this pipe receives a redstone signal, read lazily and memoised for
     * the game tick.
     */
    public boolean isPowered() {
        if (level == null) {
            return false;
        }
        long now = level.getGameTime();
        // The world is read at most once per tick unless onNeighborChanged resets poweredTick.
        if (now != poweredTick) {
            poweredTick = now;
            poweredCache = computePowered();
        }
        return poweredCache;
    }

    private boolean computePowered() {
        if (level.hasNeighborSignal(worldPosition)) {
            return true;
        }
        // Adjacent powered redstone wire counts even where it does not point
        // into the pipe.
        for (Direction side : Direction.values()) {
            BlockPos pos = worldPosition.relative(side);
            // Unloaded positions are skipped rather than read.
            if (level.isLoaded(pos)) {
                BlockState state = level.getBlockState(pos);
                if (state.is(Blocks.REDSTONE_WIRE)
                        && state.getValue(RedStoneWireBlock.POWER) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A target was invalidated: schedules a connection refresh.
     */
    public void onTargetInvalidated() {
        refreshPending = true;
    }

    // =========================================================================
    // Configuration
    // =========================================================================

    /**
     * Sets or clears a side's lock and reconnects around it ({@link #refreshSelfAndNeighbours}).
     */
    public void setDisabled(Direction side, boolean disabled) {
        // There is no early return when the flag is unchanged; the full refresh always runs.
        if (disabled) {
            disabledMask |= (1 << side.ordinal());
        } else {
            disabledMask &= ~(1 << side.ordinal());
        }
        setChanged();
        // Forces this pipe's refresh to mark its networks dirty and sync. Neighbours sync only if
        // their own signature changes.
        connectionSignature = -1L;
        refreshSelfAndNeighbours();
    }

    /**
     * Changes the dye colour ({@code -1} for none — see {@link #colour}) and reconnects.
     */
    public void setColour(int colour) {
        if (this.colour == colour) {
            return;
        }
        this.colour = colour;
        setChanged();
        connectionSignature = -1L;
        refreshSelfAndNeighbours();
        syncToClients();
    }

    /**
     * Installs an upgrade module on a face, replacing any existing one. Passing
     * {@code null} removes it. Installing a module re-enables the face.
     */
    public void setAttachment(Direction side, @Nullable PipeAttachment attachment) {
        PipeAttachment previous = attachments[side.ordinal()];
        attachments[side.ordinal()] = attachment;
        if (attachment != null) {
            disabledMask &= ~(1 << side.ordinal());
        }
        setChanged();
        connectionSignature = -1L;
        refreshSelfAndNeighbours();
        syncToClients();
        // A Detector coming or going changes the redstone output.
        if (previous instanceof DetectorAttachment
                || attachment instanceof DetectorAttachment) {
            onRedstoneOutputChanged();
        }
    }

    /**
     * Installs the {@link PipeBlockEntity#centre} module, or removes it with
     * {@code null}.
     */
    public void setCentre(@Nullable PipeAttachment component) {
        PipeAttachment previous = centre;
        centre = component;
        setChanged();
        connectionSignature = -1L;
        refreshSelfAndNeighbours();
        // even where the connection signature comes out unchanged
        markNetworksDirty();
        syncToClients();
        if (previous instanceof DetectorAttachment
                || component instanceof DetectorAttachment) {
            onRedstoneOutputChanged();
        }
    }

    /**
     * Takes the {@link #centre} module out.
     *
     * @return what was taken, or {@code null}
     */
    @Nullable
    public PipeAttachment removeCentre() {
        // The removed module is not dropped here; the caller receives it and decides what becomes
        // of it.
        PipeAttachment removed = centre;
        if (removed != null) {
            setCentre(null);
        }
        return removed;
    }

    /**
     * Takes an upgrade module off a face, or the centre module for a
     * {@code null} side.
     *
     * @return what was taken, or {@code null}
     */
    @Nullable
    public PipeAttachment removeAttachment(@Nullable Direction side) {
        if (side == null) {
            return removeCentre();
        }
        PipeAttachment removed = attachments[side.ordinal()];
        if (removed != null) {
            setAttachment(side, null);
        }
        return removed;
    }

    public void setSuppressDrops(boolean suppressDrops) {
        this.suppressDrops = suppressDrops;
    }

    public void setAttachmentsTaken(boolean attachmentsTaken) {
        this.attachmentsTaken = attachmentsTaken;
    }

    /**
     * Handles the pipe being broken: drops the units' contents and, unless they
     * were taken already, the attached modules.
     */
    public void onBroken() {
        // suppressDrops skips unit contents as well as modules.
        if (level == null || level.isClientSide || suppressDrops) {
            return;
        }
        for (PipeUnit unit : units.values()) {
            unit.dropContents();
        }
        // attachmentsTaken spares only the modules; unit contents still drop.
        if (!attachmentsTaken) {
            for (int i = 0; i < 6; i++) {
                if (attachments[i] != null) {
                    for (ItemStack stack : attachments[i].getDrops()) {
                        Block.popResource(level, worldPosition, stack);
                    }
                    // Nulled as they drop, so a repeated call does not pop the same modules twice.
                    attachments[i] = null;
                }
            }
            if (centre != null) {
                for (ItemStack stack : centre.getDrops()) {
                    Block.popResource(level, worldPosition, stack);
                }
                centre = null;
            }
        }
    }

    /** Sends this pipe's state to the clients tracking it. */
    public void syncToClients() {
        if (level == null || level.isClientSide) {
            return;
        }
        BlockState state = getBlockState();
        // Old and new state are the same, so nothing changes in the world, but tracking clients
        // are sent this entity's update packet.
        level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
    }

    /**
     * Once loading has moved a face module into the centre, pops any modules
     * that could not be moved and syncs the result. Runs from {@link #onLoad()}
     * and the server tick.
     */
    private void finishMigration() {
        // The work is done here and not in loadAdditional, where level may still be null and
        // nothing can be popped into the world.
        if (!migratedFaces || level == null || level.isClientSide) {
            return;
        }
        // Cleared first, so later server ticks do not repeat the work.
        migratedFaces = false;
        for (ItemStack stack : migrationDrops) {
            Block.popResource(level, worldPosition, stack);
        }
        migrationDrops.clear();
        setChanged();
        markNetworksDirty();
        syncToClients();

        Shr00msPipes.LOG.debug("Moved a face Detector / Distributor into the centre of the pipe at {}", worldPosition);
    }

    // =========================================================================
    // Ticking
    // =========================================================================

    /**
     * Server tick. Finishes any migration, runs any refresh the neighbour
     * callbacks deferred, then ticks the modules.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  PipeBlockEntity pipe) {
        // Migration runs first so a moved centre module is in place before connections are
        // computed. Connections are refreshed before the modules tick, so modules act on current
        // state. Face modules tick in Direction order, then the centre.
        pipe.finishMigration();
        if (pipe.refreshPending) {
            pipe.refreshConnections();
        }
        for (PipeAttachment attachment : pipe.attachments) {
            if (attachment != null) {
                attachment.tick();
            }
        }
        if (pipe.centre != null) {
            pipe.centre.tick();
        }
    }

    /** Client tick for the units and modules. */
    public static void clientTick(Level level, BlockPos pos, BlockState state,
                                  PipeBlockEntity pipe) {
        for (PipeUnit unit : pipe.units.values()) {
            unit.clientTick();
        }
        for (PipeAttachment attachment : pipe.attachments) {
            if (attachment != null) {
                attachment.clientTick();
            }
        }
        if (pipe.centre != null) {
            pipe.centre.clientTick();
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel) {
            // Connection state is not saved, so a freshly loaded pipe works it
            // out again.
            finishMigration();
            // Makes the refresh below treat the state as new. Networks are then marked dirty and
            // clients resynced even when every face comes out NONE.
            connectionSignature = -1L;
            refreshConnections();
            markNetworksDirty();
        } else if (level != null) {
            // Model data only reaches the model once it is re-requested on the
            // client.
            requestModelDataUpdate();
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Networks containing this pipe have to rebuild without it.
        if (level instanceof ServerLevel) {
            markNetworksDirty();
        }
    }

    // =========================================================================
    // Capabilities
    // =========================================================================

    /**
     * The capability this pipe exposes for a channel on a face, from whichever
     * {@link PipeUnit} owns that channel.
     */
    @Nullable
    public Object getExposedCapability(TransferChannel channel, @Nullable Direction side) {
        PipeUnit unit = units.get(channel);
        // A channel this variant does not carry has no unit and yields null.
        return unit == null ? null : unit.getExposedCapability(side);
    }

    // =========================================================================
    // Rendering
    // =========================================================================

    /**
     * Builds the state the pipe model draws from.
     */
    public PipeRenderState createRenderState() {
        PipeRenderState.Builder builder = new PipeRenderState.Builder()
                .colour(colour);
        for (Direction side : Direction.values()) {
            Connection connection = connections[side.ordinal()];
            builder.connection(side, connection);
            if (connection == Connection.PIPE
                    && level != null
                    && level.getBlockEntity(worldPosition.relative(side)) instanceof PipeBlockEntity other
                    && other.getVariant().type() == getVariant().type()) {
                builder.seamless(side);
            }
            PipeAttachment attachment = attachments[side.ordinal()];
            if (attachment != null) {
                builder.attachment(side, attachment.getType().index(),
                        attachment.renderState(), attachment.upgradeLevel());
            }
        }
        if (centre != null) {
            builder.centre(centre.getType().index(), centre.renderState());
        }
        return builder.build();
    }

    /** Model data for the pipe model, keyed by {@link PipeRenderState#PROPERTY}. */
    public ModelData getModelData() {
        return ModelData.builder()
                .with(PipeRenderState.PROPERTY, createRenderState())
                .build();
    }

    // =========================================================================
    // Persistence and sync
    // =========================================================================

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("disabled", disabledMask);
        tag.putInt("colour", colour);
        // Face modules use their full save form here; saveClient is used only in the update tag.
        tag.put("attachments", saveAttachments(registries, false));
        if (centre != null) {
            CompoundTag centreTag = new CompoundTag();
            centre.save(centreTag, registries);
            tag.put("centre", centreTag);
        }

        // Connections are not saved, because onLoad recomputes them. Units that write nothing are
        // omitted.
        CompoundTag unitsTag = new CompoundTag();
        for (PipeUnit unit : units.values()) {
            CompoundTag unitTag = new CompoundTag();
            unit.save(unitTag, registries);
            if (!unitTag.isEmpty()) {
                unitsTag.put(unit.getChannel().id(), unitTag);
            }
        }
        if (!unitsTag.isEmpty()) {
            tag.put("units", unitsTag);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as 0, meaning no face disabled. Colour instead defaults to -1,
        // because 0 is a valid dye.
        disabledMask = tag.getInt("disabled");
        colour = tag.contains("colour") ? tag.getInt("colour") : -1;
        // Only the update tag carries "connections"; saved data never does.
        if (tag.contains("connections")) {
            byte[] connectionBytes = tag.getByteArray("connections");
            // A shorter array leaves the remaining faces unchanged. A byte of -1 maps to 2, BLOCK.
            for (int i = 0; i < 6 && i < connectionBytes.length; i++) {
                // floorMod keeps a corrupt byte from indexing out of range.
                connections[i] = Connection.values()[Math.floorMod(connectionBytes[i], 3)];
            }
        }
        // Both save paths always write this key, even when it is empty, so its absence leaves the
        // current modules untouched.
        if (tag.contains("attachments")) {
            // Centre first, so a centre-type module found on a face knows
            // whether the centre is free.
            loadCentre(tag.contains("centre") ? tag.getCompound("centre") : null, registries);
            loadAttachments(tag.getCompound("attachments"), registries);
        }

        // A missing "units" tag or channel entry leaves that unit's state as it was.
        CompoundTag unitsTag = tag.getCompound("units");
        for (PipeUnit unit : units.values()) {
            if (unitsTag.contains(unit.getChannel().id())) {
                unit.load(unitsTag.getCompound(unit.getChannel().id()), registries);
            }
        }
        // Client-only unit state sent with the update tag.
        if (level != null && level.isClientSide && tag.contains("client_units")) {
            CompoundTag clientUnits = tag.getCompound("client_units");
            for (PipeUnit unit : units.values()) {
                if (clientUnits.contains(unit.getChannel().id())) {
                    unit.handleClientSync(clientUnits.getCompound(unit.getChannel().id()), registries);
                }
            }
        }
    }

    /**
     * Saves modules as {@code side → tag}; {@code forClient} selects the client
     * form.
     */
    private CompoundTag saveAttachments(HolderLookup.Provider registries, boolean forClient) {
        CompoundTag all = new CompoundTag();
        for (Direction side : Direction.values()) {
            PipeAttachment attachment = attachments[side.ordinal()];
            if (attachment != null) {
                CompoundTag tag = new CompoundTag();
                if (forClient) {
                    attachment.saveClient(tag, registries);
                } else {
                    attachment.save(tag, registries);
                }
                // Keyed by the side's serialized name, which loadAttachments reads back.
                all.put(side.getSerializedName(), tag);
            }
        }
        return all;
    }

    private void loadAttachments(CompoundTag all, HolderLookup.Provider registries) {
        // With no level yet, the tag is handled as server data.
        boolean client = level != null && level.isClientSide;
        for (Direction side : Direction.values()) {
            String key = side.getSerializedName();
            // A face absent from the tag is cleared; this is how a client learns a module was
            // removed.
            if (!all.contains(key)) {
                attachments[side.ordinal()] = null;
                continue;
            }
            CompoundTag tag = all.getCompound(key);
            ResourceLocation id = ResourceLocation.tryParse(tag.getString("type"));
            AttachmentType<?> type = id == null ? null : PipeAttachments.get(id);
            if (type == null) {
                // Unknown type: the module is dropped.
                attachments[side.ordinal()] = null;
            } else if (type.isCentre()) {
                // A centre-type module on a face is moved into the centre on the
                // server; finishMigration completes the move.
                attachments[side.ordinal()] = null;
                // Clients only clear the face and take the centre from the server's synced centre
                // tag.
                if (!client) {
                    migratedFaces = true;
                    // A null side creates the module as a centre module.
                    PipeAttachment migrated = type.create(this, null);
                    migrated.load(tag, registries);
                    // The centre tag was loaded first, so a free centre here means none was saved.
                    // With several centre-type face modules, the first in Direction order takes
                    // the centre and the rest drop.
                    if (centre == null) {
                        centre = migrated;
                    } else {
                        // The centre is taken already, so the module drops instead.
                        migrationDrops.addAll(migrated.getDrops());
                    }
                }
            } else {
                // Reuse the existing module where the type is unchanged.
                PipeAttachment existing = attachments[side.ordinal()];
                // Reusing the instance keeps whatever state its load does not overwrite.
                PipeAttachment attachment = existing != null && existing.getType() == type
                        ? existing : type.create(this, side);
                if (client) {
                    attachment.loadClient(tag, registries);
                } else {
                    attachment.load(tag, registries);
                }
                attachments[side.ordinal()] = attachment;
            }
        }
    }

    private void loadCentre(@Nullable CompoundTag tag, HolderLookup.Provider registries) {
        boolean client = level != null && level.isClientSide;
        AttachmentType<?> type = null;
        if (tag != null) {
            ResourceLocation id = ResourceLocation.tryParse(tag.getString("type"));
            type = id == null ? null : PipeAttachments.get(id);
        }
        // A missing or unknown centre type clears the centre.
        if (type == null) {
            centre = null;
            return;
        }
        PipeAttachment component = centre != null && centre.getType() == type
                ? centre : type.create(this, null);
        if (client) {
            component.loadClient(tag, registries);
        } else {
            component.load(tag, registries);
        }
        centre = component;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("disabled", disabledMask);
        tag.putInt("colour", colour);
        // Connections travel only in the update tag; each ordinal fits in a byte.
        byte[] connectionBytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            connectionBytes[i] = (byte) connections[i].ordinal();
        }
        tag.putByteArray("connections", connectionBytes);
        tag.put("attachments", saveAttachments(registries, true));
        if (centre != null) {
            CompoundTag centreTag = new CompoundTag();
            centre.saveClient(centreTag, registries);
            tag.put("centre", centreTag);
        }

        CompoundTag clientUnits = new CompoundTag();
        for (PipeUnit unit : units.values()) {
            CompoundTag unitTag = new CompoundTag();
            unit.writeClientState(unitTag, registries);
            if (!unitTag.isEmpty()) {
                clientUnits.put(unit.getChannel().id(), unitTag);
            }
        }
        if (!clientUnits.isEmpty()) {
            tag.put("client_units", clientUnits);
        }
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries what getUpdateTag produces.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(tag, registries);
        onClientUpdate();
    }

    @Override
    public void onDataPacket(net.minecraft.network.Connection connection, ClientboundBlockEntityDataPacket packet,
                             HolderLookup.Provider registries) {
        CompoundTag tag = packet.getTag();
        // Loading an empty tag would reset the disabled mask to 0 and the colour to -1, so it is
        // skipped. The re-render still happens.
        if (!tag.isEmpty()) {
            loadAdditional(tag, registries);
        }
        onClientUpdate();
    }

    /**
     * A server update has arrived. Refreshes model data and asks for the block
     * to be re-rendered.
     */
    private void onClientUpdate() {
        if (level == null || !level.isClientSide) {
            return;
        }
        requestModelDataUpdate();
        BlockState state = getBlockState();
        // On the client these flags ask for the block to be re-rendered at once.
        level.sendBlockUpdated(worldPosition, state, state,
                Block.UPDATE_IMMEDIATE | Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
    }
}
