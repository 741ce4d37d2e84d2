package com.belronix.shr00mspipes.channel.item;

import java.util.List;

import net.minecraft.core.Direction;

/**
 * One candidate endpoint for a stack: the inventory face, the node that owns it, and its path.
 *
 * @param destination true when the face accepts deliveries
 */
public record ItemRoute(ItemPipeUnit target, Direction face, List<Direction> path, int distance,
                        boolean destination) {
}
