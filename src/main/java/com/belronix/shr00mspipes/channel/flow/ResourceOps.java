package com.belronix.shr00mspipes.channel.flow;

import com.belronix.shr00mspipes.attachment.AttachmentFilter;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

/**
 * Everything the engines need to know about one transferable resource family, so one resource-generic engine can serve items, fluids and anything else. A technology
 * adds a channel by implementing this over another resource type.
 */
public interface ResourceOps<S, H>
{
	/** The resource meaning "nothing". Never null. */
	S empty();

	/**
	 * Engines test emptiness through this method rather than by comparing against empty().
	 */
	boolean isEmpty(S stack);

	/**
	 * Amounts are longs, so a resource family whose counts exceed int range can still be carried.
	 */
	long amount(S stack);

	/** A new value of the same resource at the requested amount (empty when the amount is not positive). A defensive copy, safe to hand out. */
	S copy(S stack, long amount);

	/** Do these represent the exact same resource? Amounts may differ; kinds/components may not. */
	boolean same(S a, S b);

	/** Push at most amount of stack's resource into the handler. Returns the amount accepted. */
	long fill(H handler, S stack, boolean simulate);

	/** Pull at the most amount of requested resource. Returns what was pulled. */
	S drain(H handler, S request, boolean simulate);

	/**
	 * Tanks are indexed from 0 to tanks(handler) - 1.
	 */
	int tanks(H handler);

	/**
	 * Reports what one tank holds without moving anything.
	 */
	S inTank(H handler, int tank);

	/**
	 * True when the given attachment filter lets this resource flow.
	 */
	boolean filterMatches(AttachmentFilter filter, S stack);

	/** Human-readable name of the resource, for the HUD. */
	Component displayName(S stack);

	/** Smallest amount that can move at all; fluids use a bucket's worth. */
	default long minimumUnit()
	{
		// Zero means there is no lower bound, so any positive amount may move.
		return 0L;
	}

	/** Largest amount that can move in a single operation. */
	long maxTransfer();

	/** Codec */
	CompoundTag saveKind(S stack, HolderLookup.Provider registries);

	/**
	 * Inverse of saveKind: turns a saved kind back into a resource.
	 */
	S loadKind(CompoundTag tag, HolderLookup.Provider registries);
}
