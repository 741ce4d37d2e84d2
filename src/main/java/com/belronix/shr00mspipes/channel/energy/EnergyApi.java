package com.belronix.shr00mspipes.channel.energy;

import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * The API-specific half of the energy engine: the handful of operations that differ between energy
 * ecosystems. {@link EnergyNetwork} is written in terms of this.
 *
 * <p>The operations carry a {@code long} amount to match the network's budgets and rates.
 * {@link #maxTransfer()} reports the widest single operation an API can actually perform, and the send
 * path clamps offers to it.</p>
 */
public interface EnergyApi<H> {

    /** Offer {@code amount} to the handler; returns what it actually took. */
    long receive(H handler, long amount, boolean simulate);

    /** Ask the handler for {@code amount}; returns what it actually gave. */
    long extract(H handler, long amount, boolean simulate);

    boolean canReceive(H handler);

    boolean canExtract(H handler);

    /**
     * The widest single receive/extract this API can perform, in the network's units.
     */
    long maxTransfer();

    // ==================================================================================

    /**
     * NeoForge's {@link IEnergyStorage}. Amounts are {@code int}-based, so {@link #maxTransfer()}
     * is the {@code int} ceiling and the {@code long} amounts are clamped to it.
     */
    EnergyApi<IEnergyStorage> FE = new EnergyApi<>() {
        @Override
        public long receive(IEnergyStorage handler, long amount, boolean simulate) {
            // Zero or negative amounts return 0 without calling the handler.
            if (amount <= 0) return 0;
            // Narrows to int, e.g. an offer of 3,000,000,000 becomes 2,147,483,647. Negative
            // replies from the handler are floored at 0.
            return Math.max(0, handler.receiveEnergy((int) Math.min(Integer.MAX_VALUE, amount), simulate));
        }

        @Override
        public long extract(IEnergyStorage handler, long amount, boolean simulate) {
            if (amount <= 0) return 0;
            // Same int clamp and zero floor as receive.
            return Math.max(0, handler.extractEnergy((int) Math.min(Integer.MAX_VALUE, amount), simulate));
        }

        @Override
        public boolean canReceive(IEnergyStorage handler) {
            return handler.canReceive();
        }

        @Override
        public boolean canExtract(IEnergyStorage handler) {
            return handler.canExtract();
        }

        @Override
        public long maxTransfer() {
            // Callers clamp long amounts to this value before offering them.
            return Integer.MAX_VALUE;
        }
    };
}
