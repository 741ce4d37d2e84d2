package com.belronix.shr00mspipes.attachment.extractor;

import com.belronix.shr00mspipes.attachment.AttachmentType;
import com.belronix.shr00mspipes.attachment.TransferAttachment;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.grid.NetworkManager;
import com.belronix.shr00mspipes.grid.PipeUnit;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import net.minecraft.core.Direction;

/**
 * Pulls resources into the network from its side: while the pipe has a target and redstone
 * allows it, every unit on a channel it works on gets an extraction queued.
 */
public class ExtractorAttachment extends TransferAttachment {

    public ExtractorAttachment(AttachmentType<?> type, PipeBlockEntity pipe, Direction side) {
        super(type, pipe, side);
    }

    @Override
    public boolean hasPriority() { return true; }

    @Override
    public boolean isDestination(TransferChannel channel) { return false; }

    @Override
    public void tick() {
        // Nothing is queued unless the side has a target and redstone allows it, as reported
        // through updateActive.
        if (!updateActive(pipe.hasAnyTarget(side) && isRedstoneActive())) return;
        for (PipeUnit unit : pipe.getUnits()) {
            if (!worksOn(unit.getChannel())) continue;
            // Extraction is queued with this attachment's priority rather than run during the
            // tick.
            NetworkManager.queue(unit, this, getPriority(), () -> unit.extract(this));
        }
    }
}
