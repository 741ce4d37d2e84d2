package com.belronix.shr00mspipes.channel.energy;

import com.belronix.shr00mspipes.attachment.extractor.ExtractorAttachment;
import com.belronix.shr00mspipes.attachment.retriever.RetrieverAttachment;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.channel.flow.FlowNetwork;
import com.belronix.shr00mspipes.channel.flow.FlowPipeUnit;
import com.belronix.shr00mspipes.config.ServerConfig;
import com.belronix.shr00mspipes.grid.PipeNetwork;
import com.belronix.shr00mspipes.pipe.PipeVariant;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * An energy pipe's brain: it finds the {@link IEnergyStorage} on whatever blocks its faces present and
 * names the engine that drives it. The network-side receive/extract/retrieve is {@link EnergyNetwork},
 * written against {@link EnergyApi}.
 */
public class EnergyPipeUnit extends FlowPipeUnit {

    /** The storage this pipe shows each face, created on first use. */
    private final IEnergyStorage[] exposed = new IEnergyStorage[6];

    public EnergyPipeUnit(PipeBlockEntity pipe) {
        super(pipe, TransferChannel.ENERGY);
    }

    @Override
    public BlockCapability<?, Direction> targetCapability() {
        return Capabilities.EnergyStorage.BLOCK;
    }

    @Override
    public PipeNetwork createNetwork(ServerLevel level) {
        return new EnergyNetwork(level);
    }

    @Override
    public long rate() {
        PipeVariant variant = pipe.getVariant();
        return ServerConfig.energyRate(variant.tier(), variant.type());
    }

    @Override
    public void writeSummary(CompoundTag tag, HolderLookup.Provider registries) {
        super.writeSummary(tag, registries);
        FlowNetwork network = flowNetwork();
        // Reports 0 flow while the pipe has no flow network.
        tag.putLong("flow", network == null ? 0 : network.throughputPerTick());
        tag.putLong("rate", rate());
    }

    @Override
    public void extract(ExtractorAttachment extractor) {
        EnergyNetwork network = EnergyNetwork.of(this);
        if (network != null) network.extract(this, extractor);
    }

    @Override
    public void retrieve(RetrieverAttachment retriever) {
        EnergyNetwork network = EnergyNetwork.of(this);
        if (network != null) network.retrieve(this, retriever);
    }

    // ----- exposed storage -----------------------------------------------------------------

    @Override
    @Nullable
    public Object getExposedCapability(@Nullable Direction side) {
        // exposesOn must reject a null side, because side.ordinal() is used next.
        if (!exposesOn(side)) return null;
        IEnergyStorage storage = exposed[side.ordinal()];
        // Created once per face and then reused, so each face always hands out the same storage
        // object.
        if (storage == null) storage = exposed[side.ordinal()] = new ExposedStorage(side);
        return storage;
    }

    /**
     * The pipe's network as a face of itself: it accepts energy and sends it on through the network, holds
     * none, and offers none for extraction. What a face accepts is capped by that face's budget.
     */
    private final class ExposedStorage implements IEnergyStorage {
        private final Direction side;

        private ExposedStorage(Direction side) {
            this.side = side;
        }

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            EnergyNetwork network = EnergyNetwork.of(EnergyPipeUnit.this);
            if (network == null || maxReceive <= 0) return 0;
            // The face budget caps the offer. For example, 5000 offered against a 2000 budget
            // passes on 2000.
            long amount = Math.min(maxReceive, faceBudget(side));
            if (amount <= 0) return 0;
            long sent = network.acceptPassive(EnergyPipeUnit.this, side, amount, simulate);
            // The budget is charged only on real transfers, and only by what the network actually
            // sent.
            if (!simulate && sent > 0) useFaceBudget(side, sent);
            return (int) sent;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            return 0;
        }

        /**
         * Whether the network can take energy right now: false while a transfer is already running.
         */
        @Override
        public boolean canReceive() {
            EnergyNetwork network = EnergyNetwork.of(EnergyPipeUnit.this);
            // Mirrors acceptPassive's depth check, so callers see false during a transfer instead
            // of a receive that yields 0.
            return network != null && !network.isBusy();
        }

        @Override public boolean canExtract() { return false; }

        @Override public int getEnergyStored() { return 0; }

        // A duct holds nothing; its per-tick rate is reported as the capacity.
        @Override public int getMaxEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, rate()); }
    }
}
