/*
 * Exposes pipe channels through NeoForge block capabilities. For the item, fluid and energy
 * capabilities, the provider asks the pipe for that channel's exposed object on the queried side
 * and passes it on only if it has the matching handler type, otherwise null, so lookups from
 * neighbours see no capability. Mekanism capabilities are added through a separate class.
 */
package com.belronix.shr00mspipes.init;

import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.compat.mekanism.MekanismCompat;
import com.belronix.shr00mspipes.pipe.TransferChannel;
import com.belronix.shr00mspipes.util.ModCompat;

import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

public final class ModCapabilities {

    private ModCapabilities() {
    }

    public static void register(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.PIPE.get(),
                (PipeBlockEntity pipe, net.minecraft.core.Direction side) -> pipe.getExposedCapability(TransferChannel.ITEM, side)
                        instanceof IItemHandler handler ? handler : null);
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlockEntities.PIPE.get(),
                (PipeBlockEntity pipe, net.minecraft.core.Direction side) -> pipe.getExposedCapability(TransferChannel.FLUID, side)
                        instanceof IFluidHandler handler ? handler : null);
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.PIPE.get(),
                (PipeBlockEntity pipe, net.minecraft.core.Direction side) -> pipe.getExposedCapability(TransferChannel.ENERGY, side)
                        instanceof IEnergyStorage handler ? handler : null);
        // Mekanism capabilities are registered only when ModCompat reports Mekanism as loaded.
        if (ModCompat.mekanismLoaded()) {
            MekanismCompat.registerCapabilities(event);
        }
    }
}
