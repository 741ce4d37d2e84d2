package com.belronix.shr00mspipes.channel.flow;

import com.belronix.shr00mspipes.attachment.detector.DetectorAttachment;
import com.belronix.shr00mspipes.attachment.extractor.ExtractorAttachment;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

/**
 * Common shell of a channel that keeps a buffer and carries it through consumers and
 * extractors.
 *
 * <p>The buffer itself is held by the {@link BufferedNetwork} the unit belongs to. What is
 * left per unit — and what subclasses still declare — is this channel's budgets and handlers:</p>
 *
 * <ul>
 *   <li>how much one face may take in a tick;</li>
 *   <li>how much the unit may hold;</li>
 *   <li>the handlers exposed on the pipe's faces. A face holding an attachment of this
 *       channel that refuses input exposes nothing;</li>
 *   <li>how the contents are drawn.</li>
 * </ul>
 *
 * <p>While a unit is joined to a network it keeps no stored contents of its own; without one,
 * loaded contents are kept as stored contents for a network to pick up.</p>
 */
public abstract class BufferedPipeUnit<S, H> extends FlowPipeUnit implements ContentsView.Source {

    /** Per tick the client eases the rendered fill towards the newest snapshot. */
    private static final float CLIENT_LERP = 0.15F;

    /** Contents held by this unit while it is not part of a network. */
    private List<BufferedNetwork.Entry<S>> stored = new ArrayList<>();

    /** What was written by the last save. */
    @Nullable
    private List<BufferedNetwork.Entry<S>> lastSaved;

    /** Set once the pipe's contents were dropped. */
    private boolean broken;

    /** Handlers exposed per face, created on first request. */
    private final Object[] exposed = new Object[6];

    /** Extraction credit per face. Not saved. */
    private final long[] extractCredit = new long[6];

    /** Output credit per face, and the game time it was last topped up. */
    private final long[] outputCredit = new long[6];
    /**
     * Zero means this face was never topped up, so its first top-up counts as a single tick.
     */
    private final long[] outputCreditTick = new long[6];

    /** The client rendering the buffer in catches up gradually instead of jumping. */
    @Nullable
    private ContentsView clientView;
    /**
     * clientTarget is the fill of the newest snapshot; clientFill is the level drawn now and
     * closes 15% of the gap to the target per client tick.
     */
    private float clientTarget;
    private float clientFill;

    protected BufferedPipeUnit(PipeBlockEntity pipe, TransferChannel channel) {
        super(pipe, channel);
    }

    /** The resource this channel carries. */
    protected abstract ResourceOps<S, H> ops();

    /** How much this unit may hold while not part of a network. */
    public abstract long bufferCapacity();

    /** The handler for one of our faces. Only called for faces that expose a handler. */
    protected abstract Object createExposedHandler(Direction side);

    /** Drawing for a snapshot of the buffer, or null where nothing should be drawn. */
    @Nullable
    protected abstract ContentsView createView(S stack, float fill);

    // ------------------------------------------------------------------ network

    /** This unit's buffered region, when its network is one and still alive. */
    @SuppressWarnings("unchecked")
    @Nullable
    public BufferedNetwork<S, H> bufferedNetwork() {
        // A network that is no longer valid counts as none, so callers fall back to this unit's
        // own stored contents and capacity.
        return getNetwork() instanceof BufferedNetwork<?, ?> buffered && buffered.isValid()
                ? (BufferedNetwork<S, H>) buffered
                : null;
    }

    @Override
    public void extract(ExtractorAttachment extractor) {
        BufferedNetwork<S, H> buffered = bufferedNetwork();
        if (buffered != null) {
            buffered.extract(this, extractor);
        } /* else, the buffer is unattached and holds nothing to pull here */
    }

    // ------------------------------------------------------------------ capability

    /**
     * The handler offered on this unit's open faces, or null where the face exposes nothing.
     */
    @Override
    @Nullable
    public Object getExposedCapability(@Nullable Direction side) {
        // This check runs before the face's ordinal is read, so a null side never reaches the
        // array.
        if (!exposesOn(side)) {
            return null;
        }
        Object handler = exposed[side.ordinal()];
        if (handler == null) {
            // Each face's handler is created once and reused; nothing in this class clears the
            // cache.
            handler = exposed[side.ordinal()] = createExposedHandler(side);
        }
        return handler;
    }

    /**
     * Offers resources through one of this unit's exposed faces, into the buffered
     * network the unit belongs to.
     *
     * <p>Returns how much was taken; what is not taken stays with the caller.</p>
     */
    public long acceptFromOutside(Direction side, S stack, boolean simulate) {
        BufferedNetwork<S, H> buffered = bufferedNetwork();
        // Without a buffered network nothing is taken, even where this face exposes a handler.
        if (buffered == null || ops().isEmpty(stack)) {
            return 0L;
        }
        // Capped by what this face may still take this tick: rate 100 with 60 already used and a
        // stack of 80 gives 40.
        long wanted = Math.min(ops().amount(stack), faceBudget(side));
        if (wanted <= 0L) {
            return 0L;
        }
        long accepted = buffered.insert(stack, wanted, simulate, this, 1.0D);
        // Only real insertions use budget and reach detectors, so simulating leaves this tick's
        // allowance as it was.
        if (!simulate && accepted > 0L) {
            useFaceBudget(side, accepted);
            if (buffered.hasDetectors()) {
                DetectorAttachment.onPass(this.pipe, side, null, this.channel, stack, accepted);
            }
        }
        return accepted;
    }

    // ------------------------------------------------------------------ data

    @Override
    public void writeSummary(net.minecraft.nbt.CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        super.writeSummary(tag, registries);
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        // Sums the whole visible buffer (the network's while joined), not this unit's share.
        long total = 0L;
        for (BufferedNetwork.Entry<S> entry : visibleContents()) {
            // Non-positive entries are left out of both the list and the total.
            if (entry.amount <= 0L) continue;
            net.minecraft.nbt.CompoundTag kind = new net.minecraft.nbt.CompoundTag();
            kind.putString("name", net.minecraft.network.chat.Component.Serializer.toJson(ops().displayName(entry.kind), registries));
            kind.putLong("amount", entry.amount);
            list.add(kind);
            total += entry.amount;
        }
        tag.put("contents", list);
        tag.putLong("stored", total);
        tag.putLong("capacity", visibleCapacity());
        FlowNetwork network = flowNetwork();
        // A unit outside a valid flow network reports a flow of zero.
        tag.putLong("flow", network == null ? 0L : network.throughputPerTick());
        tag.putLong("rate", rate());
    }

    /** What this unit's view of its contents is drawn from: the whole buffered network
     * while joined to one, otherwise what is stored here. */
    public java.util.List<BufferedNetwork.Entry<S>> visibleContents() {
        BufferedNetwork<S, H> buffered = bufferedNetwork();
        return buffered != null ? buffered.contents() : stored;
    }

    /** The same, where capacity is concerned. */
    public long visibleCapacity() {
        BufferedNetwork<S, H> buffered = bufferedNetwork();
        return buffered != null ? buffered.capacity() : bufferCapacity();
    }

    /** Whether the network has room for this kind. */
    public boolean canAccept(S stack) {
        BufferedNetwork<S, H> buffered = bufferedNetwork();
        return buffered != null && buffered.freeFor(stack) > 0L;
    }

    /** Builds credit on one face up to {@code capacity}, returning whether it has reached it. */
    boolean addExtractCredit(Direction side, long amountPerTick, long capacity) {
        long value = extractCredit[side.ordinal()];
        // Credit stops growing at capacity and is only cleared by resetExtractCredit. With
        // capacity 100 and 30 per tick it reads 30, 60, 90, then 100, and the fourth call returns
        // true.
        if (value < capacity) {
            value = Math.min(capacity, value + amountPerTick);
        }
        extractCredit[side.ordinal()] = value;
        return value >= capacity;
    }

    void resetExtractCredit(Direction side) {
        extractCredit[side.ordinal()] = 0L;
    }

    /** Credit for draining this unit's buffer into one connected machine. */
    boolean addOutputCredit(Direction side, long amountPerTick, long capacity) {
        int index = side.ordinal();
        // Without a level every call sees time 0.
        long time = this.pipe.getLevel() == null ? 0L : this.pipe.getLevel().getGameTime();
        // Ticks since the last top-up, at least 1 and at most capacity, so a long pause fills at
        // most to capacity. Two calls in one tick each still count one tick.
        long elapsed = this.outputCreditTick[index] == 0L ? 1L
                : Math.max(1L, Math.min(capacity, time - this.outputCreditTick[index]));
        this.outputCreditTick[index] = time;
        // Last top-up at tick 100, now 105, 10 per tick, capacity 200: elapsed 5 adds 50.
        this.outputCredit[index] = Math.min(capacity, this.outputCredit[index] + amountPerTick * elapsed);
        return this.outputCredit[index] >= capacity;
    }

    void resetOutputCredit(Direction side) {
        this.outputCredit[side.ordinal()] = 0L;
    }

    // ------------------------------------------------------------------ network handoff

    /** Takes the stored buffer out, for a new network to absorb. */
    List<BufferedNetwork.Entry<S>> takeStored() {
        // The caller gets the list itself; this unit continues with a fresh empty one.
        List<BufferedNetwork.Entry<S>> out = stored;
        stored = new ArrayList<>();
        return out;
    }

    void setStored(List<BufferedNetwork.Entry<S>> amounts) {
        // Copied so later changes to the caller's list do not reach this unit.
        stored = new ArrayList<>(amounts);
    }

    @Nullable
    List<BufferedNetwork.Entry<S>> lastSaved() {
        return lastSaved;
    }

    boolean isBroken() {
        return broken;
    }

    @SuppressWarnings("unchecked")
    public long storedAmount() {
        // While joined, only this unit's share of the network counts, not the whole buffer.
        BufferedNetwork<S, H> buffered = bufferedNetwork();
        List<BufferedNetwork.Entry<S>> contents = buffered != null ? buffered.shareOf(this) : stored;
        long total = 0L;
        for (BufferedNetwork.Entry<S> entry : contents) {
            total += entry.amount;
        }
        return total;
    }

    @Override
    public void dropContents() {
        // Only marks the unit; the contents are not cleared here.
        this.broken = true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void save(CompoundTag tag, HolderLookup.Provider registries) {
        BufferedNetwork<S, H> buffered = bufferedNetwork();
        // Our share of the buffered network, or, with no such network, what is held here.
        List<BufferedNetwork.Entry<S>> contents = buffered != null ? buffered.shareOf(this) : stored;
        // Entries are copied, so later changes to the network's entries do not alter lastSaved.
        List<BufferedNetwork.Entry<S>> saved = new ArrayList<>();
        ListTag list = new ListTag();
        for (BufferedNetwork.Entry<S> entry : contents) {
            // Empty kinds and non-positive amounts are neither written nor recorded.
            if (entry.amount <= 0L || ops().isEmpty(entry.kind)) {
                continue;
            }
            CompoundTag e = new CompoundTag();
            e.put("kind", ops().saveKind(entry.kind, registries));
            e.putLong("amount", entry.amount);
            list.add(e);
            saved.add(new BufferedNetwork.Entry<>(entry.kind, entry.amount));
        }
        lastSaved = saved;
        // With nothing to save the key is omitted; load then reads an empty list and stores
        // nothing.
        if (!list.isEmpty()) tag.put("contents", list);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        // A unit already in a network keeps no contents of its own.
        if (getNetwork() != null) {
            return;
        }
        // Replaces any earlier stored contents; loaded entries with an empty kind or a
        // non-positive amount are dropped.
        this.stored = new ArrayList<>();
        ListTag list = tag.getList("contents", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            S kind = ops().loadKind(e.getCompound("kind"), registries);
            long amount = e.getLong("amount");
            if (!ops().isEmpty(kind) && amount > 0L) {
                this.stored.add(new BufferedNetwork.Entry<>(kind, amount));
            }
        }
    }

    // ------------------------------------------------------------------ sync / view

    /** Pushes a render snapshot of the buffer to the client. */
    void sendRender(CompoundTag tag) {
        sendClientSync(tag);
    }

    @Override
    public void writeClientState(CompoundTag tag, HolderLookup.Provider registries) {
        var buffered = bufferedNetwork();
        // Only pipes whose variant is clear add render data; otherwise the tag is left unchanged.
        if (buffered != null && pipe.getVariant().clear()) {
            tag.merge(buffered.renderTag());
        }

    }

    @Override
    public void handleClientSync(CompoundTag tag, HolderLookup.Provider registries) {
        // A missing fill reads as 0 and is handled as an empty buffer.
        float fill = tag.getFloat("fill");
        S kind = tag.contains("kind") ? ops().loadKind(tag.getCompound("kind"), registries) : ops().empty();
        if (ops().isEmpty(kind) || fill <= 0.0F) {
            // A visible view keeps its fill and fades out in clientTick; with no view the fill is
            // zeroed at once.
            this.clientTarget = 0.0F;
            if (clientView == null) this.clientFill = 0.0F;
            return;
        }
        // Start from a small fill only when nothing was shown; a change of kind keeps the
        // current level.
        boolean surfaced = clientView == null || clientFill <= 0.001F;
        this.clientView = createView(kind, fill);
        this.clientTarget = fill;
        if (surfaced) {
            // A first snapshot at 0.8 starts drawing at 0.05; one at 0.03 starts at 0.03.
            this.clientFill = Math.min(fill, 0.05F);
        }
        // Otherwise the fill eases towards the target in {@link #clientTick}.
    }

    @Override
    public void clientTick() {
        if (clientView == null) return;
        // From 0.05 towards 0.8 the first tick gives 0.05 + 0.75 × 0.15 = 0.1625.
        this.clientFill += (clientTarget - clientFill) * CLIENT_LERP;
        // Snaps within 0.002 so the easing settles exactly on the target instead of approaching
        // forever.
        if (Math.abs(clientTarget - clientFill) < 0.002F) this.clientFill = clientTarget;
        // Once a fade to zero gets to 0.01 or below, the view is dropped and nothing is drawn.
        if (clientTarget <= 0.0F && clientFill <= 0.01F) {
            this.clientFill = 0.0F;
            this.clientView = null;
        }
    }

    @Override
    @Nullable
    public ContentsView contentsView() {
        // A copy of the snapshot carrying the eased fill rather than the received one.
        if (clientView == null || clientFill <= 0.0F) return null;
        ContentsView v = clientView;
        return new ContentsView(v.fluid(), v.sprite(), v.tint(), clientFill, v.gaseous());
    }
}
