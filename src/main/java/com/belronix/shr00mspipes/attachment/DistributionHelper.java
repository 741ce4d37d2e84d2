/*
 * Splits a long amount among delivery targets, or picks one candidate, by threading each target's
 * path from a centre pipe unit into a tree of pipe units. split finds shortest paths with a
 * breadth-first search, adds each target to a Tree, and flattens it into Items, where a node
 * holding a distributor becomes a Composite that groups its branches by direction. allocate orders
 * the items by mode and hands out amounts, and give recurses into composites through the
 * distributor's splitAmount. choose walks the same flattened structure, descending through
 * distributor choices until it reaches a plain candidate.
 */
package com.belronix.shr00mspipes.attachment;

import com.belronix.shr00mspipes.attachment.distributor.DistributorAttachment;
import com.belronix.shr00mspipes.grid.PipeNetwork;
import com.belronix.shr00mspipes.grid.PipeUnit;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

/**
 * Splits amounts across delivery targets by {@link DistributionMode}, treating a
 * {@link DistributorAttachment} as a splitter device: it splits among its
 * sub-tree by its per-direction weights, and allocation recurses within it.
 * <p>
 * Targets are built into a pipe tree first. The centre may be absent, in which
 * case every target becomes its own root.
 */
public final class DistributionHelper {

    private DistributionHelper() {
    }

    /**
     * Returns a copy of the nearest-first {@code nearest} list re-ordered by
     * {@code mode}; lists with fewer than two entries are returned as they are.
     */
    public static <T> List<T> order(List<T> nearest, DistributionMode mode, int cursor,
            RandomSource seedSource) {
        // With fewer than two entries the caller's own list comes back, not a copy.
        if (nearest.size() < 2) return nearest;
        List<T> out = new ArrayList<>(nearest);
        switch (mode) {
            // The shuffle is seeded from the given RandomSource, so it draws from the level's
            // randomness.
            case RANDOM -> Collections.shuffle(out, new Random(seedSource.nextLong()));
            case FURTHEST -> Collections.reverse(out);
            // Rotates left by the cursor modulo the size; with four entries [a,b,c,d], cursor 5
            // gives [b,c,d,a] and cursor -1 gives [d,a,b,c].
            case ROUND_ROBIN -> Collections.rotate(out, -Math.floorMod(cursor, out.size()));
            default -> {}
        }
        return out;
    }

    /** Splits {@code total} per {@code source}'s distribution mode, building a fresh pipe tree. */
    public static long[] split(TransferAttachment source, List<DeliveryTarget> targets, long total) {
        // Without a level a fresh RandomSource is used.
        RandomSource rng = source.getLevel() != null ? source.getLevel().random : RandomSource.create();
        return split(source, targets, total, source.getDistributionMode(), source.getRoundRobin(), rng);
    }

    public static long[] split(@Nullable PipeAttachment centre, List<DeliveryTarget> targets, long total,
            DistributionMode mode) {
        // No round-robin cursor is passed here, so rotation starts at 0.
        RandomSource rng = centre != null && centre.getLevel() != null ? centre.getLevel().random : RandomSource.create();
        return split(centre, targets, total, mode, 0, rng);
    }

    public static long[] split(@Nullable PipeAttachment centre, List<DeliveryTarget> targets, long total,
            DistributionMode mode, int roundRobin, RandomSource rng) {
        // Entries line up with targets by index; a target that receives nothing keeps 0.
        long[] result = new long[targets.size()];
        if (targets.isEmpty() || total <= 0L) return result;

        // The first target's channel is used to resolve the centre unit and to find distributors
        // in the tree.
        TransferChannel channel = targets.getFirst().unit().getChannel();
        PipeUnit centreUnit = centre == null ? null : centre.getPipe().getUnit(channel);

        Tree tree = new Tree(channel);
        Map<PipeUnit, Integer> dist = new IdentityHashMap<>();
        Map<PipeUnit, PipeUnit> prev = new IdentityHashMap<>();
        Map<PipeUnit, Direction> viaDir = new IdentityHashMap<>();
        if (centreUnit != null) bfs(centreUnit, dist, prev, viaDir);

        for (int i = 0; i < targets.size(); i++) {
            DeliveryTarget target = targets.get(i);
            long cap = Math.max(0L, target.capacity());
            PipeUnit unit = target.unit();
            // A reachable target's route is rebuilt by walking prev back to the centre, then
            // reversed so the steps run outward, and its order is its BFS distance; otherwise it
            // becomes its own root with order i, or (1<<30)-1+i with a centre, so index 2 gets
            // 1073741825.
            if (centreUnit != null && dist.containsKey(unit)) {
                List<Direction> steps = new ArrayList<>();
                for (PipeUnit cursor = unit; cursor != centreUnit; cursor = prev.get(cursor)) {
                    steps.add(viaDir.get(cursor));
                }
                Collections.reverse(steps);
                tree.add(centreUnit, steps, target.face(), i, dist.get(unit), cap);
            } else {
                // Unreachable targets rank after every reachable one.
                tree.add(unit, List.of(), target.face(), i,
                        centreUnit == null ? i : (1 << 30) - 1 + i, cap);
            }
        }

        // Roots flatten in the order they were first added.
        allocate(tree.flattenRoots(), total, result, mode, roundRobin, rng);
        return result;
    }

    /**
     * Fills dist, prev and viaDir for every unit reachable from start through the six neighbours;
     * viaDir holds the side taken from prev to reach that unit.
     */
    private static void bfs(PipeUnit start, Map<PipeUnit, Integer> dist,
            Map<PipeUnit, PipeUnit> prev, Map<PipeUnit, Direction> viaDir) {
        PipeNetwork network = start.getNetwork();
        ArrayDeque<PipeUnit> queue = new ArrayDeque<>();
        dist.put(start, 0);
        queue.add(start);
        while (!queue.isEmpty()) {
            PipeUnit at = queue.poll();
            int d = dist.get(at);
            for (Direction side : Direction.values()) {
                PipeUnit next = at.getNeighbour(side);
                // A unit already in dist was reached by a path at least as short, so it is not
                // revisited.
                if (next == null || dist.containsKey(next)) continue;
                // Never walk out across a shared endpoint into a different pipe network.
                if (network != null && next.getNetwork() != network) continue;
                dist.put(next, d + 1);
                prev.put(next, at);
                viaDir.put(next, side);
                queue.add(next);
            }
        }
    }

    private static void allocate(List<Item> items, long total, long[] result,
            DistributionMode mode, int roundRobin, RandomSource rng) {
        if (total <= 0L || items.isEmpty()) return;
        List<Item> ordered = new ArrayList<>(items);
        // List.sort is stable, so items with equal order keep their incoming order.
        ordered.sort(Comparator.comparingLong(i -> i.order));

        // Round-robin rations the amount evenly across capacity, then hands out
        // the remainder one unit at a time.
        if (mode == DistributionMode.ROUND_ROBIN) {
            ordered = order(ordered, mode, roundRobin, rng);
            long[] assign = new long[ordered.size()];
            long remaining = total;
            while (remaining > 0L) {
                int open = 0;
                for (int i = 0; i < ordered.size(); i++) {
                    if (ordered.get(i).cap - assign[i] > 0L) open++;
                }
                // When every item is full the rest of total is left unassigned.
                if (open == 0) break;
                // Example: total 10, caps [3,10,10] gives share 3 and [3,3,3]; next pass open is 2
                // and share 0, so the single-unit pass yields [3,4,3].
                long share = remaining / open;
                if (share == 0L) {
                    for (int i = 0; i < ordered.size() && remaining > 0L; i++) {
                        if (ordered.get(i).cap - assign[i] > 0L) {
                            assign[i]++;
                            remaining--;
                        }
                    }
                    // In that pass remaining is below open, so it ends with remaining at 0 and the
                    // loop can stop.
                    break;
                }
                for (int i = 0; i < ordered.size(); i++) {
                    long give = Math.min(share, ordered.get(i).cap - assign[i]);
                    if (give > 0L) {
                        assign[i] += give;
                        remaining -= give;
                    }
                }
            }
            // Composites receive their ration through give, which recurses with the same mode and
            // cursor.
            for (int i = 0; i < ordered.size(); i++) give(ordered.get(i), assign[i], result, mode, roundRobin, rng);
            return;
        }

        // Order-prioritised modes start with the preferred item, then move on.
        ordered = order(ordered, mode, roundRobin, rng);
        long remaining = total;
        // Greedy fill: caps [4,8] with total 10 give 4 then 6.
        for (Item item : ordered) {
            if (remaining <= 0L) break;
            long give = Math.min(remaining, item.cap);
            if (give <= 0L) continue;
            give(item, give, result, mode, roundRobin, rng);
            remaining -= give;
        }
    }

    /**
     * A leaf adds to its target's slot; a composite sums each direction group's capacity, asks its
     * distributor for a split, and allocates each non-null group its share.
     */
    private static void give(Item item, long amount, long[] result,
            DistributionMode mode, int roundRobin, RandomSource rng) {
        if (amount <= 0L) return;
        if (item.composite == null) {
            result[item.index] += amount;
            return;
        }
        Composite comp = item.composite;
        // Index d matches the Direction ordinal used for groups; every group counts here, weighted
        // or not.
        long[] groupCap = new long[6];
        for (int d = 0; d < 6; d++) {
            if (comp.groups[d] == null) continue;
            for (Item child : comp.groups[d]) groupCap[d] += child.cap;
        }
        long[] split = comp.distributor.splitAmount(amount, groupCap);
        for (int d = 0; d < 6; d++) {
            if (comp.groups[d] != null) allocate(comp.groups[d], split[d], result, mode, roundRobin, rng);
        }
    }

    /**
     * Picks a single candidate, routed through the tree: the first candidate
     * with capacity wins, and a distributor on the way chooses among its
     * weighted branches that still have demand. With {@code commit} the
     * distributors on the chosen route record their choice. Returns the
     * candidate's index, or -1.
     */
    public static <T> int choose(PipeUnit centre, List<T> candidates,
            Function<T, List<Direction>> pathOf,
            Function<T, Direction> faceOf, boolean commit) {
        // Each candidate has capacity 1 and order equal to its index, so at a plain level the
        // earliest candidate wins.
        if (candidates.isEmpty()) return -1;
        Tree tree = new Tree(centre.getChannel());
        for (int i = 0; i < candidates.size(); i++) {
            T candidate = candidates.get(i);
            tree.add(centre, pathOf.apply(candidate), faceOf.apply(candidate), i, i, 1L);
        }
        List<Item> level = tree.flattenRoots();
        // Distributor commits are queued and run only once a plain candidate is reached, so a
        // failed descent changes no distributor.
        List<Runnable> advances = commit ? new ArrayList<>() : null;
        while (true) {
            Item best = null;
            for (Item i : level) {
                // Strict less-than keeps the first item among equal orders.
                if (i.cap > 0L && (best == null || i.order < best.order)) best = i;
            }
            if (best == null) return -1;
            if (best.composite == null) {
                if (advances != null) advances.forEach(Runnable::run);
                return best.index;
            }
            Composite comp = best.composite;
            int weighted = 0;
            for (int d = 0; d < 6; d++) {
                // Bit d is set for directions with positive weight and a branch that still has
                // capacity; directions 0 and 3 give mask 9.
                if (comp.groups[d] != null && comp.distributor.weight(d) > 0
                        && comp.groups[d].stream().anyMatch(i -> i.cap > 0L)) weighted |= 1 << d;
            }
            // A negative result means the distributor picked none of the offered directions.
            int chosen = comp.distributor.choose(weighted);
            if (chosen < 0) return -1;
            if (advances != null) {
                int finalWeighted = weighted;
                // The mask is copied to a final local so the lambda can capture it.
                advances.add(() -> comp.distributor.commit(chosen, finalWeighted));
            }
            // Descends into the chosen direction's items and repeats.
            level = comp.groups[chosen];
        }
    }

    /** A distributor attachment scheduled at a position in the pipe tree. */
    private static final class Composite {
        final DistributorAttachment distributor;
        /**
         * Indexed by Direction ordinal; null where that direction holds nothing.
         */
        final List<Item>[] groups = new List[6];

        Composite(DistributorAttachment distributor) {
            this.distributor = distributor;
        }
    }

    /** One allocation unit: a raw target (composite == null) or a distributor node. */
    private static final class Item {
        /**
         * Position in the targets or candidates list; -1 for a composite.
         */
        final int index;
        final Composite composite;
        long cap;
        /**
         * Lower values are preferred when sorting and choosing.
         */
        long order;

        Item(int index, Composite composite, long cap, long order) {
            this.index = index;
            this.composite = composite;
            this.cap = cap;
            this.order = order;
        }
    }

    /**
     * Children are keyed by the step direction from this unit, leaves by the target's face.
     */
    private static final class Node {
        final PipeUnit unit;
        final Node[] children = new Node[6];
        final List<Item>[] leaves = new List[6];

        Node(PipeUnit unit) {
            this.unit = unit;
        }
    }

    /** Pipe-unit tree of candidate paths, flattened bottom-up into allocation {@link Item}s. */
    private static final class Tree {
        final TransferChannel channel;
        final List<Node> roots = new ArrayList<>();
        /**
         * Identity map so targets sharing a root unit share one Node.
         */
        final Map<PipeUnit, Node> rootByUnit = new IdentityHashMap<>();

        Tree(TransferChannel channel) {
            this.channel = channel;
        }

        /**
         * Walks or creates one child per step from the root, then files the target under its face
         * at the last node.
         */
        void add(PipeUnit root, List<Direction> steps, Direction face, int index, long order, long cap) {
            Node node = rootByUnit.computeIfAbsent(root, unit -> {
                Node created = new Node(unit);
                roots.add(created);
                return created;
            });
            for (Direction step : steps) {
                int side = step.ordinal();
                if (node.children[side] == null) {
                    PipeUnit next = node.unit.getNeighbour(step);
                    // A missing neighbour makes the child reuse its parent's unit.
                    node.children[side] = new Node(next != null ? next : node.unit);
                }
                node = node.children[side];
            }
            int faceIndex = face.ordinal();
            if (node.leaves[faceIndex] == null) node.leaves[faceIndex] = new ArrayList<>(1);
            node.leaves[faceIndex].add(new Item(index, null, cap, order));
        }

        List<Item> flattenRoots() {
            List<Item> out = new ArrayList<>();
            for (Node root : roots) flatten(root, out);
            return out;
        }

        /**
         * A plain pipe inlines its branches into out; a pipe with a distributor on the channel is
         * wrapped into one composite item.
         */
        private void flatten(Node node, List<Item> out) {
            DistributorAttachment distributor = DistributorAttachment
                    .find(node.unit.getPipe(), channel);
            if (distributor == null) {
                // Plain pipe: each branch stays independent for the parent's split to feed.
                for (int d = 0; d < 6; d++) {
                    // Per direction, leaves come before the subtree.
                    if (node.leaves[d] != null) out.addAll(node.leaves[d]);
                    if (node.children[d] != null) flatten(node.children[d], out);
                }
                return;
            }

            Composite composite = new Composite(distributor);
            long cap = 0L;
            // Stays Long.MAX_VALUE when no weighted item has capacity; cap then stays 0 too, so
            // allocate skips it and choose never picks it.
            long order = Long.MAX_VALUE;
            for (int d = 0; d < 6; d++) {
                if (node.leaves[d] == null && node.children[d] == null) continue;
                List<Item> group = new ArrayList<>();
                if (node.leaves[d] != null) group.addAll(node.leaves[d]);
                if (node.children[d] != null) flatten(node.children[d], group);
                composite.groups[d] = group;
                // Unweighted directions don't count toward this node's capacity or order.
                if (distributor.weight(d) > 0) {
                    for (Item item : group) {
                        cap += item.cap;
                        if (item.cap > 0L) order = Math.min(order, item.order);
                    }
                }
            }
            // A composite has no target slot, hence index -1.
            out.add(new Item(-1, composite, cap, order));
        }
    }
}
