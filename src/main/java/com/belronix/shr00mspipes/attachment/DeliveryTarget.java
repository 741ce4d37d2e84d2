package com.belronix.shr00mspipes.attachment;

import com.belronix.shr00mspipes.grid.PipeUnit;

import net.minecraft.core.Direction;

/**
 * A unit to deliver to, the pipe face it is reached through, and its capacity.
 */
public record DeliveryTarget(PipeUnit unit, Direction face, long capacity) {}
