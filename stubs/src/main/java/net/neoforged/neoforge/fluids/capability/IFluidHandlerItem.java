// Stand-in for NeoForge 21.1's net.neoforged.neoforge.fluids.capability.IFluidHandlerItem: only the members this mod calls.
package net.neoforged.neoforge.fluids.capability;

import net.minecraft.world.item.ItemStack;

public interface IFluidHandlerItem extends IFluidHandler {
    /** The container item after the fills and drains done so far. */
    ItemStack getContainer();
}
