// Stand-in for NeoForge 21.1's net.neoforged.neoforge.energy.IEnergyStorage: only the members this mod calls.
package net.neoforged.neoforge.energy;

public interface IEnergyStorage {
    /** Returns the amount accepted. */
    int receiveEnergy(int toReceive, boolean simulate);

    /** Returns the amount given. */
    int extractEnergy(int toExtract, boolean simulate);

    int getEnergyStored();

    int getMaxEnergyStored();

    boolean canExtract();

    boolean canReceive();
}
