package com.belronix.shr00mspipes.channel.flow;

import com.belronix.shr00mspipes.Shr00msPipes;
import com.belronix.shr00mspipes.attachment.DeliveryTarget;
import com.belronix.shr00mspipes.attachment.DistributionMode;
import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.attachment.TransferAttachment;
import com.belronix.shr00mspipes.attachment.detector.DetectorAttachment;
import com.belronix.shr00mspipes.attachment.extractor.ExtractorAttachment;
import com.belronix.shr00mspipes.attachment.retriever.RetrieverAttachment;
import com.belronix.shr00mspipes.grid.PipeUnit;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;

/**
 * A {@link FlowNetwork} with a shared, bounded buffer. Holds the buffered-network machinery - storage,
 * per-tick delivery, output credit - while the resource specifics come from a {@link ResourceOps}.
 *
 * @param <S> the stack/amount type
 * @param <H> the handler type
 */
public abstract class BufferedNetwork<S, H> extends FlowNetwork {

    /** ticks between periodic render re-checks. */
    private static final int SYNC_INTERVAL = 4;

    /** fixed render resolution - fill levels are quantized to this many steps. */
    private static final int RENDER_LEVELS = 32;

    /** an idle network (something waiting but nothing movable) backs off up to this many ticks. */
    private static final int MAX_IDLE_BACKOFF = 10;

    /** the minimum render level shown while a move is animating. */
    private static final int FLOW_RENDER_LEVEL = 8;

    /** ticks a move keeps its line glowing after the last delivery. */
    private static final int FLOW_RENDER_TICKS = 20;

    protected final ResourceOps<S, H> ops;

    /** the buffer's contents. */
    private final List<Entry<S>> contents = new ArrayList<>();
    /** the buffer's total capacity, summed from its members. */
    private long capacity;

    /** bumps on any content change and invalidates the share split. */
    private int version;
    /** set when content moved - the anchor chunks are marked dirty on the next tick. */
    private boolean changed;
    /** the per-unit buffer split, recomputed only when {@link #version} moves. */
    @Nullable
    private Map<BufferedPipeUnit<S, H>, List<Entry<S>>> shareCache;
    private int shareVersion = -1;
    /** one member position per chunk the network spans. */
    private final List<BlockPos> chunkAnchors = new ArrayList<>();

    /** lazily-built snapshot of the buffered endpoints, invalidated on form / target change. */
    @Nullable
    private List<Endpoint> endpoints;

    /**
     * delivery backoff: each attempt that moves nothing grows the retry delay by one tick (capped),
     * and any buffer change wakes it again.
     */
    private int idle;
    private int idleWait;

    /** periodic render re-check throttle, and the last level / dominant kind actually synced. */
    private int syncTimer;
    private boolean forceSync;
    @Nullable
    private S syncedKind;
    private int syncedLevel = -1;

    /** the most recently moved kind, animated on lines while {@link #flowTicks} runs out. */
    @Nullable
    private S flowKind;
    private int flowTicks;

    protected BufferedNetwork(ServerLevel level, TransferChannel channel, ResourceOps<S, H> ops) {
        super(level, channel);
        this.ops = ops;
    }

    /** one content entry - the kind and how much. exposed so the renderers can show the buffer. */
    public static final class Entry<S> {
        public final S kind;
        public long amount;
        /** the pipe this amount last entered through - delivery routes from it while it is still in the network. */
        @Nullable
        FlowPipeUnit entry;
        double multiplier = 1.0;

        public Entry(S kind, long amount) {
            this.kind = kind;
            this.amount = amount;
        }
    }

    /** a buffered endpoint: one face of one buffered unit that carries a handler. */
    private record Endpoint(BufferedPipeUnit<?, ?> unit, Direction face) {
    }

    /** the members are known to be buffered units - this is the one cast. */
    @SuppressWarnings("unchecked")
    private List<BufferedPipeUnit<S, H>> bufferedMembers() {
        return (List<BufferedPipeUnit<S, H>>) (List<?>) getMembers();
    }

    /**
     * Sums the capacity over all members, collects what each member stored into the shared buffer
     * and records one anchor position per chunk.
     */
    @Override
    public void onFormed() {
        super.onFormed();
        this.capacity = 0;
        this.endpoints = null;
        Set<Long> chunks = new HashSet<>();
        chunkAnchors.clear();
        for (BufferedPipeUnit<S, H> member : bufferedMembers()) {
            this.capacity += member.bufferCapacity();
            // Contents collected here carry no entry pipe, so their delivery considers every
            // endpoint.
            for (Entry<S> e : member.takeStored()) add(e.kind, e.amount);
            BlockPos pos = member.getPos();
            // Only the first member found in each chunk becomes an anchor; marking that one
            // position is what gets the chunk saved.
            if (chunks.add(ChunkPos.asLong(pos))) chunkAnchors.add(pos);
        }
        // A newly formed network re-sends its render even if the level and kind match the last
        // sync.
        forceSync = true;
        markChanged();
    }

    @Override
    public void onTargetsChanged() {
        super.onTargetsChanged();
        this.endpoints = null;
    }

    /**
     * Hands the buffer back to the surviving members. A removed member that was not broken takes its
     * last saved share with it; anything beyond the surviving capacity is lost, scaled down evenly.
     */
    @Override
    public void onDissolved() {
        // Works on copies, so contents stay untouched until the split is handed out. The copies
        // drop the entry pipe and multiplier.
        List<Entry<S>> pool = copyEntries(contents);
        List<BufferedPipeUnit<S, H>> survivors = new ArrayList<>();
        for (BufferedPipeUnit<S, H> member : bufferedMembers()) {
            if (member.isValid()) {
                survivors.add(member);
                continue;
            }
            // an invalid member that was not broken keeps its last saved contents
            if (!member.isBroken() && member.lastSaved() != null) subtract(pool, member.lastSaved());
        }
        long survivingCapacity = 0;
        for (BufferedPipeUnit<S, H> member : survivors) survivingCapacity += member.bufferCapacity();
        long total = total(pool);
        if (total > survivingCapacity) {
            // With no surviving capacity everything is discarded, and the loss is still logged.
            if (survivingCapacity <= 0) {
                pool.clear();
            } else {
                // Every entry is scaled by the same ratio and floored. For example, 1000 stored
                // against 600 surviving capacity keeps 0.6 of each, so an entry of 333 becomes
                // 199. The floor can lose slightly more than the overflow, and the logged loss
                // includes that.
                double keep = (double) survivingCapacity / total;
                for (Entry<S> e : pool) e.amount = (long) Math.floor(e.amount * keep);
            }
            Shr00msPipes.LOG.debug(
                    "{} network at {} lost {} on re-formation (buffer removed)",
                    channel.id(),
                    survivors.isEmpty() ? "?" : survivors.getFirst().getPos(),
                    total - total(pool));
        }
        Map<BufferedPipeUnit<S, H>, List<Entry<S>>> split = distribute(survivors, pool);
        for (BufferedPipeUnit<S, H> member : survivors) {
            member.setStored(split.getOrDefault(member, List.of()));
        }
        contents.clear();
        // Bumping the version without markChanged invalidates the share cache without flagging the
        // chunks or waking delivery.
        version++;
    }

    @Override
    public void tick() {
        // deliver buffered contents, backing off while nothing can be moved
        if (!contents.isEmpty()) {
            if (idleWait > 0) {
                idleWait--;
            } else if (deliverBuffer()) {
                idle = 0;
            } else {
                // Each fruitless attempt lengthens the wait by one tick, up to 10. A success
                // resets it; markChanged clears only the current wait, so the next failure after a
                // buffer change waits one tick longer than the last.
                idle = Math.min(idle + 1, MAX_IDLE_BACKOFF);
                idleWait = idle;
            }
        }
        if (flowTicks > 0) flowTicks--;
        if (changed) {
            changed = false;
            for (BlockPos pos : chunkAnchors) {
                level.blockEntityChanged(pos);
            }
        }
        // the render is re-checked periodically, but only re-synced when the level or kind moved.
        if (--syncTimer <= 0 || forceSync) {
            syncTimer = SYNC_INTERVAL;
            syncRender();
        }
    }

    /** call after any buffer change - marks the chunks for saving, invalidates the shares and wakes delivery. */
    private void markChanged() {
        changed = true;
        // The version bump is what invalidates the cached per-unit shares in shareOf.
        version++;
        idleWait = 0;
    }

    public List<Entry<S>> contents() {
        return Collections.unmodifiableList(contents);
    }

    public long capacity() {
        return capacity;
    }

    public long total() {
        return total(contents);
    }

    /** the most {@code kind} the buffer can still take. */
    public long freeFor(S kind) {
        long free = capacity - total();
        if (free <= 0) return 0;
        if (contents.isEmpty()) return free;
        // only a kind already in the buffer is accepted
        for (Entry<S> e : contents) {
            if (ops.same(e.kind, kind)) return free;
        }
        return 0;
    }

    /** inserts without a known entry pipe. */
    public long insert(S kind, long amount, boolean simulate) {
        return insert(kind, amount, simulate, null, 1D);
    }

    /**
     * inserts {@code amount} of {@code kind}, returning how much was accepted. {@code entry} records
     * where it came from, so delivery routes from there ({@code multiplier} its path throughput).
     */
    public long insert(S kind, long amount, boolean simulate, @Nullable FlowPipeUnit entry, double multiplier) {
        // A negative or zero amount, or a refused kind, accepts 0. Simulating changes nothing.
        long accepted = Math.min(amount, freeFor(kind));
        if (accepted <= 0) return 0;
        if (!simulate) {
            add(kind, accepted, entry, multiplier);
            markChanged();
        }
        return accepted;
    }

    /** Stores an amount regardless of the buffer's free capacity. */
    private void insertOverflow(S kind, long amount, @Nullable FlowPipeUnit entry, double multiplier) {
        if (amount <= 0) return;
        add(kind, amount, entry, multiplier);
        markChanged();
    }

    private void add(S kind, long amount) {
        add(kind, amount, null, 1D);
    }

    private void add(S kind, long amount, @Nullable FlowPipeUnit entryUnit, double multiplier) {
        if (amount <= 0 || ops.isEmpty(kind)) return;
        Entry<S> target = null;
        for (Entry<S> e : contents) {
            if (ops.same(e.kind, kind)) {
                target = e;
                break;
            }
        }
        if (target == null) {
            // The stored kind is a one-unit template; the actual quantity lives only in amount.
            target = new Entry<>(ops.copy(kind, 1), 0);
            contents.add(target);
        }
        target.amount += amount;
        // The latest insert that names an entry pipe overwrites the routing for the whole merged
        // amount. Inserts without one keep the previous pipe.
        if (entryUnit != null) {
            target.entry = entryUnit;
            target.multiplier = multiplier;
        }
    }

    /**
     * Pushes buffered amounts into the buffered endpoints, split round-robin. An amount whose entry
     * pipe is still in the network only reaches the endpoints routed from it, capped by that path;
     * otherwise every endpoint is a candidate at its own rate.
     */
    private boolean deliverBuffer() {
        List<Endpoint> all = endpoints();
        if (all.isEmpty()) return false;
        boolean moved = false;
        // Iterates over a copy; entries drained to zero are removed only after the loop.
        for (Entry<S> entry : new ArrayList<>(contents)) {
            if (entry.amount <= 0) continue;
            // The probe is capped at maxTransfer and used only for the pass and accept checks.
            S probe = ops.copy(entry.kind, Math.min(entry.amount, ops.maxTransfer()));
            // the routes from the amount's entry pipe; a gone entry falls back to every endpoint
            Map<Endpoint, FlowRoute> fromEntry = null;
            if (entry.entry != null && entry.entry.isValid() && entry.entry.getNetwork() == this) {
                fromEntry = new HashMap<>();
                for (FlowRoute route : routesFrom(entry.entry)) {
                    if (canPass(route, probe)) {
                        fromEntry.put(new Endpoint((BufferedPipeUnit<?, ?>) route.target(), route.face()), route);
                    }
                }
            }
            List<Endpoint> eps = new ArrayList<>();
            List<DeliveryTarget> targets = new ArrayList<>();
            for (Endpoint ep : all) {
                if (!acceptsAt(ep.unit(), ep.face(), probe)) continue;
                // with a known entry, only endpoints routed from it take part, capped by that path
                long limit;
                // A non-null map that is empty means the entry pipe is known but no route from it
                // passes this kind. Every endpoint is then skipped and the amount waits; it does
                // not fall back to the other endpoints.
                if (fromEntry != null) {
                    FlowRoute route = fromEntry.get(ep);
                    if (route == null) continue;
                    limit = scale(route.bottleneck(), entry.multiplier);
                } else {
                    limit = ep.unit().rate();
                }
                // what this endpoint can receive this tick: rate, face budget and the target's room
                long cap = Math.min(Math.min(entry.amount, ops.maxTransfer()), ep.unit().faceAllowance(ep.face(), limit));
                H handler = ep.unit().getTarget(ep.face());
                // a below-minimum cap accumulates output credit until a whole unit can be sent
                long max = cap > 0 && handler != null
                        ? Math.min(cap, ops.fill(handler, ops.copy(entry.kind, cap), true)) : 0;
                long unit = ops.minimumUnit();
                // The credit is added before the firing simulate, so it still builds up when the
                // target turns out to be full. The flag is cleared only once a delivery of at
                // least one minimum unit goes through (see useFaceBudget below).
                if (max <= 0 && handler != null && cap > 0 && cap < unit && entry.amount >= unit
                        && ep.unit().addOutputCredit(ep.face(), cap, unit)
                        && ops.fill(handler, ops.copy(entry.kind, unit), true) >= unit) {
                    max = unit; // already credited - this simulate is the firing check
                }
                // Endpoints with a max of 0 are still added, because split returns shares by index
                // and eps must stay aligned with targets.
                eps.add(ep);
                targets.add(new DeliveryTarget(ep.unit(), ep.face(), max));
            }
            if (eps.isEmpty()) continue;
            // Each entry pulls its own round-robin position, so several entries in one tick start
            // at different endpoints.
            long[] shares = split(targets, entry.amount, DistributionMode.ROUND_ROBIN, nextRoundRobin());
            for (int i = 0; i < shares.length; i++) {
                if (shares[i] <= 0) continue;
                Endpoint ep = eps.get(i);
                H handler = ep.unit().getTarget(ep.face());
                if (handler == null) continue;
                long sent = Math.min(shares[i], ops.fill(handler, ops.copy(entry.kind, shares[i]), false));
                if (sent > 0) {
                    entry.amount -= sent;
                    ep.unit().useFaceBudget(ep.face(), sent);
                    recordDelivered(sent);
                    if (hasDetectors()) {
                        FlowRoute route = fromEntry == null ? null : fromEntry.get(ep);
                        if (route != null) {
                            notifyRoute(route, null, entry.kind, sent);
                        } else {
                            DetectorAttachment.onPass(ep.unit().getPipe(), null, ep.face(), channel, entry.kind, sent);
                        }
                    }
                    markFlow(entry.kind);
                    // Sending a full minimum unit clears the face's output credit.
                    if (sent >= ops.minimumUnit()) ep.unit().resetOutputCredit(ep.face());
                    moved = true;
                }
            }
        }
        if (moved) {
            contents.removeIf(e -> e.amount <= 0);
            markChanged();
        }
        return moved;
    }

    /** the buffered network's faces that carry a handler, in a stable order. */
    private List<Endpoint> endpoints() {
        if (endpoints == null) {
            List<Endpoint> list = new ArrayList<>();
            for (BufferedPipeUnit<S, H> member : bufferedMembers()) {
                for (Direction face : Direction.values()) {
                    if (member.hasTarget(face)) list.add(new Endpoint(member, face));
                }
            }
            endpoints = list;
        }
        return endpoints;
    }

    /**
     * Network-sided extraction from the inventory on {@code origin}'s extractor side, routed by the
     * network's own routes.
     */
    public void extract(BufferedPipeUnit<S, H> origin, ExtractorAttachment extractor) {
        Direction face = extractor.getSide();
        H handler = origin.getTarget(face);
        if (handler == null) return;
        double multiplier = extractor.amountMultiplier();
        // The per-call limit is the scaled rate, never more than maxTransfer.
        long limit = Math.min(scale(origin.rate(), multiplier), ops.maxTransfer());
        for (int i = 0; i < ops.tanks(handler); i++) {
            S stored = ops.inTank(handler, i);
            if (ops.isEmpty(stored) || !ops.filterMatches(extractor.getFilter(), stored)) continue;
            S simulated = ops.drain(handler, ops.copy(stored, limit), true);
            // below-minimum limit: accumulate extract credit until a whole unit can be pulled
            boolean gated = false;
            if (ops.isEmpty(simulated)) {
                long unitSize = ops.minimumUnit();
                if (unitSize > limit && ops.amount(stored) >= unitSize
                        && origin.addExtractCredit(face, limit, unitSize)) {
                    simulated = ops.drain(handler, ops.copy(stored, unitSize), true);
                    if (ops.isEmpty(simulated)) continue;
                    gated = true;
                } else {
                    continue;
                }
            }
            long amount = ops.amount(simulated);
            if (ops.isEmpty(simulated) || amount <= 0) continue;
            S moved = simulated;
            List<FlowRoute> destinations = destinationsFrom(origin, face, moved);
            long[] shares = plan(extractor, destinations, amount, extractor.getDistributionMode(), extractor.getRoundRobin(), multiplier,
                    (route, portion) -> fillAt(route, moved, Math.min(portion, allowance(route, multiplier)), true));
            long direct = 0;
            for (long s : shares) direct += s;
            // Only the part that the routes cannot take and the buffer has room for is drained.
            // Anything beyond that stays in the source inventory.
            long overflow = Math.min(amount - direct, freeFor(moved));
            long commit = direct + overflow;
            // A gated fire is all or nothing. If the whole credited unit cannot be placed, nothing
            // is drained and the credit is kept for the next call.
            if (gated && commit < amount) continue; // a gated fire must deliver the whole credited unit
            if (commit <= 0) continue;
            // The credit is reset only once the drain is certain to happen, so a skipped gated
            // fire keeps it.
            if (gated) origin.resetExtractCredit(face);
            S drained = ops.drain(handler, ops.copy(moved, commit), false);
            long remainder = ops.amount(drained);
            if (ops.isEmpty(drained) || remainder <= 0) continue;
            for (int d = 0; d < shares.length && remainder > 0; d++) {
                if (shares[d] <= 0) continue;
                FlowRoute route = destinations.get(d);
                long sent = Math.min(remainder, fillAt(route, drained, Math.min(shares[d], remainder), false));
                route.target().useFaceBudget(route.face(), sent);
                recordDelivered(sent);
                notifyRoute(route, face, drained, sent);
                remainder -= sent;
            }
            if (remainder < ops.amount(drained)) markFlow(drained);
            // whatever no route took goes to the buffer, back to the source, or into the buffer past capacity
            storeLeftover(drained, remainder, handler, origin, multiplier);
            extractor.advanceRoundRobin();
            // Only the first tank that yields a commit is handled per call, and the round-robin
            // advances only when something was committed.
            return; // one segment per call
        }
    }

    /**
     * Pulls from elsewhere in the shared network into the storage on {@code origin}'s retriever side.
     */
    public void retrieve(BufferedPipeUnit<S, H> origin, RetrieverAttachment retriever) {
        Direction face = retriever.getSide();
        H handler = origin.getTarget(face);
        if (handler == null) return;
        double multiplier = retriever.amountMultiplier();
        long budget = Math.min(scale(origin.rate(), multiplier), ops.maxTransfer());
        long remaining = budget;
        List<FlowRoute> sources = new ArrayList<>();
        for (FlowRoute route : routesFrom(origin)) {
            if (route.endsAt(origin, face)) continue; // the retriever's own storage
            if (RetrieverAttachment.isRetrieverFace(route.target().getPipe(), route.face())) continue; // other retriever
            // sources the retriever considers its own storage are skipped
            if (retriever.isOwnStorage(route.target().getPipe(), route.face(), route.target().getTarget(route.face()), handler)) continue;
            sources.add(route);
        }
        // the retriever decides the order the sources are visited in
        sources = retriever.order(sources, level.random);
        for (FlowRoute route : sources) {
            if (remaining <= 0) break;
            H source = route.target().getTarget(route.face());
            if (source == null) continue;
            // Each source is further capped by its own route bottleneck.
            long cap = Math.min(remaining, scale(route.bottleneck(), multiplier));
            for (int i = 0; i < ops.tanks(source) && cap > 0; i++) {
                S stored = ops.inTank(source, i);
                if (ops.isEmpty(stored) || !ops.filterMatches(retriever.getFilter(), stored)) continue;
                if (!canPassReverse(route, stored)) continue;
                S simulated = ops.drain(source, ops.copy(stored, cap), true);
                if (ops.isEmpty(simulated)) continue;
                // Bounded by both the source's simulated drain and the storage's simulated fill,
                // so the real drain never takes more than the storage reported it could hold.
                long accepted = Math.min(ops.amount(simulated), ops.fill(handler, simulated, true));
                if (accepted <= 0) continue;
                S moved = ops.drain(source, ops.copy(simulated, accepted), false);
                long amount = ops.amount(moved);
                if (ops.isEmpty(moved) || amount <= 0) continue;
                long sent = Math.min(amount, ops.fill(handler, moved, false));
                recordDelivered(sent);
                notifyRoute(route, face, moved, sent);
                // whatever the storage refuses must NOT be dropped
                storeLeftover(moved, amount - sent, source, origin, multiplier);
                remaining -= sent;
                cap -= sent;
            }
        }
        // The retriever's round-robin advances only when something was actually sent.
        if (remaining < budget) retriever.advanceRoundRobin();
    }

    /**
     * Routes {@code stack} straight to the destinations reachable from {@code origin}'s {@code face},
     * returning how much was delivered; the caller handles the rest.
     */
    public long deliverDirect(FlowPipeUnit origin, Direction face, TransferAttachment sender, S stack, double multiplier) {
        long amount = ops.amount(stack);
        if (ops.isEmpty(stack) || amount <= 0) return 0;
        List<FlowRoute> destinations = destinationsFrom(origin, face, stack);
        if (destinations.isEmpty()) return 0;
        long[] shares = plan(sender, destinations, amount, sender.getDistributionMode(), sender.getRoundRobin(), multiplier,
                (route, portion) -> fillAt(route, stack, Math.min(portion, allowance(route, multiplier)), true));
        long delivered = 0;
        for (int i = 0; i < shares.length && delivered < amount; i++) {
            if (shares[i] <= 0) continue;
            FlowRoute route = destinations.get(i);
            // The real fill can fall short of the simulated share. The shortfall is not retried
            // here and is left to the caller.
            long sent = Math.min(amount - delivered, fillAt(route, stack, Math.min(shares[i], amount - delivered), false));
            if (sent <= 0) continue;
            route.target().useFaceBudget(route.face(), sent);
            recordDelivered(sent);
            notifyRoute(route, face, stack, sent);
            delivered += sent;
        }
        if (delivered > 0) {
            markFlow(stack);
            // Advances only on a real delivery; a fully refused stack leaves the round-robin where
            // it was.
            sender.advanceRoundRobin();
        }
        return delivered;
    }

    /**
     * Draws up to {@code limit} of the first matching content of {@code source}, as much as the buffer
     * can take. A directional owner routes it on directly; the rest goes into the buffer.
     */
    public long intake(H source, long limit, @Nullable PipeAttachment owner, FlowPipeUnit entry, double multiplier) {
        for (int i = 0; i < ops.tanks(source); i++) {
            S stored = ops.inTank(source, i);
            if (ops.isEmpty(stored) || (owner != null && !ops.filterMatches(owner.getFilter(), stored))) continue;
            // The draw is bounded by the buffer's free room before any direct delivery, so the
            // undelivered rest fits within capacity. The return value is everything drawn, not
            // just what was delivered.
            long take = Math.min(limit, freeFor(stored));
            // Scanning stops at the first matching tank that yields anything, so at most one kind
            // is drawn per call.
            if (take <= 0) continue;
            S moved = ops.drain(source, ops.copy(stored, take), false);
            long got = ops.amount(moved);
            if (ops.isEmpty(moved) || got <= 0) continue;
            long delivered = 0;
            if (owner instanceof TransferAttachment transfer && transfer.getSide() != null) {
                // directional owner: route the stack on from its side
                delivered = deliverDirect(entry, transfer.getSide(), transfer, moved, multiplier);
            }
            // the undelivered rest goes into the buffer
            if (got > delivered) insertOverflow(moved, got - delivered, entry, multiplier);
            return got;
        }
        return 0;
    }

    /** fills the route's target with up to {@code amount} of {@code kind}, returning how much went in. */
    private long fillAt(FlowRoute route, S kind, long amount, boolean simulate) {
        if (amount <= 0) return 0;
        H handler = route.target().getTarget(route.face());
        return handler == null ? 0 : ops.fill(handler, ops.copy(kind, amount), simulate);
    }

    /**
     * Parks {@code leftover}: into the buffer while it has room, otherwise back into {@code origin},
     * and whatever is still left into the buffer past its capacity. {@code entry} records the pipe it
     * came from.
     */
    private void storeLeftover(S kind, long leftover, H origin, FlowPipeUnit entry, double multiplier) {
        if (leftover <= 0) return;
        leftover -= insert(kind, leftover, false, entry, multiplier);
        if (leftover > 0) leftover -= Math.min(leftover, ops.fill(origin, ops.copy(kind, leftover), false));
        if (leftover > 0) insertOverflow(kind, leftover, entry, multiplier);
    }

    /** the limit one endpoint grants this tick: bottleneck-capped and budgeted together. */
    private static long allowance(FlowRoute route, double multiplier) {
        return route.target().faceAllowance(route.face(), scale(route.bottleneck(), multiplier));
    }

    // -- shared buffer ------------------------------------------------------------------------------

    /**
     * The slice of the shared buffer attributed to one member. The split covers the valid members
     * (and the asked one) and is recomputed only when the content version moves.
     */
    public List<Entry<S>> shareOf(BufferedPipeUnit<S, H> member) {
        if (shareCache == null || shareVersion != version) {
            List<BufferedPipeUnit<S, H>> holders = new ArrayList<>();
            for (BufferedPipeUnit<S, H> m : bufferedMembers()) {
                // The asked member is included even when no longer valid, so it still receives a
                // slice.
                if (m.isValid() || m == member) holders.add(m);
            }
            shareCache = distribute(holders, contents);
            shareVersion = version;
        }
        return shareCache.getOrDefault(member, List.of());
    }

    /**
     * Splits {@code source} across {@code holders} in proportion to each one's buffer capacity.
     */
    private Map<BufferedPipeUnit<S, H>, List<Entry<S>>> distribute(List<BufferedPipeUnit<S, H>> holders, List<Entry<S>> source) {
        // Keyed by identity, so members are never merged by equals.
        Map<BufferedPipeUnit<S, H>, List<Entry<S>>> result = new IdentityHashMap<>();
        if (holders.isEmpty()) return result;
        long cap = 0;
        for (BufferedPipeUnit<S, H> holder : holders) cap += holder.bufferCapacity();
        for (Entry<S> src : source) {
            if (src.amount <= 0) continue;
            // the first holder takes the remainder, so the floored shares lose nothing
            long left = src.amount;
            // Walks from the last holder down to index 1, each taking floor(amount * its capacity
            // / total capacity); with capacities 1, 1, 1 and an amount of 10 the last two take 3
            // each and the first holder gets the remaining 4. With a total capacity of 0 every
            // share is 0 and the first holder takes everything.
            for (int i = holders.size() - 1; i >= 1; i--) {
                BufferedPipeUnit<S, H> holder = holders.get(i);
                long share = cap <= 0 ? 0 : (long) Math.floor((double) src.amount * holder.bufferCapacity() / cap);
                share = Math.min(share, left);
                if (share > 0) {
                    result.computeIfAbsent(holder, m -> new ArrayList<>()).add(new Entry<>(src.kind, share));
                    left -= share;
                }
            }
            if (left > 0) result.computeIfAbsent(holders.getFirst(), m -> new ArrayList<>()).add(new Entry<>(src.kind, left));
        }
        return result;
    }

    /** Subtracts the amounts of {@code remove} (matching by kind) from {@code pool}. */
    private void subtract(List<Entry<S>> pool, List<Entry<S>> remove) {
        for (Entry<S> r : remove) {
            for (Entry<S> p : pool) {
                // Only the first pool entry of a matching kind is reduced, and it never goes below
                // 0; emptied entries are removed afterwards.
                if (ops.same(p.kind, r.kind)) {
                    p.amount = Math.max(0, p.amount - r.amount);
                    break;
                }
            }
        }
        pool.removeIf(e -> e.amount <= 0);
    }

    private static <S> List<Entry<S>> copyEntries(List<Entry<S>> source) {
        List<Entry<S>> copy = new ArrayList<>(source.size());
        for (Entry<S> e : source) copy.add(new Entry<>(e.kind, e.amount));
        return copy;
    }

    private static <S> long total(List<Entry<S>> entries) {
        long total = 0;
        for (Entry<S> e : entries) total += e.amount;
        return total;
    }

    /** the most abundant content - drives the render. */
    @Nullable
    private Entry<S> dominant() {
        Entry<S> best = null;
        for (Entry<S> e : contents) {
            // A strict comparison, so on a tie the earlier entry stays dominant.
            if (best == null || e.amount > best.amount) best = e;
        }
        // a move in flight counts as content for the render, as an empty entry of the moved kind
        if (best == null && flowKind != null && flowTicks > 0) return new Entry<>(flowKind, 0);
        return best;
    }

    /**
     * The render level - content fill 1..{@link #RENDER_LEVELS}, raised to at least the flow level
     * while a move is animating.
     */
    private int renderLevel() {
        long total = total();
        int flow = flowTicks > 0 && flowKind != null ? FLOW_RENDER_LEVEL : 0;
        if (total > 0 && capacity > 0) {
            // Content fill is rounded to 32 steps and clamped to 1..32. For example, 10 in 1000
            // rounds to 0 and is shown as 1, 500 in 1000 gives 16, and anything past capacity
            // stays at 32. While a move is animating, at least 8 is shown.
            return (int) Math.max(Math.max(1, flow),
                    Math.min(RENDER_LEVELS, Math.round(total * (double) RENDER_LEVELS / capacity)));
        }
        // An empty buffer shows 8 while a move is animating and 0 otherwise.
        return flow;
    }

    /** records a passing move - remembers the kind and restarts the flow animation. */
    private void markFlow(S kind) {
        // The kind is copied only when it changes; repeated moves of the same kind just restart
        // the timer.
        if (flowKind == null || !ops.same(flowKind, kind)) flowKind = ops.copy(kind, 1);
        flowTicks = FLOW_RENDER_TICKS;
    }

    /** builds and broadcasts the render state when the level or the dominant kind changed. */
    private void syncRender() {
        Entry<S> dominant = dominant();
        S kind = dominant == null ? null : dominant.kind;
        int level = renderLevel();
        // Two kinds count as the same only when both are null or ops.same holds.
        boolean sameKind = (kind == null) == (syncedKind == null) && (kind == null || ops.same(kind, syncedKind));
        if (!forceSync && sameKind && level == syncedLevel) return;
        forceSync = false;
        syncedKind = kind;
        syncedLevel = level;
        CompoundTag tag = renderTag();
        for (PipeUnit member : getMembers()) {
            // only clear pipes show their contents
            if (member.isValid() && member.getPipe().getVariant().clear()) {
                ((BufferedPipeUnit<S, H>) member).sendRender(tag);
            }
        }
    }

    /**
     * The render state every member reports: the dominant content and the network's fill.
     */
    public CompoundTag renderTag() {
        CompoundTag tag = new CompoundTag();
        Entry<S> dominant = dominant();
        // the level includes the flow flash
        int level = renderLevel();
        if (dominant != null && level > 0) {
            tag.put("kind", ops.saveKind(dominant.kind, this.level.registryAccess()));
            // Level over 32, so level 16 is sent as 0.5 and the flow flash alone as 0.25.
            tag.putFloat("fill", level / (float) RENDER_LEVELS);
        } else {
            tag.putFloat("fill", 0f);
        }
        return tag;
    }
}
