package com.belronix.shr00mspipes.channel.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

/**
 * An item moving through the pipe network: what it carries, where it is on its route, and where it
 * was emitted from.
 */
public final class TravellingItem {

	/** What this item carries. */
	ItemStack stack;

	/** Where it is headed; once {@link #atLastPipe()}, {@code route.face()} is the face it leaves by. */
	ItemRoute route;

	/** How many pipe cells of {@code route.path()} it has completed. {@code == size} means it is at its final pipe. */
	int pathIndex;

	/** Progress through the current pipe. */
	float progress;

	/** The face it came from. */
	Direction from;

	/** The station that emitted it, and the face it left by. */
	final BlockPos originPos;
	final Direction originFace;

	/** How many times it has been rerouted. */
	int reroutes;

	/** Whether the current route leads back to its origin rather than out to a receiver. */
	boolean returning;

	/** Set while it has no usable route; cleared when it is rerouted. */
	boolean waiting;

	/** Ticks until the next routing attempt. */
	int retry;

	TravellingItem(final ItemStack stack, final ItemRoute route, final Direction from,
			final BlockPos originPos, final Direction originFace) {
		this.stack = stack;
		this.route = route;
		this.from = from;
		this.originPos = originPos;
		this.originFace = originFace;
	}

	/** The face it will cross to leave the pipe it is in: the next connection, or its last mile. */
	Direction exit() {
		// With a three-connection path, indexes 0 to 2 return a connection and index 3 returns
		// route.face(), the face it leaves the network by.
		return pathIndex < this.route.path().size() ? this.route.path().get(pathIndex) : this.route.face();
	}

	/** True once it has reached its final pipe. */
	boolean atLastPipe() {
		// Uses >= rather than == so any index past the end still counts as the final pipe.
		return pathIndex >= this.route.path().size();
	}

	/**
	 * Switches to a new route, starting from the middle of the current pipe. {@link #from} is set to
	 * the face it was about to leave by.
	 */
	void reroute(final ItemRoute newRoute, final boolean returning) {
		// Must run before the route and index are replaced, since exit() reads the old route at
		// the old pathIndex.
		this.from = exit();
		this.waiting = false;
		this.route = newRoute;
		this.pathIndex = 0;
		// Restarts at the pipe's centre, halfway, so the first leg of the new route covers only
		// the outgoing half.
		this.progress = 0.5f;
		this.returning = returning;
	}

	/** What this is conveying. */
	public ItemStack getStack() {
		return this.stack;
	}
}
