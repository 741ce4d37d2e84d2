/*
 * Adapts NeoForge fluid stacks and fluid handlers to the resource interface the buffered engine
 * works through, as one stateless shared instance. Amounts are carried as longs by the engine but
 * clamped into the int range that fluid stacks and handlers use. Stacks are copied before they
 * reach a handler, and drains that return a different fluid count as nothing drained.
 */
package com.belronix.shr00mspipes.channel.fluid;

import com.belronix.shr00mspipes.attachment.AttachmentFilter;
import com.belronix.shr00mspipes.channel.flow.ResourceOps;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Fluids as a transferable resource.
 */
public final class FluidOps implements ResourceOps<FluidStack, IFluidHandler>
{
	public static final FluidOps INSTANCE = new FluidOps();

	private FluidOps()
	{
	}

	private static IFluidHandler.FluidAction action(boolean simulate)
	{
		return simulate ? IFluidHandler.FluidAction.SIMULATE : IFluidHandler.FluidAction.EXECUTE;
	}

	@Override
	public FluidStack empty()
	{
		return FluidStack.EMPTY;
	}

	@Override
	public boolean isEmpty(FluidStack stack)
	{
		return stack.isEmpty();
	}

	@Override
	public long amount(FluidStack stack)
	{
		return stack.getAmount();
	}

	@Override
	public FluidStack copy(FluidStack stack, long amount)
	{
		if (stack.isEmpty() || amount <= 0)
		{
			return FluidStack.EMPTY;
		}
		// Fluid stacks hold an int, so larger requests are clamped; for example 3,000,000,000
		// becomes 2,147,483,647.
		return stack.copyWithAmount((int) Math.min(Integer.MAX_VALUE, amount));
	}

	@Override
	public boolean same(FluidStack a, FluidStack b)
	{
		return FluidStack.isSameFluidSameComponents(a, b);
	}

	@Override
	public long fill(IFluidHandler handler, FluidStack stack, boolean simulate)
	{
		if (stack.isEmpty())
		{
			return 0;
		}
		// The handler gets a copy, so it cannot alter the caller's stack; a negative result from a
		// handler is raised to zero.
		return Math.max(0, handler.fill(stack.copy(), action(simulate)));
	}

	@Override
	public FluidStack drain(IFluidHandler handler, FluidStack request, boolean simulate)
	{
		if (request.isEmpty())
		{
			return FluidStack.EMPTY;
		}
		FluidStack drained = handler.drain(request.copy(), action(simulate));
		// A drain that yields nothing, or a fluid or components other than those requested, is
		// treated as nothing moved.
		if (drained.isEmpty() || !FluidStack.isSameFluidSameComponents(drained, request))
		{
			return FluidStack.EMPTY; // don't accept a tank that refuses to behave
		}
		return drained;
	}

	@Override
	public int tanks(IFluidHandler handler)
	{
		return handler.getTanks();
	}

	@Override
	public FluidStack inTank(IFluidHandler handler, int tank)
	{
		return handler.getFluidInTank(tank);
	}

	@Override
	public Component displayName(FluidStack stack)
	{
		return stack.getHoverName();
	}

	@Override
	public boolean filterMatches(AttachmentFilter filter, FluidStack stack)
	{
		return filter.matches(stack);
	}

	@Override
	public long minimumUnit()
	{
		// One bucket, 1000 units.
		return 1000L;
	}

	@Override
	public long maxTransfer()
	{
		return Integer.MAX_VALUE;
	}

	@Override
	public CompoundTag saveKind(FluidStack stack, HolderLookup.Provider registries)
	{
		// Only the kind is stored: the amount is forced to 1 so the tag records fluid and
		// components, not a quantity, and a non-compound result falls back to an empty tag.
		Tag tag = stack.copyWithAmount(1).save(registries);
		return tag instanceof CompoundTag compound ? compound : new CompoundTag();
	}

	@Override
	public FluidStack loadKind(CompoundTag tag, HolderLookup.Provider registries)
	{
		// An empty tag, such as the fallback from saveKind, loads as the empty stack without
		// parsing.
		if (tag.isEmpty())
		{
			return FluidStack.EMPTY;
		}
		return FluidStack.parseOptional(registries, tag);
	}
}
