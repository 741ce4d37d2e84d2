package com.belronix.shr00mspipes.channel.flow;

import java.util.List;

import net.minecraft.core.Direction;

/**
 * A resolved route for a flowing resource: from an origin unit to a destination face on a
 * target unit.
 *
 * @param origin      Unit the route starts at.
 * @param target      Unit whose face is the destination.
 * @param face        Destination face on the target unit.
 * @param steps       Face sequence from the origin to the target (exclusive the destination
 *                    face itself). Empty when origin and target are the same unit.
 * @param distance    Number of steps from the origin to the target.
 * @param bottleneck  Throughput of the slowest pipe unit on the path.
 */
public record FlowRoute(FlowPipeUnit origin, FlowPipeUnit target, Direction face,
                        List<Direction> steps, int distance, long bottleneck) {
    public boolean endsAt(FlowPipeUnit unit, Direction side) {
        // Units are compared by identity; both the unit and the face must match.
        return this.target == unit && this.face == side;
    }
}
