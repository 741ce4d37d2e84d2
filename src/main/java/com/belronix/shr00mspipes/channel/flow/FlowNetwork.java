package com.belronix.shr00mspipes.channel.flow;

import com.belronix.shr00mspipes.attachment.DeliveryTarget;
import com.belronix.shr00mspipes.attachment.DistributionHelper;
import com.belronix.shr00mspipes.attachment.DistributionMode;
import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.attachment.detector.DetectorAttachment;
import com.belronix.shr00mspipes.grid.PipeNetwork;
import com.belronix.shr00mspipes.grid.PipeUnit;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.ToLongBiFunction;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/**
 * A network whose members are {@link FlowPipeUnit}s: it routes a resource from a source to
 * its destinations, asks the attachments along the way whether the resource may pass, and
 * reports transfers to the detectors along the route.
 *
 * <p>Routes are computed on first use and dropped when the network forms or a member reports
 * target changes; attachment conditions are consulted at transfer time.</p>
 */
public abstract class FlowNetwork extends PipeNetwork {
    /** Ticks of history the throughput figure averages over. */
    private static final int THROUGHPUT_WINDOW = 20;

    /** Routes per origin, computed on first use, keyed by identity. */
    private final Map<FlowPipeUnit, List<FlowRoute>> routes = new IdentityHashMap<>();

    /** Advances once per call to {@link #nextRoundRobin}, wrapping at 24 bits. */
    private int roundRobin;

    /** Start of the measuring window and the amounts in it: the current one is still being
     * filled, the last is shown. After a gap longer than a window the shown amount is zero. */
    private long windowStart = Long.MIN_VALUE;
    /**
     * Amount delivered since windowStart; moved into movedLastWindow when the window closes.
     */
    private long movedInWindow;
    private long movedLastWindow;

    protected FlowNetwork(ServerLevel level, TransferChannel channel) {
        super(level, channel);
    }

    /** Routes are kept until the member set changes, so that the many transfers of a tick
     * share the breadth-first searches instead of repeating them. */
    @Override
    public void onFormed() {
        routes.clear();
    }

    @Override
    public void onTargetsChanged() {
        routes.clear();
    }

    /** The members of this network as flow units. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected List<FlowPipeUnit> flowMembers() {
        // Unchecked: every member is assumed to be a FlowPipeUnit.
        return (List<FlowPipeUnit>) (List) getMembers();
    }

    /** Notes that {@code amount} moved through this network. */
    public void recordDelivered(long amount) {
        // Non-positive amounts neither count nor roll the window.
        if (amount <= 0L) return;
        rollWindow();
        movedInWindow += amount;
    }

    /** What was observed moving through this network per tick, averaged over the last full
     * measuring window. Zero where nothing moved inside the window.
     *
     * <p>Thus: a pipe moving 2000 items across 20 ticks builds the rate "100 items/t".</p> */
    public long throughputPerTick() {
        rollWindow();
        // Integer division: 39 moved in a window shows as 1 per tick.
        return movedLastWindow / THROUGHPUT_WINDOW;
    }

    /** Closes the current window once it has run its length; a window closed late shows
     * zero. */
    private void rollWindow() {
        long now = level.getGameTime();
        // The first call only opens a window; nothing is shown before one has closed.
        if (windowStart == Long.MIN_VALUE) {
            windowStart = now;
            return;
        }
        long elapsed = now - windowStart;
        if (elapsed < THROUGHPUT_WINDOW) return;
        // Closed within two window lengths shows its amount; later, the amount covers more than
        // one window and zero is shown.
        movedLastWindow = elapsed < 2L * THROUGHPUT_WINDOW ? movedInWindow : 0L;
        movedInWindow = 0L;
        // Keeps window starts on the original grid: start 100, now 127 gives elapsed 27 and a new
        // start at 120.
        windowStart = now - elapsed % THROUGHPUT_WINDOW;
    }

    // ------------------------------------------------------------------ routes

    /** Every route starting at {@code origin}, in breadth-first order of distance. */
    public List<FlowRoute> routesFrom(FlowPipeUnit origin) {
        // Cached per origin until onFormed or onTargetsChanged clears the map.
        return routes.computeIfAbsent(origin, this::computeRoutes);
    }

    private List<FlowRoute> computeRoutes(FlowPipeUnit origin) {
        List<FlowRoute> list = new ArrayList<>();
        // First connection of every reached unit, in order to walk a path back.
        Map<FlowPipeUnit, Direction> first = new IdentityHashMap<>();
        Map<FlowPipeUnit, Integer> dist = new IdentityHashMap<>();
        Map<FlowPipeUnit, Long> bottleneck = new IdentityHashMap<>();
        java.util.ArrayDeque<FlowPipeUnit> queue = new java.util.ArrayDeque<>();
        dist.put(origin, 0);
        // The origin's own rate is the first bottleneck.
        bottleneck.put(origin, origin.rate());
        queue.add(origin);
        while (!queue.isEmpty()) {
            FlowPipeUnit u = queue.poll();
            int d = dist.get(u);
            long cap = bottleneck.get(u);
            List<Direction> steps = null;
            for (Direction side : Direction.values()) {
                // The origin's own targets give routes with distance 0 and no steps.
                if (!u.hasTarget(side)) continue;
                // The path is built only for units that have a target, and at most once per unit.
                if (steps == null) steps = buildPath(u, origin, first);
                list.add(new FlowRoute(origin, u, side, steps, d, cap));
            }
            for (Direction side : Direction.values()) {
                PipeUnit n = u.getNeighbour(side);
                // Only neighbours in this same network are followed. The first discovery wins, so
                // distance is the shortest hop count.
                if (n instanceof FlowPipeUnit flow
                        && n.getNetwork() == this && !dist.containsKey(flow)) {
                    dist.put(flow, d + 1);
                    // The lowest rate along the path found: rates 100, 40, 80 give 40.
                    bottleneck.put(flow, Math.min(cap, flow.rate()));
                    // The side of u facing the newly reached unit; buildPath walks back through
                    // its opposite.
                    first.put(flow, side);
                    queue.add(flow);
                }
            }
        }
        return list;
    }

    private static List<Direction> buildPath(FlowPipeUnit target, FlowPipeUnit origin,
                                             Map<FlowPipeUnit, Direction> first) {
        List<Direction> path = new ArrayList<>();
        FlowPipeUnit cur = target;
        while (cur != origin) {
            Direction d = first.get(cur);
            // A broken chain ends the walk early, leaving the path as found so far.
            if (d == null) break;
            path.add(d);
            PipeUnit prev = cur.getNeighbour(d.getOpposite());
            if (!(prev instanceof FlowPipeUnit flow)) break;
            cur = flow;
        }
        Collections.reverse(path);
        // An unmodifiable copy, since routes are cached and shared.
        return List.copyOf(path);
    }

    /**
     * Whether {@code resource} may cross the route: leaving every pipe must allow it, and
     * entering every pipe must allow it too.
     */
    public boolean canPass(FlowRoute route, Object resource) {
        PipeUnit cur = route.origin();
        for (Direction side : route.steps()) {
            PipeAttachment out = cur.getPipe().getAttachment(side);
            // The face being left is asked with true, the face being entered with false.
            if (out != null && !out.allowsFlow(channel, resource, true)) return false;
            cur = cur.getNeighbour(side);
            if (cur == null) return false; // unloaded in the meantime — treat as impassable
            PipeAttachment in = cur.getPipe().getAttachment(side.getOpposite());
            if (in != null && !in.allowsFlow(channel, resource, false)) return false;
        }
        return true;
    }

    /**
     * Whether {@code resource} may travel the route backwards — an attachment of this channel
     * on the destination face checks the way in, and every pipe is crossed the other way round.
     */
    public boolean canPassReverse(FlowRoute route, Object resource) {
        PipeAttachment source = route.target().getPipe().getAttachment(route.face());
        // This destination attachment counts only if it works on this channel; the attachments
        // along the route are checked whatever their channel.
        if (source != null && source.worksOn(channel) && !source.allowsFlow(channel, resource, false)) {
            return false;
        }
        PipeUnit cur = route.origin();
        for (Direction side : route.steps()) {
            PipeAttachment near = cur.getPipe().getAttachment(side);
            // The flags are the reverse of canPass, since each pipe is crossed the other way.
            if (near != null && !near.allowsFlow(channel, resource, false)) return false;
            cur = cur.getNeighbour(side);
            if (cur == null) return false;
            PipeAttachment far = cur.getPipe().getAttachment(side.getOpposite());
            if (far != null && !far.allowsFlow(channel, resource, true)) return false;
        }
        return true;
    }

    /** Whether a face receives deliveries: it is a destination and its attachment, if any,
     * accepts the resource. */
    public boolean acceptsAt(FlowPipeUnit unit, Direction side, Object resource) {
        if (!unit.isDestination(side)) return false;
        PipeAttachment a = unit.getPipe().getAttachment(side);
        return a == null || a.acceptsDelivery(channel, resource);
    }

    /** The viable destinations of a source unit. A route ending at the origin's face
     * {@code except} is left out. */
    public List<FlowRoute> destinationsFrom(FlowPipeUnit origin, @Nullable Direction except, Object resource) {
        List<FlowRoute> out = new ArrayList<>();
        for (FlowRoute route : routesFrom(origin)) {
            // Keeps a source from delivering back into the face it draws from.
            if (except != null && route.endsAt(origin, except)) continue;
            if (!acceptsAt(route.target(), route.face(), resource)) continue;
            if (!canPass(route, resource)) continue;
            out.add(route);
        }
        return out;
    }

    public int nextRoundRobin() {
        // Stays within 0 to 16777215 and never turns negative; after 16777215 it wraps to 0.
        roundRobin = (roundRobin + 1) & 0xFFFFFF;
        return roundRobin;
    }

    // ------------------------------------------------------------------ distribution

    /**
     * Per-route capacities: the route's bottleneck scaled by {@code multiplier}, capped by
     * {@code total} and by what {@code detectorSim} reports for that amount.
     */
    public static long[] capacities(List<FlowRoute> routes, long total, double multiplier,
                                    ToLongBiFunction<FlowRoute, Long> detectorSim) {
        long[] max = new long[routes.size()];
        for (int i = 0; i < max.length; i++) {
            FlowRoute r = routes.get(i);
            // No route gets more than the total on offer.
            long cap = Math.min(total, scale(r.bottleneck(), multiplier));
            // The detector check may lower a route's amount but never raise it; a zero cap skips
            // the check.
            max[i] = cap <= 0L ? 0L : Math.max(0L, Math.min(cap, detectorSim.applyAsLong(r, cap)));
        }
        return max;
    }

    /** Capacities and split in one. */
    public long[] plan(@Nullable PipeAttachment source, List<FlowRoute> routes, long total,
                       DistributionMode mode, int roundRobin, double multiplier,
                       ToLongBiFunction<FlowRoute, Long> detectorSim) {
        long[] max = capacities(routes, total, multiplier, detectorSim);
        List<DeliveryTarget> targets = new ArrayList<>(routes.size());
        boolean any = false;
        for (int i = 0; i < max.length; i++) {
            FlowRoute r = routes.get(i);
            targets.add(new DeliveryTarget(r.target(), r.face(), max[i]));
            any |= max[i] > 0L;
        }
        // When no route can take anything, the split is skipped and every route gets zero.
        return any ? splitByPriority(source, targets, total, mode, roundRobin)
                : new long[routes.size()];
    }

    /** The split over already fixed capacities. */
    public long[] split(List<DeliveryTarget> targets, long total, DistributionMode mode, int roundRobin) {
        boolean any = false;
        for (DeliveryTarget t : targets) any |= t.capacity() > 0L;
        return any ? splitByPriority(null, targets, total, mode, roundRobin)
                : new long[targets.size()];
    }

    /**
     * Reports a transfer to the detectors along the route: the origin pipe is reported from
     * the entry face, every pipe in between between its entry and exit side, and the
     * destination pipe from its entry side to its delivery face.
     */
    public void notifyRoute(FlowRoute route, @Nullable Direction entry, Object resource, long amount) {
        if (!hasDetectors() || amount <= 0L) return;
        PipeUnit cur = route.origin();
        // May be null when the origin has no entry face.
        Direction from = entry;
        for (Direction side : route.steps()) {
            DetectorAttachment.onPass(cur.getPipe(), from, side, channel, resource, amount);
            cur = cur.getNeighbour(side);
            // If a neighbour is gone, the rest of the route, destination included, is not
            // reported.
            if (cur == null) return;
            from = side.getOpposite();
        }
        // With no steps the origin is reported from its entry straight to the delivery face.
        DetectorAttachment.onPass(cur.getPipe(), from, route.face(), channel, resource, amount);
    }

    // ------------------------------------------------------------------ priority

    /** The priority of a destination face. */
    public int priority(PipeUnit unit, Direction face) {
        return PipeAttachment.destinationPriority(unit.getPipe(), face, channel);
    }

    /**
     * Splits through the priority classes, highest first: a class only ever sees what the
     * classes above left over, and each spreads it through {@code mode} on its own.
     */
    private long[] splitByPriority(@Nullable PipeAttachment source, List<DeliveryTarget> targets,
                                   long total, DistributionMode mode, int roundRobin) {
        int n = targets.size();
        int[] pri = new int[n];
        boolean mixed = false;
        for (int i = 0; i < n; i++) {
            DeliveryTarget t = targets.get(i);
            pri[i] = priority(t.unit(), t.face());
            // Compared with the first target; a single class goes straight to one split.
            mixed |= pri[i] != pri[0];
        }
        if (!mixed) {
            return DistributionHelper.split(source, targets, total, mode, roundRobin, level.random);
        }
        long[] out = new long[n];
        long left = total;
        // Iterated from the highest priority down.
        TreeSet<Integer> classes = new TreeSet<>(Comparator.reverseOrder());
        for (int p : pri) classes.add(p);
        for (int p : classes) {
            // Once the total is used up, lower classes get nothing.
            if (left <= 0L) break;
            List<DeliveryTarget> group = new ArrayList<>();
            List<Integer> at = new ArrayList<>();
            boolean any = false;
            for (int i = 0; i < n; i++) {
                if (pri[i] == p) {
                    group.add(targets.get(i));
                    at.add(i);
                    any |= targets.get(i).capacity() > 0L;
                }
            }
            // A class with no capacity is skipped and takes no share.
            if (!any) continue;
            long[] part = DistributionHelper.split(source, group, left, mode, roundRobin, level.random);
            for (int j = 0; j < part.length; j++) {
                out[at.get(j)] += part[j];
                left -= part[j];
            }
        }
        return out;
    }

    public static long scale(long value, double multiplier) {
        // Exactly 1 returns the value unchanged, zero included.
        if (multiplier == 1.0D) return value;
        double scaled = value * multiplier;
        // Saturates at Long.MAX_VALUE. Any other result below 1 is raised to 1, so 3 × 0.1 gives
        // 1.
        return scaled >= (double) Long.MAX_VALUE ? Long.MAX_VALUE : Math.max(1L, Math.round(scaled));
    }

    /** Rotates a copy of a list; the original may come from a cache and must stay untouched. */
    public static <T> List<T> rotate(List<T> list, int round) {
        // Lists under two elements are returned as they are, not copied.
        if (list.size() < 2) return list;
        List<T> copy = new ArrayList<>(list);
        // floorMod keeps a negative round in range; size 3 and round 4 turn [a, b, c] into [b, c,
        // a].
        Collections.rotate(copy, -Math.floorMod(round, copy.size()));
        return copy;
    }
}
