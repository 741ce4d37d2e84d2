package com.belronix.shr00mspipes.attachment.retriever;

import com.belronix.shr00mspipes.attachment.AttachmentType;
import com.belronix.shr00mspipes.attachment.TransferAttachment;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.grid.NetworkManager;
import com.belronix.shr00mspipes.grid.PipeUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

/**
 * Retriever: pulls contents from the attached inventory into the pipe.
 */
public class RetrieverAttachment extends TransferAttachment {

    public RetrieverAttachment(AttachmentType<?> type, PipeBlockEntity pipe, Direction side) {
        super(type, pipe, side);
    }

    @Override
    public void tick() {
        // Work happens only when updateActive returns true for the condition: some target
        // reachable from this face and an active redstone signal.
        if (!updateActive(pipe.hasAnyTarget(side) && isRedstoneActive())) return;
        for (PipeUnit unit : pipe.getUnits()) {
            if (!worksOn(unit.getChannel())) continue; // channel selector
            // Retrieval is queued with this attachment's priority instead of running inside this
            // tick.
            NetworkManager.queue(unit, this, getPriority(),
                    () -> unit.retrieve(this));
        }
    }

    @Override
    public boolean hasPriority() {
        return true;
    }

    /**
     * Whether the attachment on {@code side} of {@code pipe} is a retriever.
     */
    public static boolean isRetrieverFace(PipeBlockEntity pipe, Direction side) {
        return pipe.getAttachment(side) instanceof RetrieverAttachment;
    }

    /**
     * Whether the storage in front of {@code sourcePipe}'s {@code sourceFace}
     * is this retriever's own attached storage: the same resolved handler, the
     * same block, or the other half of the same double chest.
     */
    public boolean isOwnStorage(PipeBlockEntity sourcePipe, Direction sourceFace, Object sourceHandler, Object ownHandler) {
        // Identity compare; a null source handler never matches here.
        if (sourceHandler != null && sourceHandler == ownHandler) return true;
        BlockPos own = pipe.getBlockPos().relative(side);
        BlockPos source = sourcePipe.getBlockPos().relative(sourceFace);
        // The same block counts as own storage even when the two handlers differ.
        if (source.equals(own)) return true;
        // getConnectedDirection points FROM this half TOWARDS the other half.
        Level level = pipe.getLevel();
        // otherChestHalf gives null for anything but a double chest, and equals(null) is false.
        return level != null && source.equals(otherChestHalf(level, own));
    }

    private static BlockPos otherChestHalf(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Non-chest blocks and single chests have no other half.
        if (!(state.getBlock() instanceof ChestBlock) || state.getValue(ChestBlock.TYPE) == ChestType.SINGLE) return null;
        return pos.relative(ChestBlock.getConnectedDirection(state));
    }
}
