// Stand-in for NeoForge 21.1's net.neoforged.neoforge.fluids.FluidUtil: only the members this mod calls.
package net.neoforged.neoforge.fluids;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public final class FluidUtil {
    private FluidUtil() {
    }

    public static Optional<IFluidHandlerItem> getFluidHandler(ItemStack itemStack) {
        return Optional.ofNullable(itemStack.getCapability(Capabilities.FluidHandler.ITEM));
    }

    /** What a simulated full drain of one of the item gives; empty when it holds no fluid. */
    public static Optional<FluidStack> getFluidContained(ItemStack container) {
        if (container.isEmpty()) return Optional.empty();
        return getFluidHandler(container.copyWithCount(1))
                .map(handler -> handler.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE))
                .filter(stack -> !stack.isEmpty());
    }
}
