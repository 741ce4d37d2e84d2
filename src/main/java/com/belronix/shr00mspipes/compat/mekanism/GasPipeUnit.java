/*
 * The per-pipe unit for flowing Mekanism gas. It plugs GasOps, GasNetwork, Mekanism's chemical
 * block capability and the configured rate and buffer into BufferedPipeUnit. Retrieval is
 * delegated to the network. The vacuum scans its range box for chemical sources, caches up to
 * MAX_VACUUM_SOURCES positions per face, and each tick pulls from them until the budget is used.
 * ExposedHandler shows the pipe's buffer to neighbours, who can insert into it but not extract.
 * createView supplies the chemical's icon and tint for drawing the contents.
 */
package com.belronix.shr00mspipes.compat.mekanism;

import com.belronix.shr00mspipes.attachment.retriever.RetrieverAttachment;
import com.belronix.shr00mspipes.attachment.vacuum.VacuumAttachment;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.channel.flow.BufferedNetwork;
import com.belronix.shr00mspipes.channel.flow.BufferedPipeUnit;
import com.belronix.shr00mspipes.channel.flow.ContentsView;
import com.belronix.shr00mspipes.channel.flow.ResourceOps;
import com.belronix.shr00mspipes.config.ServerConfig;
import com.belronix.shr00mspipes.grid.PipeNetwork;
import com.belronix.shr00mspipes.grid.PipeUnit;
import com.belronix.shr00mspipes.pipe.PipeVariant;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mekanism.api.Action;
import mekanism.api.chemical.Chemical;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.chemical.IChemicalHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jetbrains.annotations.Nullable;

/** Flowing gas (Mekanism). Reads and writes Mekanism's {@link IChemicalHandler} block capability. */
public class GasPipeUnit extends BufferedPipeUnit<ChemicalStack, IChemicalHandler> {

    /**
     * Caps the cached source list; only the sources nearest the vacuum's front are kept.
     */
    private static final int MAX_VACUUM_SOURCES = 16;
    /** Cached chemical source blocks per vacuum face - see {@link #vacuum}. */
    @SuppressWarnings("unchecked")
    private final List<BlockPos>[] vacuumSources = new List[6];

    public GasPipeUnit(PipeBlockEntity pipe) {
        super(pipe, TransferChannel.GAS);
    }

    @Override
    public BlockCapability<?, Direction> targetCapability() {
        return MekanismCompat.CHEMICAL_BLOCK;
    }

    @Override
    public PipeNetwork createNetwork(ServerLevel level) {
        return new GasNetwork(level);
    }

    @Override
    protected ResourceOps<ChemicalStack, IChemicalHandler> ops() {
        return GasOps.INSTANCE;
    }

    @Override
    public long rate() {
        PipeVariant variant = pipe.getVariant();
        // Both rate and buffer come from server config keyed by the variant's tier and type.
        return ServerConfig.gasRate(variant.tier(), variant.type());
    }

    @Override
    public long bufferCapacity() {
        PipeVariant variant = pipe.getVariant();
        return ServerConfig.gasBuffer(variant.tier(), variant.type());
    }

    @Override
    public void retrieve(RetrieverAttachment retriever) {
        BufferedNetwork<ChemicalStack, IChemicalHandler> network = bufferedNetwork();
        if (network != null) network.retrieve(this, retriever);
    }

    /**
     * Pulls chemicals from source blocks in the vacuum's range into the network. Sources are
     * rescanned when the scan cooldown is up or nothing is cached for this face yet; other
     * ticks reuse the cached source positions.
     */
    @Override
    public void vacuum(VacuumAttachment vacuum) {
        BufferedNetwork<ChemicalStack, IChemicalHandler> network = bufferedNetwork();
        // Vacuuming only runs on the server while the pipe belongs to a buffered network.
        if (network == null || !(pipe.getLevel() instanceof ServerLevel level)) return;
        int face = vacuum.getSide().ordinal();
        // tryCooldown is evaluated every tick, before the null check, so the cooldown keeps
        // advancing even when the first scan is forced by an empty cache.
        if (vacuum.tryCooldown(TransferChannel.GAS, vacuum.scanInterval())
            || vacuumSources[face] == null) {
            vacuumSources[face] = scanSources(level, network, vacuum);
        }
        // Each intake subtracts what it moved. If the first source takes 600 of a 1000 budget, the
        // next one is offered at most 400.
        long budget = BufferedNetwork.scale(rate(), vacuum.amountMultiplier());
        for (BlockPos source : vacuumSources[face]) {
            if (budget <= 0) break;
            // Cached positions may have unloaded since the scan; they are skipped without loading
            // them.
            if (!level.isLoaded(source)) continue;
            IChemicalHandler handler = handlerAt(level, source);
            // A source may have lost its handler since it was cached.
            if (handler == null) continue;
            budget -= network.intake(handler, budget, vacuum, this, vacuum.amountMultiplier());
        }
    }

    private List<BlockPos> scanSources(ServerLevel level, BufferedNetwork<ChemicalStack, IChemicalHandler> network,
                                        VacuumAttachment vacuum) {
        AABB range = vacuum.getRangeBox();
        // Blocks this network delivers to are skipped, so the vacuum never pulls from its own
        // destinations.
        Set<BlockPos> own = new HashSet<>();
        // Invalid members are skipped. The faces where the others deliver mark the neighbouring
        // blocks as the network's own.
        for (PipeUnit member : network.getMembers()) {
            if (!member.isValid()) continue;
            for (Direction side : Direction.values()) {
                if (member.isDestination(side)) {
                    own.add(member.getPos().relative(side));
                }
            }
        }
        List<BlockPos> found = new ArrayList<>();
        // Only block entities of loaded chunks overlapping the box are probed for a capability.
        int minCX = SectionPos.blockToSectionCoord(Mth.floor(range.minX));
        // The small offset keeps a box edge that sits exactly on a chunk border out of the next
        // chunk. A maxX of 32.0 floors to block 31, which is chunk 1, not chunk 2.
        int maxCX = SectionPos.blockToSectionCoord(Mth.floor(range.maxX - 1.0E-4D));
        int minCZ = SectionPos.blockToSectionCoord(Mth.floor(range.minZ));
        int maxCZ = SectionPos.blockToSectionCoord(Mth.floor(range.maxZ - 1.0E-4D));
        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                // hasChunk keeps the scan from loading new chunks.
                if (!level.hasChunk(cx, cz)) continue;
                LevelChunk chunk = level.getChunk(cx, cz);
                for (BlockPos pos : chunk.getBlockEntitiesPos()) {
                    // A block counts as in range when its centre lies inside the box.
                    if (!range.contains(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D)) continue;
                    if (own.contains(pos)) continue;
                    // Pipe blocks are never sources.
                    if (chunk.getBlockEntity(pos) instanceof PipeBlockEntity) continue;
                    if (handlerAt(level, pos) != null) {
                        found.add(pos.immutable());
                    }
                }
            }
        }
        BlockPos front = vacuum.getFrontPos();
        // Sorting by squared distance to the front means any cut drops the farthest sources.
        found.sort(Comparator.comparingDouble(pos -> pos.distSqr(front)));
        // The sublist is copied so the cached list does not keep the full scan alive behind it.
        return found.size() > MAX_VACUUM_SOURCES
            ? new ArrayList<>(found.subList(0, MAX_VACUUM_SOURCES)) : found;
    }

    /**
     * The first handler (unsided, then each side) that has something to extract; otherwise the
     * first handler with any tanks, or null.
     */
    @Nullable
    private static IChemicalHandler handlerAt(ServerLevel level, BlockPos pos) {
        IChemicalHandler fallback = null;
        // Side -1 asks for the unsided capability. Sides 0 to 5 map through from3DDataValue.
        for (int side = -1; side < 6; side++) {
            IChemicalHandler handler = level.getCapability(MekanismCompat.CHEMICAL_BLOCK, pos,
                side < 0 ? null : Direction.from3DDataValue(side));
            if (handler == null || handler.getChemicalTanks() <= 0) continue;
            boolean hasContent = false;
            for (int tank = 0; tank < handler.getChemicalTanks(); tank++) {
                // Simulating a 1-unit extract per tank detects content without moving anything.
                if (!handler.extractChemical(tank, 1, Action.SIMULATE).isEmpty()) {
                    hasContent = true;
                    break;
                }
            }
            // A handler with content wins at once. Otherwise the first handler that has tanks is
            // kept as the fallback.
            if (hasContent) return handler;
            if (fallback == null) fallback = handler;
        }
        return fallback;
    }

    @Override
    protected Object createExposedHandler(Direction side) {
        return new ExposedHandler(side);
    }

    /** Exposes the pipe's buffer to neighbours; extracting from it is not supported. */
    private final class ExposedHandler implements IChemicalHandler {

        private final Direction side;

        private ExposedHandler(Direction side) {
            this.side = side;
        }

        @Override
        public int getChemicalTanks() {
            // At least one tank is reported even when the buffer is empty, so neighbours still
            // find somewhere to insert.
            return Math.max(1, visibleContents().size());
        }

        @Override
        public ChemicalStack getChemicalInTank(int tank) {
            List<BufferedNetwork.Entry<ChemicalStack>> stored = visibleContents();
            // A tank index outside the visible contents reads as EMPTY.
            if (tank < 0 || tank >= stored.size()) return ChemicalStack.EMPTY;
            BufferedNetwork.Entry<ChemicalStack> entry = stored.get(tank);
            // Returns a fresh stack at the entry's amount, so callers never get the buffer's own
            // entry.
            return GasOps.INSTANCE.copy(entry.kind, entry.amount);
        }

        @Override
        public void setChemicalInTank(int tank, ChemicalStack stack) {
            // Not supported.
        }

        @Override
        public long getChemicalTankCapacity(int tank) {
            // Every tank index reports the same visible capacity.
            return visibleCapacity();
        }

        @Override
        public boolean isValid(int tank, ChemicalStack stack) {
            return canAccept(stack);
        }

        @Override
        public ChemicalStack insertChemical(int tank, ChemicalStack stack, Action action) {
            if (stack.isEmpty()) return ChemicalStack.EMPTY;
            // Every insert goes through acceptFromOutside with this face's side and Mekanism's
            // simulate flag. Offering 500 with 300 accepted returns a remainder of 200.
            long moved = acceptFromOutside(side, stack, action.simulate());
            return moved >= stack.getAmount() ? ChemicalStack.EMPTY
                : stack.copyWithAmount(stack.getAmount() - moved);
        }

        @Override
        public ChemicalStack extractChemical(int tank, long amount, Action action) {
            // Extraction always returns EMPTY, so neighbours can only push into the pipe.
            return ChemicalStack.EMPTY;
        }
    }

    @Override
    @Nullable
    protected ContentsView createView(ChemicalStack kind, float fill) {
        Chemical chemical = kind.getChemical();
        // The view takes its icon and tint from the chemical and shows the given fill fraction.
        return new ContentsView(null, chemical.getIcon(), chemical.getTint(), fill, true);
    }
}
