package com.belronix.shr00mspipes.attachment.filter;

import com.belronix.shr00mspipes.attachment.AttachmentType;
import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import net.minecraft.core.Direction;

/**
 * Lets through only resources matching its filter on the channels it works on while redstone
 * allows it; energy is never affected.
 */
public class FilterAttachment extends PipeAttachment {

    public FilterAttachment(AttachmentType<?> type, PipeBlockEntity pipe, Direction side) {
        super(type, pipe, side);
    }

    private boolean passes(TransferChannel channel, Object resource) {
        // Energy passes before the channel or redstone checks are made.
        if (channel == TransferChannel.ENERGY) return true; // filters never affect energy
        // Outside its channels or without redstone the filter blocks nothing, so it can only
        // restrict.
        if (!worksOn(channel) || !isRedstoneActive()) return true;
        return filter.matchesResource(resource);
    }

    @Override
    public boolean acceptsDelivery(TransferChannel channel, Object resource) {
        // Deliveries into this side follow the same rule as passage through it.
        return passes(channel, resource);
    }

    @Override
    public boolean allowsPassage(TransferChannel channel, Object resource) {
        return passes(channel, resource);
    }

    @Override
    public boolean hasPriority() { return true; }

    @Override
    public int destinationPriority() { return getPriority(); }
}
