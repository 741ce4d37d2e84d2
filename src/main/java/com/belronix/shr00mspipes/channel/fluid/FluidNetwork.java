/*
 * Binds the generic buffered network engine to fluids by handing it the fluid transfer channel and
 * the shared fluid resource operations.
 */
package com.belronix.shr00mspipes.channel.fluid;

import com.belronix.shr00mspipes.channel.flow.BufferedNetwork;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/** All fluid pipes connected into one logical fluid system. */
public class FluidNetwork extends BufferedNetwork<FluidStack, IFluidHandler>
{
	public FluidNetwork(ServerLevel level)
	{
		super(level, TransferChannel.FLUID, FluidOps.INSTANCE);
	}
}
