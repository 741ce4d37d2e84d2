package com.belronix.shr00mspipes.channel.flow;

import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.grid.PipeUnit;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.Arrays;

import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

/**
 * Common behaviour of all channels that route flowing contents through pipes: per-face
 * budgets per tick, destination faces and which faces expose a handler.
 */
public abstract class FlowPipeUnit extends PipeUnit {

    /** Amount already used per face within the current game tick. */
    private final long[] faceUsed = new long[6];
    /**
     * Starts below any game time so the first budget check always clears.
     */
    private long faceTick = Long.MIN_VALUE;

    protected FlowPipeUnit(PipeBlockEntity pipe, TransferChannel channel) {
        super(pipe, channel);
    }

    /** This unit's own throughput maximum per tick. */
    public abstract long rate();

    /** This unit's remaining capacity on a face in the current tick, up to {@link #rate()}. */
    public long faceBudget(Direction side) {
        return faceAllowance(side, rate());
    }

    /** The remaining capacity of a face in the current tick, up to an arbitrary limit. */
    public long faceAllowance(Direction side, long cap) {
        // Clears first, so use recorded in an earlier tick does not count.
        resetBudgets();
        // Never negative, even where more was used than this cap.
        return Math.max(0L, cap - faceUsed[side.ordinal()]);
    }

    /** Records an amount sent through a face in the current tick. */
    public void useFaceBudget(Direction side, long amount) {
        resetBudgets();
        // Not checked against any cap; overuse only pushes the allowance down to zero.
        faceUsed[side.ordinal()] += amount;
    }

    private void resetBudgets() {
        // Without a level all calls share tick 0 and budgets are never cleared.
        long time = pipe.getLevel() == null ? 0L : pipe.getLevel().getGameTime();
        if (time != faceTick) {
            faceTick = time;
            Arrays.fill(faceUsed, 0L);
        }
    }

    @Override
    public boolean isDestination(Direction side) {
        // A face without a target is never a destination, whatever its attachment.
        if (!hasTarget(side)) return false;
        PipeAttachment attachment = pipe.getAttachment(side);
        // No attachment of this channel, or one that itself counts as a destination.
        return attachment == null || !attachment.worksOn(channel) || attachment.isDestination(channel);
    }

    /** The attachment of this channel on this face, if any. */
    @Nullable
    public PipeAttachment activeAttachment(Direction side) {
        PipeAttachment attachment = pipe.getAttachment(side);
        return attachment != null && attachment.worksOn(channel) ? attachment : null;
    }

    /** Whether a handler is exposed on a face: not on a side with a connected pipe, and
     * only where no attachment of this channel refuses input. */
    protected boolean exposesOn(@Nullable Direction side) {
        // A null side, or one joined to another pipe, never exposes a handler.
        if (side == null || pipe.isPipeConnected(side)) return false;
        PipeAttachment attachment = activeAttachment(side);
        return attachment == null || attachment.acceptsInput(channel);
    }

    /**
     * The network of this unit, only when it is a flow network that is still valid.
     */
    @Nullable
    public FlowNetwork flowNetwork() {
        // A network that is no longer valid counts as none.
        return getNetwork() instanceof FlowNetwork flow && flow.isValid() ? flow : null;
    }
}
