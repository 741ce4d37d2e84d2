/*
 * Runs one pipe's share of an item network: extractors, retrievers and vacuums pull stacks from
 * inventories or the world and hand them to ItemNetwork, which plans routes and launches them.
 * Each tick, tickItems advances every travelling stack by this pipe's speed. A stack that crosses
 * the pipe is handed to the next unit's incoming list. A stack at the end of its path is inserted
 * into the target inventory, and any remainder is rerouted, parked as waiting or dropped. Saving
 * flattens all stacks into (stack, entry face) entries, and reinsertPending later routes those
 * from scratch. The client keeps its own render list, replaced by sync payloads and advanced by
 * clientTick.
 */
package com.belronix.shr00mspipes.channel.item;

import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.attachment.TransferAttachment;
import com.belronix.shr00mspipes.attachment.detector.DetectorAttachment;
import com.belronix.shr00mspipes.attachment.extractor.ExtractorAttachment;
import com.belronix.shr00mspipes.attachment.retriever.RetrieverAttachment;
import com.belronix.shr00mspipes.attachment.vacuum.VacuumAttachment;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.config.ServerConfig;
import com.belronix.shr00mspipes.grid.PipeNetwork;
import com.belronix.shr00mspipes.grid.PipeUnit;
import com.belronix.shr00mspipes.network.ItemTravelSyncPayload;
import com.belronix.shr00mspipes.pipe.PipeVariant;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * One pipe's contribution to an item network: the routed items travelling through it, its
 * extract/retrieve/vacuum automation, and the face-occupying handler it exposes so machines can
 * push items in.
 */
public class ItemPipeUnit extends PipeUnit {

    /** Ticks pending stacks wait for a route before the overflow policy applies. */
    private static final int PENDING_TIMEOUT = 200;
    /** Ticks between route retries for a waiting item. */
    private static final int RETRY_INTERVAL = 10;

    /**
     * Stacks this pipe ticks: moving ones and waiting ones parked at the centre; only tickItems
     * advances this list.
     */
    private final List<TravellingItem> items = new ArrayList<>();

    /** Stacks routed to this pipe during a tick, merged after the network advances. */
    private final List<TravellingItem> incoming = new ArrayList<>();
    /** Stacks loaded from disk, waiting for a destination. */
    private final List<PendingItem> pending = new ArrayList<>();
    /** Ticks spent with pending stacks, for the give-up timeout. */
    private int pendingTicks;
    /** Client-side render cache, rebuilt from {@link ItemTravelSyncPayload}. */
    private final List<ClientItem> clientItems = new ArrayList<>();

    /**
     * One insert handler per face, indexed by Direction.ordinal() and created on first request, so
     * repeated capability queries on a face get the same instance.
     */
    private final IItemHandler[] exposed = new IItemHandler[6];

    public ItemPipeUnit(PipeBlockEntity pipe) {
        super(pipe, TransferChannel.ITEM);
    }

    @Override
    public BlockCapability<?, Direction> targetCapability() {
        return Capabilities.ItemHandler.BLOCK;
    }

    @Override
    public PipeNetwork createNetwork(ServerLevel level) {
        return new ItemNetwork(level);
    }

    /** Travel speed per tick, taken from this pipe's tier and type. */
    public float speed() {
        // Progress is measured in pipe lengths per tick, so a speed of 0.25 moves a stack across
        // one pipe in four ticks.
        PipeVariant v = pipe.getVariant();
        return (float) ServerConfig.itemSpeed(v.tier(), v.type());
    }

    // ---- automation ----

    @Override
    public void extract(ExtractorAttachment extractor) {
        // Without an ItemNetwork there is nowhere to route, so the pulse does nothing.
        if (!(getNetwork() instanceof ItemNetwork network)) {
            return;
        }
        Direction side = extractor.getSide();
        IItemHandler source = getTarget(side);
        if (source == null) {
            return;
        }
        // The base interval is divided by the speed multiplier and rounded; for example, 20 ticks
        // with a multiplier of 2 gives 10, and a very large multiplier still leaves at least 1
        // tick.
        int interval = (int) Math.max(1, Math.round(ServerConfig.itemExtractInterval() / extractor.speedMultiplier()));
        // The rest of the pulse runs only when tryCooldown lets it through for this interval.
        if (!extractor.tryCooldown(TransferChannel.ITEM, interval)) {
            return;
        }

        PipeVariant v = pipe.getVariant();
        // Per-pulse amount scaled by the multiplier and clamped to 1..64; for example, 8 per pulse
        // × 1.5 rounds to 12.
        int amount = (int) Math.min(64, Math.max(1,
            Math.round(ServerConfig.itemsPerPulse(v.tier(), v.type()) * extractor.amountMultiplier())));

        // Candidate destinations, excluding the source face itself, ordered by the extractor's
        // policy and then by priority.
        List<ItemRoute> candidates = new ArrayList<>();
        for (ItemRoute route : network.routesFrom(this)) {
            // Only destination routes are kept, except the one that leads back into the very face
            // being extracted from; other faces of this same pipe stay eligible.
            if (route.destination() && (route.target() != this || route.face() != side)) {
                candidates.add(route);
            }
        }
        if (candidates.isEmpty()) {
            return;
        }
        // The extractor's own ordering is applied first, and byPriority is then applied to that
        // list.
        List<ItemRoute> ordered = ItemNetwork.byPriority(extractor.order(candidates, network.getLevel().random));

        // Slots are tried in order, and the first slot that actually moves items ends the pulse,
        // so at most one slot is drained per pulse.
        for (int slot = 0; slot < source.getSlots(); slot++) {
            // A simulated pull shows what the slot could give without removing anything yet.
            ItemStack simulated = source.extractItem(slot, amount, true);
            if (simulated.isEmpty() || !extractor.getFilter().matches(simulated)) {
                continue;
            }
            // The plan maps each route to a count; its sum is how many of the simulated stack the
            // network can take. The source face is already filtered out, so no route is excluded
            // here.
            Map<ItemRoute, Integer> plan = network.plan(this, simulated, ordered, r -> false, true);
            int planned = 0;
            for (int value : plan.values()) {
                planned += value;
            }
            if (planned <= 0) {
                continue;
            }
            // Only the planned count is really extracted. If the inventory yields fewer than
            // simulated, launchPlanned stops once the extracted count runs out.
            ItemStack extracted = source.extractItem(slot, Math.min(planned, simulated.getCount()), false);
            if (!extracted.isEmpty()) {
                launchPlanned(network, side, extracted, plan);
                // Round robin moves on only after a successful launch, so a failed pulse keeps the
                // same turn.
                extractor.advanceRoundRobin();
                return;
            }
        }
    }

    /**
     * Distribute one extracted stack across the routes as {@link ItemNetwork#plan} prescribed.
     */
    private void launchPlanned(ItemNetwork network, Direction entry, ItemStack stack, Map<ItemRoute, Integer> plan) {
        // Walks the plan in its iteration order and gives each route up to its planned share. For
        // example, a stack of 10 with plan {A:6, B:8} sends 6 to A and 4 to B.
        int remaining = stack.getCount();
        for (Map.Entry<ItemRoute, Integer> part : plan.entrySet()) {
            if (remaining <= 0) {
                break;
            }
            int amount = Math.min(remaining, part.getValue());
            // Each part is launched as its own copy with its share of the count.
            network.launch(this, entry, stack.copyWithCount(amount), part.getKey());
            remaining -= amount;
        }
    }

    @Override
    public void retrieve(RetrieverAttachment retriever) {
        // Pulls stacks from other inventories on the network into the storage on the retriever's
        // face.
        if (!(getNetwork() instanceof ItemNetwork network)) {
            return;
        }
        Direction side = retriever.getSide();
        IItemHandler own = getTarget(side);
        if (own == null) {
            return;
        }
        // Uses the same interval formula as extraction, with the retriever's speed multiplier.
        int interval = (int) Math.max(1, Math.round(ServerConfig.itemExtractInterval() / retriever.speedMultiplier()));
        if (!retriever.tryCooldown(TransferChannel.ITEM, interval)) {
            return;
        }

        PipeVariant v = pipe.getVariant();
        // Clamped to 1..64 as for extractors.
        int amount = (int) Math.min(64, Math.max(1,
            Math.round(ServerConfig.itemsPerPulse(v.tier(), v.type()) * retriever.amountMultiplier())));

        // Gather every route that can be pulled from, skipping this retriever's own face and
        // storage, other retriever faces and vacuum faces.
        List<ItemRoute> sources = new ArrayList<>();
        for (ItemRoute route : network.routesFrom(this)) {
            // Skips this retriever's own face, any retriever face, any vacuum face, and any face
            // whose inventory isOwnStorage reports as the same storage as ours, so the retriever
            // never pulls from itself or from another puller.
            if ((route.target() == this && route.face() == side)
                    || RetrieverAttachment.isRetrieverFace(route.target().getPipe(), route.face())
                    || route.target().getPipe().getAttachment(route.face()) instanceof VacuumAttachment
                    || retriever.isOwnStorage(route.target().getPipe(), route.face(), route.target().getTarget(route.face()), own)) {
                continue;
            }
            sources.add(route);
        }
        if (sources.isEmpty()) {
            return;
        }

        // Visit every source until one moves.
        for (ItemRoute sourceRoute : retriever.order(sources, network.getLevel().random)) {
            ItemPipeUnit sourceUnit = sourceRoute.target();
            Direction sourceFace = sourceRoute.face();
            IItemHandler handler = sourceUnit.getTarget(sourceFace);
            if (handler == null) {
                continue;
            }
            // Route from the source toward us: pipe back to here, then into our storage face.
            ItemRoute back = network.routeBack(sourceUnit, getPos(), side);
            if (back == null) {
                continue;
            }
            // An attachment on the source face can veto pulling a given stack.
            PipeAttachment sourceAttachment = sourceUnit.getPipe().getAttachment(sourceFace);
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                ItemStack simulated = handler.extractItem(slot, amount, true);
                // A stack wanted by a higher-priority retriever stays in the source inventory.
                if (!simulated.isEmpty() && retriever.getFilter().matches(simulated)
                        && (sourceAttachment == null || sourceAttachment.allowsFlow(TransferChannel.ITEM, simulated, false))
                        && !network.higherRetrieverWants(retriever, simulated, sourceUnit, sourceFace)
                        && network.canDeliver(sourceUnit, back, simulated, false)) {
                    // The simulated insert into our storage caps the pull, so items that could not
                    // land are never removed; zero means this slot is skipped.
                    int outbound = Math.min(simulated.getCount(), ItemNetwork.simulateInsert(back, simulated));
                    if (outbound <= 0) {
                        continue;
                    }
                    ItemStack extracted = handler.extractItem(slot, outbound, false);
                    if (!extracted.isEmpty()) {
                        // The stack starts its trip at the source pipe and face, not at this pipe,
                        // and then follows the back route here.
                        network.launch(sourceUnit, sourceFace, extracted, back);
                        retriever.advanceRoundRobin();
                        // One successful stack per pulse, as with extraction.
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void vacuum(VacuumAttachment vacuum) {
        // Entity scans and motion changes only run on a server level.
        if (!(getNetwork() instanceof ItemNetwork) || !(pipe.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Direction side = vacuum.getSide();
        AABB range = vacuum.getRangeBox();
        // Each face keeps its own candidates, so two vacuums on one pipe never share them.
        List<ItemEntity> vacuumTargets = this.vacuumTargets.computeIfAbsent(side, s -> new ArrayList<>());
        // The radius scan is the expensive part; scan on the vacuum's interval and reuse the
        // candidates between scans. Items are captured when they reach the mouth.
        if (vacuum.tryCooldown(TransferChannel.ITEM, vacuum.scanInterval())) {
            // Each scan rebuilds the candidate list from scratch.
            vacuumTargets.clear();
            for (ItemEntity entity : level.getEntitiesOfClass(ItemEntity.class, range,
                    e -> e.isAlive() && !e.getItem().isEmpty())) {
                ItemStack stack = entity.getItem();
                if (!vacuum.getFilter().matches(stack)) {
                    continue;
                }
                // Leave it where it is when the network has no room for it (full storage), or it
                // would only bob at the mouth.
                if (insertFromOutside(stack, side, true, vacuum).getCount() < stack.getCount()) {
                    vacuumTargets.add(entity);
                    // At most 32 candidates per face per scan, which bounds the per-tick pull
                    // work.
                    if (vacuumTargets.size() >= 32) {
                        break;
                    }
                }
            }
        }
        if (vacuumTargets.isEmpty()) {
            return;
        }
        // Re-validate the cached candidates every tick; capture those near the mouth and pull
        // the rest toward it.
        Vec3 mouth = vacuum.getIntakePoint();
        // A box one block wider than the scan range keeps items that drift slightly outside while
        // being pulled; items leaving it are forgotten until the next scan.
        AABB grace = range.inflate(1.0);
        var iterator = vacuumTargets.iterator();
        while (iterator.hasNext()) {
            ItemEntity entity = iterator.next();
            // Dead, emptied or escaped entities are dropped from the cache.
            if (!entity.isAlive() || entity.getItem().isEmpty() || !grace.contains(entity.position())) {
                iterator.remove();
                continue;
            }
            // Vector from the item's vertical centre to the intake point.
            Vec3 toMouth = mouth.subtract(entity.position().add(0, entity.getBbHeight() * 0.5, 0));
            // Capture distance is 0.8 blocks, compared as squared lengths to avoid a square root.
            if (toMouth.lengthSqr() < 0.8 * 0.8) {
                ItemStack stack = entity.getItem();
                // A real insert of a copy; rest is whatever did not fit.
                ItemStack rest = insertFromOutside(stack.copy(), side, false, vacuum);
                // The pickup sound plays only when at least one item was taken.
                if (rest.getCount() != stack.getCount()) {
                    level.playSound(null, getPos(), SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.15f,
                            1.4f + level.random.nextFloat() * 0.4f);
                }
                // A fully absorbed entity is removed; a partial one keeps the remainder. Either
                // way it leaves the cache, so the next scan decides again.
                if (rest.isEmpty()) {
                    entity.discard();
                } else {
                    entity.setItem(rest);
                }
                iterator.remove();
            } else {
                // Pull speed grows with distance: 0.12 + 0.04 per block, capped at 0.45. At 5
                // blocks this gives 0.32; at 10 blocks, 0.52 is capped to 0.45.
                double pull = Math.min(0.45, 0.12 + 0.04 * toMouth.length());
                entity.setDeltaMovement(toMouth.normalize().scale(pull));
                // Marks the entity so its changed motion is sent to clients.
                entity.hurtMarked = true;
                // Holds the item for 10 ticks so it cannot be picked up while it is being pulled.
                entity.setPickUpDelay(10);
            }
        }
    }

    /**
     * Cached vacuum candidates per face, kept across ticks between scans and never saved.
     */
    private final Map<Direction, List<ItemEntity>> vacuumTargets = new EnumMap<>(Direction.class);

    // ---- injection (from handles, extractors and vacuums) ----

    /**
     * Route a stack that entered this pipe from outside (machine push, extractor, vacuum) and
     * return whatever could not be placed.
     */
    public ItemStack insertFromOutside(ItemStack stack, Direction side, boolean simulate) {
        // With no sender, every route is considered, not only destinations.
        return insertFromOutside(stack, side, simulate, null);
    }

    /**
     * Plan a stack entering from outside across the network. With a sender, only destinations are
     * considered, in the sender's order and then by priority. Returns what could not be placed.
     */
    public ItemStack insertFromOutside(ItemStack stack, Direction side, boolean simulate, @Nullable TransferAttachment sender) {
        // An empty stack, or no network, returns the same stack unchanged, meaning nothing was
        // accepted.
        if (stack.isEmpty() || !(getNetwork() instanceof ItemNetwork network)) {
            return stack;
        }
        List<ItemRoute> routes = network.routesFrom(this);
        // A sender limits planning to destinations, in its own order, then sorted by priority.
        if (sender != null) {
            List<ItemRoute> destinations = new ArrayList<>();
            for (ItemRoute route : routes) {
                if (route.destination()) {
                    destinations.add(route);
                }
            }
            routes = ItemNetwork.byPriority(sender.order(destinations, network.getLevel().random));
        }
        // The route straight back into the entry face is excluded, so a pushed stack is never
        // planned back into the machine that pushed it.
        Map<ItemRoute, Integer> plan = network.plan(this, stack, routes,
                r -> r.target() == this && r.face() == side, !simulate);
        int accepted = 0;
        for (int value : plan.values()) {
            accepted += value;
        }
        // Guards against a plan totalling more than the stack; for example, a 16 stack with plans
        // summing to 20 launches 16.
        accepted = Math.min(accepted, stack.getCount());
        if (accepted <= 0) {
            return stack;
        }
        // Only a real insert launches items and advances the sender's round robin.
        if (!simulate) {
            launchPlanned(network, side, stack.copyWithCount(accepted), plan);
            if (sender != null) {
                sender.advanceRoundRobin();
            }
        }
        // Remainder is the unaccepted count; for example, 16 offered and 10 accepted returns a
        // stack of 6.
        return stack.copyWithCount(stack.getCount() - accepted);
    }

    @Override
    @Nullable
    public Object getExposedCapability(@Nullable Direction side) {
        // No handler on pipe-connected faces, or where the attachment refuses item input.
        if (side == null || pipe.isPipeConnected(side)) {
            return null;
        }
        PipeAttachment attachment = pipe.getAttachment(side);
        // An attachment that refuses item input hides the handler on its face.
        if (attachment != null && !attachment.acceptsInput(TransferChannel.ITEM)) {
            return null;
        }
        IItemHandler handler = exposed[side.ordinal()];
        if (handler == null) {
            handler = exposed[side.ordinal()] = new InsertOnlyHandler(side);
        }
        return handler;
    }

    /** Insert-only view of one face. Pull-style automation lives on the dedicated attachments. */
    private final class InsertOnlyHandler implements IItemHandler {

        /**
         * Face this handler inserts through; it becomes the entry face of routed stacks.
         */
        private final Direction side;

        private InsertOnlyHandler(Direction side) {
            this.side = side;
        }

        @Override
        public int getSlots() {
            // A single always-empty slot: inserted stacks are routed away at once, so the handler
            // never holds anything.
            return 1;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return ItemStack.EMPTY;
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // The slot index is ignored, and with no sender all routes are eligible.
            return insertFromOutside(stack, side, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Pulling through the exposed face always yields nothing.
            return ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 64;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Every stack is reported valid; real acceptance is decided by insertItem's routing.
            return true;
        }
    }

    // ---- simulation ----

    void addIncoming(TravellingItem item) {
        // Stacks handed over by a neighbour are kept out of items until flushIncoming merges them.
        incoming.add(item);
    }

    void flushIncoming() {
        if (!incoming.isEmpty()) {
            // Appended after existing items, keeping their order.
            items.addAll(incoming);
            incoming.clear();
        }
    }

    void tickItems(ItemNetwork network) {
        if (items.isEmpty()) {
            return;
        }
        float speed = speed();
        // Detector callbacks run only when the network reports any detectors.
        boolean detect = network.hasDetectors();
        var iterator = items.iterator();
        while (iterator.hasNext()) {
            TravellingItem item = iterator.next();
            if (item.waiting) {
                // A waiting stack counts down its retry; at zero it tries to resume, and on
                // failure it waits another RETRY_INTERVAL ticks.
                if (--item.retry <= 0 && !resume(network, item)) {
                    item.retry = RETRY_INTERVAL;
                }
                continue;
            }
            // Reaching progress 1 means the stack has arrived at this pipe's exit face.
            item.progress += speed;
            if (detect) {
                DetectorAttachment.onPresence(pipe, item.from, item.exit(), TransferChannel.ITEM, item.stack);
            }
            if (item.progress < 1) {
                continue;
            }
            Direction exit = item.exit();
            if (!item.atLastPipe()) {
                PipeUnit next = getNeighbour(exit);
                // The neighbour must be an item unit in this same network; otherwise the recorded
                // path is broken and the stack is rerouted.
                if (next instanceof ItemPipeUnit nextUnit && next.getNetwork() == network) {
                    iterator.remove();
                    if (detect) {
                        DetectorAttachment.onPass(pipe, item.from, exit, TransferChannel.ITEM,
                                item.stack, item.stack.getCount());
                    }
                    // The overshoot carries over; for example, progress 1.2 enters the next pipe
                    // at 0.2, entering through the face opposite this exit.
                    item.progress -= 1;
                    item.from = exit.getOpposite();
                    item.pathIndex++;
                    // Goes into the neighbour's incoming list, so it is not advanced again by the
                    // neighbour until it is flushed.
                    nextUnit.addIncoming(item);
                    // Both pipes changed contents, so both are resynced.
                    network.markSync(this);
                    network.markSync(nextUnit);
                } else {
                    // A false result means the stack was dropped into the world, so it leaves this
                    // list.
                    if (!reroute(network, item)) {
                        iterator.remove();
                    }
                }
                continue;
            }
            // Path exhausted: the endpoint machine owns this face. Offer what fits; leftovers
            // are rerouted. Return mode delivers to the recorded origin regardless of the face's
            // normal direction.
            IItemHandler target = getTarget(exit);
            PipeAttachment attachment = pipe.getAttachment(exit);
            // Return mode bypasses the destination and delivery checks; otherwise the face must be
            // a destination whose attachment accepts the stack.
            boolean allowed = item.returning
                    || (isDestination(exit)
                    && (attachment == null || attachment.acceptsDelivery(TransferChannel.ITEM, item.stack)));
            if (target != null && allowed) {
                // A real insert; remainder is what the inventory refused.
                ItemStack remainder = ItemNetwork.insert(target, item.stack, false);
                int delivered = item.stack.getCount() - remainder.getCount();
                if (detect && delivered > 0) {
                    DetectorAttachment.onPass(pipe, item.from, exit, TransferChannel.ITEM,
                            item.stack, delivered);
                }
                // Fully delivered stacks disappear from the pipe.
                if (remainder.isEmpty()) {
                    iterator.remove();
                    network.markSync(this);
                    continue;
                }
                // Only the undelivered part continues and is rerouted.
                item.stack = remainder;
            }
            // Reached for a missing or refusing target and for partial deliveries.
            if (!reroute(network, item)) {
                iterator.remove();
            }
        }
    }

    /**
     * An item cannot continue its recorded path. Recalculate now, then apply bounded retry and
     * overflow policy. Returns false when the item was dropped.
     */
    private boolean reroute(ItemNetwork network, TravellingItem item) {
        // The count rises on every call. With a limit of 3, calls 1 to 3 try to route, and the 4th
        // goes straight to the overflow policy.
        network.markSync(this);
        if (++item.reroutes > ServerConfig.itemMaxReroutes() || !route(network, item)) {
            if (ServerConfig.itemDropOnOverflow()) {
                drop(item.stack);
                return false;
            }
            // Kept: parked at the pipe centre and retried every RETRY_INTERVAL ticks, so true is
            // returned.
            item.waiting = true;
            item.retry = RETRY_INTERVAL;
            item.progress = 0.5f;
        }
        return true;
    }

    /** Normal priority/fairness routing first; return mode only when no normal branch has room. */
    private boolean route(ItemNetwork network, TravellingItem item) {
        // Normal routing excludes the stack's origin face, so it is not sent back where it came
        // from unless the fallback below applies.
        ItemRoute route = network.findDestination(this, item.stack, network.routesFrom(this),
                r -> r.target().getPos().equals(item.originPos) && r.face() == item.originFace);
        if (route != null) {
            item.reroute(route, false);
            return true;
        }
        // Fall back to returning the stack to its origin if that can take it.
        ItemRoute back = network.routeBack(this, item.originPos, item.originFace);
        // The origin must be reachable and must simulate accepting at least one item.
        if (back != null && network.canDeliver(this, back, item.stack, true)
                && ItemNetwork.simulateInsert(back, item.stack) > 0) {
            // The true flag selects return mode for this route.
            item.reroute(back, true);
            return true;
        }
        return false;
    }

    /** Retry a waiting stack; on success the reroute count starts over. */
    private boolean resume(ItemNetwork network, TravellingItem item) {
        if (!route(network, item)) {
            return false;
        }
        // A resumed stack gets a fresh reroute budget.
        item.reroutes = 0;
        network.markSync(this);
        return true;
    }

    /** Items in this pipe that no destination accepted. */
    public int waitingCount() {
        // Counts items, not entries; for example, two waiting stacks of 10 and 5 give 15.
        int count = 0;
        for (TravellingItem item : items) {
            if (item.waiting) {
                count += item.stack.getCount();
            }
        }
        return count;
    }

    /**
     * Routes stacks restored from disk. pendingTicks rises only while some remain, so stacks
     * unrouted for more than PENDING_TIMEOUT calls hit the overflow policy.
     */
    void reinsertPending(ItemNetwork network) {
        if (pending.isEmpty()) {
            return;
        }
        pendingTicks++;
        boolean expired = pendingTicks > PENDING_TIMEOUT;
        var iterator = pending.iterator();
        while (iterator.hasNext()) {
            PendingItem entry = iterator.next();
            // Loaded stacks have no origin to avoid, so nothing is excluded.
            ItemRoute route = network.findDestination(this, entry.stack,
                network.routesFrom(this), r -> false);
            if (route != null) {
                // This pipe and the saved entry face act as the origin, and the stack starts at
                // mid-pipe.
                TravellingItem item = new TravellingItem(entry.stack, route, entry.from, getPos(),
                        entry.from);
                item.progress = 0.5f;
                addIncoming(item);
                network.markSync(this);
                iterator.remove();
            } else if (expired) {
                if (ServerConfig.itemDropOnOverflow()) {
                    drop(entry.stack);
                } else {
                    // After the timeout the stack becomes a waiting item that retries on the
                    // retry interval.
                    TravellingItem blocked = new TravellingItem(entry.stack,
                            new ItemRoute(this, entry.from, java.util.List.of(), 0, false),
                            entry.from, getPos(), entry.from);
                    blocked.progress = 0.5f;
                    blocked.waiting = true;
                    blocked.retry = RETRY_INTERVAL;
                    addIncoming(blocked);
                    network.markSync(this);
                }
                // Expired entries leave pending whether they were dropped or converted.
                iterator.remove();
            }
        }
    }

    @Override
    public void dropContents() {
        // Spills all three lists and then clears them, so a second call drops nothing twice.
        for (TravellingItem item : items) {
            drop(item.stack);
        }
        for (TravellingItem item : incoming) {
            drop(item.stack);
        }
        for (PendingItem item : pending) {
            drop(item.stack);
        }
        items.clear();
        incoming.clear();
        pending.clear();
    }

    private void drop(ItemStack stack) {
        Level level = pipe.getLevel();
        // Nothing is spawned for empty stacks, without a level, or on the client.
        if (stack.isEmpty() || level == null || level.isClientSide) {
            return;
        }
        // Spawned at the block centre with a small upward push, as a copy of the stack.
        ItemEntity entity = new ItemEntity(level, getPos().getX() + 0.5, getPos().getY() + 0.5,
            getPos().getZ() + 0.5, stack.copy());
        entity.setDeltaMovement(0, 0.1, 0);
        level.addFreshEntity(entity);
    }

    @Override
    public void writeSummary(CompoundTag tag, HolderLookup.Provider registries) {
        // transit totals every item unit in a valid network, or just this pipe otherwise; here and
        // waiting cover this pipe only.
        super.writeSummary(tag, registries);
        int transit = 0;
        PipeNetwork current = getNetwork();
        if (current != null && current.isValid()) {
            for (PipeUnit member : current.getMembers()) {
                if (member instanceof ItemPipeUnit unit) {
                    transit += unit.itemCount();
                }
            }
        } else {
            transit = itemCount();
        }
        tag.putInt("transit", transit);
        tag.putInt("here", itemCount());
        tag.putInt("waiting", waitingCount());
    }

    /**
     * Sums item counts over travelling, incoming and pending stacks, including waiting ones.
     */
    public int itemCount() {
        int total = 0;
        for (TravellingItem item : items) {
            total += item.stack.getCount();
        }
        for (TravellingItem item : incoming) {
            total += item.stack.getCount();
        }
        for (PendingItem item : pending) {
            total += item.stack.getCount();
        }
        return total;
    }

    // ---- persistence ----

    @Override
    public void save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // Only the stack and its entry face survive a save; progress, route, waiting state and
        // reroute count are lost, and everything reloads as pending.
        List<PendingItem> all = new ArrayList<>(pending);
        for (TravellingItem item : items) {
            all.add(new PendingItem(item.stack, item.from));
        }
        for (TravellingItem item : incoming) {
            // Incoming merges are transient during one tick; persist them as restartable entries.
            all.add(new PendingItem(item.stack, item.from));
        }
        for (PendingItem item : all) {
            if (item.stack.isEmpty()) {
                continue;
            }
            CompoundTag entry = new CompoundTag();
            entry.put("stack", item.stack.save(registries));
            // The direction is stored as its 3D data value in one byte.
            entry.putByte("from", (byte) item.from.get3DDataValue());
            list.add(entry);
        }
        // The key is left out when nothing is in transit.
        if (!list.isEmpty()) {
            tag.put("items", list);
        }
    }

    @Override
    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        // Once items are live, a later load would overwrite runtime state; ignore it.
        if (!items.isEmpty() || !incoming.isEmpty()) {
            return;
        }
        // The loaded list replaces any earlier pending entries.
        pending.clear();
        ListTag list = tag.getList("items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // parseOptional yields an empty stack for unreadable data, and those entries are
            // skipped.
            ItemStack stack = ItemStack.parseOptional(registries, entry.getCompound("stack"));
            if (!stack.isEmpty()) {
                pending.add(new PendingItem(stack, Direction.from3DDataValue(entry.getByte("from"))));
            }
        }
    }

    private record PendingItem(ItemStack stack, Direction from) {
    }

    // ---- client sync ----

    void syncTravellers() {
        // Payloads are only built on a server level.
        if (!(pipe.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // At most maxSyncedItems entries are sent, travelling stacks before incoming ones; the
        // rest are not rendered.
        int limit = ServerConfig.maxSyncedItems();
        List<ItemTravelSyncPayload.Entry> entries = new ArrayList<>();
        float speed = speed();
        for (TravellingItem item : items) {
            if (entries.size() >= limit) {
                break;
            }
            // Waiting stacks are sent as still at the centre: entry equals exit, progress 0.5,
            // speed 0.
            entries.add(item.waiting
                    ? new ItemTravelSyncPayload.Entry(item.stack, item.from, item.from, 0.5f, 0f)
                    : new ItemTravelSyncPayload.Entry(item.stack, item.from, item.exit(),
                        Math.min(1f, item.progress), speed));
        }
        for (TravellingItem item : incoming) {
            if (entries.size() >= limit) {
                break;
            }
            entries.add(new ItemTravelSyncPayload.Entry(item.stack, item.from, item.exit(),
                Math.min(1f, item.progress), speed));
        }
        ItemTravelSyncPayload.send(level, getPos(), entries);
    }

    /** Client side: replace the rendered travellers with the latest payload. */
    public void setClientItems(List<ItemTravelSyncPayload.Entry> entries) {
        // The whole render list is replaced, not merged.
        clientItems.clear();
        for (ItemTravelSyncPayload.Entry entry : entries) {
            clientItems.add(new ClientItem(entry.stack(), entry.from(), entry.to(), entry.progress(), entry.speed()));
        }
    }

    public List<ClientItem> getClientItems() {
        // Returns the live list that clientTick mutates.
        return clientItems;
    }

    /** Client-side render interpolation between sync packets. */
    @Override
    public void clientTick() {
        if (clientItems.isEmpty()) {
            return;
        }
        // Each entry moves by its own speed and is removed once past 1; entries with speed 0 stay
        // until the next payload replaces them.
        clientItems.removeIf(item -> {
            item.progress += item.speed;
            return item.progress > 1f;
        });
    }

    /** A travelling stack as the client renders it. */
    public static final class ClientItem {
        public final ItemStack stack;
        public final Direction from;
        public final Direction to;
        /**
         * Fraction of the way from the entry face to the exit face, advanced by clientTick.
         */
        public float progress;
        public final float speed;

        ClientItem(ItemStack stack, Direction from, Direction to, float progress, float speed) {
            this.stack = stack;
            this.from = from;
            this.to = to;
            this.progress = progress;
            this.speed = speed;
        }
    }
}
