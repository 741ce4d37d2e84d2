/*
 * Keeps one manager per server level, created lazily by get or queue and removed when the level
 * unloads. Units report changes through markDirty and hand deferred work to queue. After each
 * level tick, tick first rebuilds the networks around dirty units, then runs the queued jobs by
 * priority, then ticks every network that is still valid. Rebuilding dissolves each network that
 * holds a dirty unit and flood-fills new networks from the freed units, so queued jobs always see
 * networks already reformed in the same tick.
 */
package com.belronix.shr00mspipes.grid;

import com.belronix.shr00mspipes.Shr00msPipes;
import com.belronix.shr00mspipes.config.ServerConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Per-level authority over pipe networks. Each level tick rebuilds the
 * networks of dirty units, drains queued work and ticks networks.
 */
public final class NetworkManager {

    /**
     * Managers are keyed weakly by level, so this map alone does not keep an unloaded level alive;
     * onLevelUnload also removes the entry explicitly.
     */
    private static final Map<ServerLevel, NetworkManager> MANAGERS = new WeakHashMap<>();

    public static final class Events {
        private Events() {
        }

        @SubscribeEvent
        public static void onLevelTick(LevelTickEvent.Post event) {
            if (event.getLevel() instanceof ServerLevel level) {
                // A plain lookup rather than get, so ticking never creates a manager; a level
                // without pipe activity costs nothing here.
                NetworkManager manager = MANAGERS.get(level);
                if (manager != null) {
                    manager.tick();
                }
            }
        }

        @SubscribeEvent
        public static void onLevelUnload(LevelEvent.Unload event) {
            if (event.getLevel() instanceof ServerLevel level) {
                NetworkManager manager = MANAGERS.remove(level);
                if (manager != null) {
                    // Each network is dissolved so its member units drop their network reference
                    // before the set is emptied.
                    for (PipeNetwork network : new ArrayList<>(manager.networks)) {
                        network.dissolve();
                    }
                    manager.networks.clear();
                }
            }
        }
    }

    /**
     * One deferred job; when it runs, its unit must still belong to a valid network, and owner is
     * stored but not read here.
     */
    private record Queued(PipeUnit unit, Object owner, int priority, Runnable action) {
    }

    private final ServerLevel level;
    /**
     * Identity-based sets, so a unit marked dirty several times in one tick is rebuilt once.
     */
    private final Set<PipeNetwork> networks = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<PipeUnit> dirty = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<Queued> queued = new ArrayList<>();

    private NetworkManager(ServerLevel level) {
        this.level = level;
    }

    public static NetworkManager get(ServerLevel level) {
        return MANAGERS.computeIfAbsent(level, NetworkManager::new);
    }

    public void markDirty(PipeUnit unit) {
        dirty.add(unit);
    }

    public int networkCount() {
        return networks.size();
    }

    /**
     * Queues on-demand work for the unit's network. Highest priority is run
     * first; ties run in request order.
     */
    public static void queue(PipeUnit unit, Object owner, int priority, Runnable action) {
        // Units with no level or on a client level are ignored, so their job is silently dropped.
        if (unit.getPipe().getLevel() instanceof ServerLevel level) {
            get(level).queued.add(new Queued(unit, owner, priority, action));
        }
    }

    private void runQueued() {
        if (queued.isEmpty()) {
            return;
        }
        // The batch is snapshotted and cleared first, so jobs queued by a running action wait for
        // the next tick instead of joining this loop.
        List<Queued> batch = new ArrayList<>(queued);
        queued.clear();
        // Example: requests A(priority 1), B(5) and C(1) run as B, A, C.
        batch.sort((a, b) -> Integer.compare(b.priority(), a.priority())); // stable sort keeps FIFO ties
        for (Queued job : batch) {
            if (job.unit().isValid() && job.unit().getNetwork() != null
                    && job.unit().getNetwork().isValid()) { // jobs of dissolved networks are skipped
                job.action().run();
            }
        }
    }

    /**
     * Reform must come before queued jobs and network ticks, so both see membership that matches
     * the current pipe layout.
     */
    private void tick() {
        if (!dirty.isEmpty()) {
            reform();
        }
        runQueued();
        for (PipeNetwork network : new ArrayList<>(networks)) {
            if (network.isValid()) {
                network.tick();
            }
        }
    }

    /**
     * Example: five pipes in a row with the middle one removed; the middle unit is dirty, all five
     * old members become affected, and forming from the first unit reaches only the second, then
     * the fourth seeds a second network of two.
     */
    private void reform() {
        Set<PipeUnit> affected = new LinkedHashSet<>();
        List<PipeUnit> dirtyBatch = new ArrayList<>(dirty);
        // Cleared before processing, so units marked dirty during forming are handled on a later
        // tick.
        dirty.clear();
        for (PipeUnit unit : dirtyBatch) {
            PipeNetwork old = unit.getNetwork();
            if (old != null) {
                // The old network's member list stays intact after dissolve, so its units can
                // still be reconsidered after it loses validity.
                affected.addAll(old.getMembers());
                dissolve(old);
            }
            affected.add(unit);
        }
        pending.addAll(affected);
        while (!pending.isEmpty()) {
            PipeUnit unit = pending.poll();
            // Skips units already taken by an earlier form in this loop, removed pipes, and pipes
            // now in another level.
            if (unit.getNetwork() == null && unit.isValid() && unit.getPipe().getLevel() == level) {
                form(unit);
            }
        }
    }

    private void dissolve(PipeNetwork network) {
        network.dissolve();
        networks.remove(network);
    }

    /**
     * Shared by reform and form: form appends members of networks it absorbs, so reform's loop
     * reconsiders those units.
     */
    private final ArrayDeque<PipeUnit> pending = new ArrayDeque<>();

    private void form(PipeUnit seed) {
        PipeNetwork network = seed.createNetwork(level);
        ArrayDeque<PipeUnit> queue = new ArrayDeque<>();
        seed.refreshNeighbours();
        network.addMember(seed);
        queue.add(seed);
        while (!queue.isEmpty()) {
            PipeUnit unit = queue.poll();
            for (Direction direction : Direction.values()) {
                PipeUnit neighbour = unit.getNeighbour(direction);
                if (neighbour == null || neighbour.getNetwork() == network) {
                    continue;
                }
                // The neighbour is refreshed before the back-link check, so a link counts only
                // when both pipes agree to connect.
                neighbour.refreshNeighbours();
                if (neighbour.getNeighbour(direction.getOpposite()) != unit) {
                    continue; // one-sided connection
                }
                PipeNetwork other = neighbour.getNetwork();
                // A neighbour already owned by another network, such as one formed earlier in this
                // reform, is taken over; that network is dissolved and its members are requeued.
                if (other != null) {
                    pending.addAll(other.getMembers());
                    dissolve(other);
                }
                network.addMember(neighbour);
                queue.add(neighbour);
            }
        }
        int maxSize = ServerConfig.maxNetworkSize();
        // The size limit only logs a warning and the network is still formed; a value of zero or
        // less disables the check.
        if (maxSize > 0 && network.size() > maxSize) {
            Shr00msPipes.LOG.warn(
                    "Pipe network at {} has {} pipes (configured max {})",
                    seed.getPos(), network.size(), maxSize);
        }
        // Registered before onFormed, so the network is counted and ticked from then on.
        networks.add(network);
        network.onFormed();
    }
}
