package com.belronix.shr00mspipes.channel.energy;

import com.belronix.shr00mspipes.attachment.DistributionMode;
import com.belronix.shr00mspipes.attachment.extractor.ExtractorAttachment;
import com.belronix.shr00mspipes.attachment.retriever.RetrieverAttachment;
import com.belronix.shr00mspipes.channel.flow.FlowNetwork;
import com.belronix.shr00mspipes.channel.flow.FlowRoute;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * The energy engine, written against {@link EnergyApi}; the ecosystem it drives is a field, not a branch.
 */
public class EnergyNetwork extends FlowNetwork {

    /**
     * The IEnergyStorage lookups below rely on this engine being FE.
     */
    private final EnergyApi<IEnergyStorage> api = EnergyApi.FE;
    /** Guards against re-entering the network during a transfer. */
    private int depth;

    public EnergyNetwork(ServerLevel level) {
        super(level, TransferChannel.ENERGY);
    }

    /** Offer {@code amount} to the storage at the end of a route; returns what it took. */
    private long receiveAt(FlowRoute route, long amount, boolean simulate) {
        if (amount <= 0) return 0;
        IEnergyStorage target = route.target().getTarget(route.face());
        if (target == null || !api.canReceive(target)) return 0;
        // Never reports more than was offered, even if the handler claims to have taken more.
        return Math.min(amount, api.receive(target, amount, simulate));
    }

    // ----- receiving (machines pushing into the network) -----------------------------------

    /**
     * Offer {@code amount} to the network from an inserting face. Used by the pipe's own exposed capability.
     */
    public long acceptPassive(EnergyPipeUnit origin, Direction from, long amount, boolean simulate) {
        // The check comes before depth++, so an early return leaves nothing to undo.
        if (depth > 0 || amount <= 0) return 0;
        depth++;
        try {
            int hint = (int) Math.min(Integer.MAX_VALUE, amount);
            List<FlowRoute> routes = destinationsFrom(origin, from, hint);
            // The simulated answer sums each route's own capacity, capped at amount. It does not
            // go through plan.
            if (simulate) {
                long placed = 0;
                for (long c : capacities(routes, amount, 1.0, (r, a) -> receiveAt(r, a, true))) placed += c;
                return Math.min(placed, amount);
            }
            // A passive insert has no attachment, so it always uses round robin at scale 1.0.
            long[] alloc = plan(null, routes, amount, DistributionMode.ROUND_ROBIN, nextRoundRobin(), 1.0,
                    (r, a) -> receiveAt(r, a, true));
            long moved = 0;
            for (int i = 0; i < alloc.length; i++) {
                if (alloc[i] <= 0) continue;
                // The real receive may take less than planned. Only what was actually taken is
                // counted and reported.
                long took = receiveAt(routes.get(i), alloc[i], false);
                notifyRoute(routes.get(i), from, hint, took);
                moved += took;
            }
            recordDelivered(moved);
            return moved;
        } finally {
            depth--;
        }
    }

    /** Push mode: pull from the attached source (bounded by the pipe's rate) and distribute to destinations. */
    public void extract(EnergyPipeUnit origin, ExtractorAttachment extractor) {
        if (depth > 0) return;
        Direction from = extractor.getSide();
        IEnergyStorage source = origin.getTarget(from);
        if (source == null || !api.canExtract(source)) return;

        double scale = extractor.amountMultiplier();
        // The scaled pipe rate is capped at the widest single operation the API supports.
        long cap = Math.min(scale(origin.rate(), scale), api.maxTransfer());
        // Simulates first, so nothing is drawn from the source until a plan exists.
        long available = api.extract(source, cap, true);
        if (available <= 0) return;

        depth++;
        try {
            int hint = (int) Math.min(Integer.MAX_VALUE, available);
            List<FlowRoute> routes = destinationsFrom(origin, from, hint);
            long[] alloc = plan(extractor, routes, available, extractor.getDistributionMode(),
                    extractor.getRoundRobin(), scale, (r, a) -> receiveAt(r, a, true));
            long planned = 0;
            for (long a : alloc) planned += a;
            // Returning here still runs the finally, and no energy has been drawn yet.
            if (planned <= 0) return;

            // Draws only the planned total. The source may give less, so remaining tracks what is
            // actually in hand.
            long pulled = api.extract(source, planned, false);
            long remaining = pulled;
            for (int i = 0; i < alloc.length && remaining > 0; i++) {
                if (alloc[i] <= 0) continue;
                // Capped by remaining as well as alloc[i], since the pull may have fallen short of
                // the plan.
                long given = receiveAt(routes.get(i), Math.min(alloc[i], remaining), false);
                recordDelivered(given);
                notifyRoute(routes.get(i), from, hint, given);
                remaining -= given;
            }
            // Whatever the destinations refused goes back to the source it came from.
            if (remaining > 0) api.receive(source, remaining, false); // hand back what nobody would take
            // Advanced after every real pull, even if nothing was delivered.
            extractor.advanceRoundRobin();
        } finally {
            depth--;
        }
    }

    /**
     * Pull mode: bring energy from other storage back toward the retriever's destination, in its order.
     * The destination itself, other retriever faces and the retriever's own storage are not pulled from.
     */
    public void retrieve(EnergyPipeUnit origin, RetrieverAttachment retriever) {
        if (depth > 0) return;
        Direction to = retriever.getSide();
        IEnergyStorage destination = origin.getTarget(to);
        if (destination == null || !api.canReceive(destination)) return;

        double scale = retriever.amountMultiplier();
        long cap = Math.min(scale(origin.rate(), scale), api.maxTransfer());
        long remaining = cap;

        // Sources are collected and filtered before depth is raised. Only simulations and lookups
        // happen here.
        List<FlowRoute> sources = new ArrayList<>();
        for (FlowRoute route : routesFrom(origin)) {
            if (route.endsAt(origin, to)) continue;                                   // the destination itself
            if (RetrieverAttachment.isRetrieverFace(route.target().getPipe(), route.face())) continue;
            if (retriever.isOwnStorage(route.target().getPipe(), route.face(),
                    route.target().getTarget(route.face()), destination)) continue;
            if (!canPassReverse(route, (int) Math.min(Integer.MAX_VALUE, remaining))) continue;
            sources.add(route);
        }
        // The retriever decides the pull order, possibly using the level's random.
        sources = retriever.order(sources, level.random);

        depth++;
        try {
            for (FlowRoute route : sources) {
                if (remaining <= 0) break;
                IEnergyStorage source = route.target().getTarget(route.face());
                if (source == null || !api.canExtract(source)) continue;
                // Each source is limited by the narrower of the remaining budget and the route's
                // scaled bottleneck.
                long want = Math.min(remaining, scale(route.bottleneck(), scale));
                long pulled = api.extract(source, want, true);
                // Both sides are simulated, so the real extraction asks only for what the
                // destination says it will accept.
                long acceptable = Math.min(pulled, api.receive(destination, pulled, true));
                if (acceptable <= 0) continue;

                long got = api.extract(source, acceptable, false);
                long took = Math.min(got, api.receive(destination, got, false)); // truth, not the simulated promise
                // Energy the destination refused in the real call goes back to the source.
                if (got > took) api.receive(source, got - took, false);
                recordDelivered(took);
                notifyRoute(route, to, (int) Math.min(Integer.MAX_VALUE, took), took);
                remaining -= took;
            }
            // Round robin advances only when something actually moved, unlike extract.
            if (remaining < cap) retriever.advanceRoundRobin();
        } finally {
            depth--;
        }
    }

    /** Whether a transfer is already in progress re-entrantly. */
    public boolean isBusy() {
        return depth > 0;
    }

    @Nullable
    static EnergyNetwork of(EnergyPipeUnit unit) {
        // Returns null unless the unit's network is a valid EnergyNetwork. Callers then do
        // nothing.
        return unit.getNetwork() instanceof EnergyNetwork network && network.isValid() ? network : null;
    }

}
