/*
 * Gives a fluid pipe its part in the buffered fluid network: the fluid handler capability it looks
 * up on neighbours, rate and buffer size per pipe variant from server config, and a factory for
 * its network. A vacuum attachment pulls the closest fluid source block in range into the network,
 * checking first that a whole bucket fits. Neighbours see a handler that lists the pipe's visible
 * contents and passes fills to acceptFromOutside for its side, but refuses every drain.
 */
package com.belronix.shr00mspipes.channel.fluid;

import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.attachment.retriever.RetrieverAttachment;
import com.belronix.shr00mspipes.attachment.vacuum.VacuumAttachment;
import com.belronix.shr00mspipes.block.PipeBlock;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.channel.flow.BufferedNetwork;
import com.belronix.shr00mspipes.channel.flow.BufferedPipeUnit;
import com.belronix.shr00mspipes.channel.flow.ContentsView;
import com.belronix.shr00mspipes.channel.flow.ResourceOps;
import com.belronix.shr00mspipes.config.ServerConfig;
import com.belronix.shr00mspipes.grid.PipeNetwork;
import com.belronix.shr00mspipes.pipe.PipeVariant;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

/**
 * One pipe's contribution to the fluid system.
 *
 * <p>It is also responsible for:</p>
 * <ul>
 *   <li>Presenting itself to the outside world as a handler when connected (IFluidHandler)</li>
 * </ul>
 */
public class FluidPipeUnit extends BufferedPipeUnit<FluidStack, IFluidHandler>
{
	public FluidPipeUnit(PipeBlockEntity pipe)
	{
		super(pipe, TransferChannel.FLUID);
	}

	@Override
	public BlockCapability<?, Direction> targetCapability()
	{
		return Capabilities.FluidHandler.BLOCK;
	}

	@Override
	public PipeNetwork createNetwork(ServerLevel level)
	{
		return new FluidNetwork(level);
	}

	@Override
	protected ResourceOps<FluidStack, IFluidHandler> ops()
	{
		return FluidOps.INSTANCE;
	}

	@Override
	public long rate()
	{
		PipeVariant variant = pipe.getVariant();
		// Rate and buffer size are read from server config on every call, keyed by the variant's
		// tier and type.
		return ServerConfig.fluidRate(variant.tier(), variant.type());
	}

	@Override
	public long bufferCapacity()
	{
		PipeVariant variant = pipe.getVariant();
		return ServerConfig.fluidBuffer(variant.tier(), variant.type());
	}

	@Override
	public void retrieve(RetrieverAttachment retriever)
	{
		// With no buffered network the retriever request is dropped.
		BufferedNetwork<FluidStack, IFluidHandler> network = bufferedNetwork();
		if (network != null)
		{
			network.retrieve(this, retriever);
		}
	}

	@Override
	public void vacuum(VacuumAttachment vacuum)
	{
		BufferedNetwork<FluidStack, IFluidHandler> network = bufferedNetwork();
		// The cooldown is only consumed once the pipe has a network and sits in a server level,
		// because the conditions short-circuit in that order.
		if (!(network != null && pipe.getLevel() instanceof ServerLevel level && vacuum.tryCooldown(TransferChannel.FLUID, vacuum.scanInterval())))
		{
			return;
		}

		this.pickUpSource(level, network, vacuum, vacuum.getFrontPos(), vacuum.getRange());
	}

	private void pickUpSource(ServerLevel level, BufferedNetwork<FluidStack, IFluidHandler> network, PipeAttachment holder, BlockPos centre, int range)
	{
		// Finds the closest loaded liquid source within range, horizontally and vertically, that
		// is not a pipe, passes the holder's filter, and for which a simulated insert of 1000
		// units is fully accepted.
		Optional<BlockPos> found = BlockPos.findClosestMatch(centre, range, range, candidate ->
		{
			if (!level.isLoaded(candidate))
			{
				return false;
			}

			BlockState candidateState = level.getBlockState(candidate);
			if (!(candidateState.getBlock() instanceof LiquidBlock) || candidateState.getBlock() instanceof PipeBlock)
			{
				return false;
			}

			FluidState fluid = candidateState.getFluidState();
			if (!fluid.isSource())
			{
				return false;
			}

			// Make sure there is room for a whole bucket before we touch the world.
			FluidStack stack = new FluidStack(fluid.getType(), 1000);
			return holder.getFilter().matches(stack) && network.insert(stack, 1000, true) == 1000;
		});
		if (found.isEmpty())
		{
			return;
		}

		BlockPos pos = found.get();
		BlockState state = level.getBlockState(pos);
		FluidStack stack = new FluidStack(state.getFluidState().getType(), 1000);

		// Rechecked after the search so the pattern gives the LiquidBlock needed for pickupBlock.
		if (!(state.getBlock() instanceof LiquidBlock liquid))
		{
			return;
		}

		// This removes the source from the world, with no player; an empty returned bucket means
		// nothing was picked up, so nothing is inserted.
		ItemStack bucket = liquid.pickupBlock(null, level, pos, state);
		if (bucket.isEmpty())
		{
			return;
		}

		// A vacuum mounted on a side first tries to hand the bucket straight to a destination;
		// other holders skip this. Whatever direct delivery did not take goes into the network
		// buffer with this pipe as source, e.g. direct 400 leaves 600 inserted.
		long direct = holder instanceof VacuumAttachment vacuum && vacuum.getSide() != null
			? network.deliverDirect(this, vacuum.getSide(), vacuum, stack, 1.0)
			: 0L;
		if (direct < 1000)
		{
			network.insert(stack, 1000 - direct, false, this, 1.0);
		}
	}

	/**
	 * The handler shown to neighbours: it presents this pipe's visible contents and accepts fills, but refuses external drains.
	 */
	@Override
	protected Object createExposedHandler(Direction side)
	{
		return new ExposedHandler(side);
	}

	private final class ExposedHandler implements IFluidHandler
	{
		private final Direction side;

		private ExposedHandler(Direction side)
		{
			this.side = side;
		}

		@Override
		public int getTanks()
		{
			// At least one tank is reported so an empty pipe still presents itself as a fluid
			// container.
			return Math.max(1, visibleContents().size());
		}

		@Override
		public FluidStack getFluidInTank(int tank)
		{
			List<BufferedNetwork.Entry<FluidStack>> contents = visibleContents();
			// Out-of-range indices, which is every index when the pipe holds nothing, give the
			// empty stack.
			if (tank < 0 || tank >= contents.size())
			{
				return FluidStack.EMPTY;
			}
			// In case modders attempt to modify returned data
			BufferedNetwork.Entry<FluidStack> entry = contents.get(tank);
			return ops().copy(entry.kind, entry.amount);
		}

		@Override
		public int getTankCapacity(int tank)
		{
			// Every tank index reports the same visible capacity, clamped to int.
			return (int) Math.min(Integer.MAX_VALUE, visibleCapacity());
		}

		@Override
		public boolean isFluidValid(int tank, FluidStack stack)
		{
			return canAccept(stack);
		}

		@Override
		public int fill(FluidStack resource, FluidAction action)
		{
			// Fills go through acceptFromOutside with the side this handler was created for; the
			// long result is clamped to int.
			return (int) Math.min(Integer.MAX_VALUE, acceptFromOutside(this.side, resource, action.simulate()));
		}

		@Override
		public FluidStack drain(FluidStack resource, FluidAction action)
		{
			// Both drain forms refuse every request, so neighbours can fill the pipe but not pull
			// from it.
			return FluidStack.EMPTY;
		}

		@Override
		public FluidStack drain(int maxDrain, FluidAction action)
		{
			return FluidStack.EMPTY;
		}
	}

	@Override
	@Nullable
	protected ContentsView createView(FluidStack kind, float fill)
	{
		// The view carries the fluid kind, the fill fraction and the fluid type's lighter-than-air
		// flag; the other arguments stay null and zero.
		return new ContentsView(kind, null, 0, fill, kind.getFluidType().isLighterThanAir());
	}
}
