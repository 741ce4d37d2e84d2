// Stand-in for NeoForge 21.1's net.neoforged.neoforge.fluids.capability.IFluidHandlerItem: only the members this mod calls.
package net.neoforged.neoforge.fluids.capability;


public interface IFluidHandlerItem extends IFluidHandler {
}
