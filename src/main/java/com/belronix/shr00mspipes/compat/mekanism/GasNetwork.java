/*
 * A gas grid built from BufferedNetwork on the GAS channel, with chemical operations delegated to
 * the shared GasOps.
 */
package com.belronix.shr00mspipes.compat.mekanism;

import com.belronix.shr00mspipes.channel.flow.BufferedNetwork;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import mekanism.api.chemical.ChemicalStack;
import mekanism.api.chemical.IChemicalHandler;

import net.minecraft.server.level.ServerLevel;

/** One flowing-gas grid (Mekanism). */
public class GasNetwork extends BufferedNetwork<ChemicalStack, IChemicalHandler> {
    public GasNetwork(ServerLevel level) {
        super(level, TransferChannel.GAS, GasOps.INSTANCE);
    }
}
