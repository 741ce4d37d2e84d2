package com.belronix.shr00mspipes.attachment;

import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;

/**
 * Common machinery for attachments that actively move something between two points:
 * per-channel cooldowns, a round-robin cursor, an active flag for lamp/UI feedback, and a
 * shared distribution-mode control.
 */
public abstract class TransferAttachment extends PipeAttachment {
    /**
     * One countdown per channel, indexed by ordinal. Each starts at 0, so a channel's first
     * tryCooldown passes at once.
     */
    private final int[] cooldowns = new int[TransferChannel.values().length];
    private int roundRobin;
    private boolean active;

    protected TransferAttachment(AttachmentType<?> type, PipeBlockEntity pipe, Direction side) {
        super(type, pipe, side);
    }

    /** Records whether the attachment did useful work this pass, flagging dirty on change. */
    protected boolean updateActive(boolean nowActive) {
        if (nowActive != active) {
            active = nowActive;
            // Dirty is flagged only on a flip, not on every pass that repeats the same state.
            markDirty(true);
        }
        return active;
    }

    /**
     * Ticks a channel's cooldown; true once the channel may transfer again, re-armed with
     * {@code interval}.
     */
    public boolean tryCooldown(TransferChannel channel, int interval) {
        int i = channel.ordinal();
        // With interval 5 this returns true, then false four times (4, 3, 2, 1), then true again.
        // An interval of 0 or less is clamped to 1, which passes on every call.
        if (--cooldowns[i] > 0) {
            return false;
        }
        cooldowns[i] = Math.max(1, interval);
        return true;
    }

    /** Orders targets by this attachment's distribution mode. */
    public <T> List<T> order(List<T> nearestFirst, RandomSource random) {
        return DistributionHelper.order(nearestFirst, distributionMode, roundRobin, random);
    }

    /** Advances the round-robin cursor, wrapping back to 0 past 1,000,000. */
    public void advanceRoundRobin() {
        if (++roundRobin > 1_000_000) {
            // Wrapping keeps the cursor far from integer overflow.
            roundRobin = 0;
        }
    }

    public int getRoundRobin() {
        return roundRobin;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public boolean isLampLit() {
        return active;
    }

    @Override
    public int renderState() {
        return active ? 1 : 0;
    }

    @Override
    protected void appendStatus(List<Component> lines) {
        lines.add(Component
                .translatable(active ? "info.shr00mspipes.active" : "info.shr00mspipes.idle")
                .withStyle(active ? ChatFormatting.GREEN : ChatFormatting.GRAY));
    }

    @Override
    public boolean hasDistributionMode() {
        return true;
    }

    @Override
    public void save(CompoundTag tag, HolderLookup.Provider registries) {
        super.save(tag, registries);
        tag.putInt("round_robin", roundRobin);
        tag.putBoolean("active", active);
    }

    @Override
    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        super.load(tag, registries);
        // Missing keys read as 0 and false.
        roundRobin = tag.getInt("round_robin");
        active = tag.getBoolean("active");
    }
}
