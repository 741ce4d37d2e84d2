package com.belronix.shr00mspipes.attachment.guard;

import com.belronix.shr00mspipes.attachment.AttachmentType;
import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * One-Way Guard: allows flow through the pipe face in exactly one direction.
 * Flipped with a wrench; relative to the pipe, "inward" means entering the
 * pipe network, "outward" means exiting it.
 */
public class OneWayGuardAttachment extends PipeAttachment {

    /** Lamp stays lit this many ticks after blocking something. */
    private static final int LAMP_TICKS = 20;

    /** Menu action: set the direction (nonzero data = inward, 0 = outward). */
    public static final int ACTION_DIRECTION = ACTION_CUSTOM;

    /**
     * False means outward; a missing "inward" key loads as outward too.
     */
    private boolean inward;
    /**
     * Sentinel for never blocked. isLampLit must test it first, because gameTime minus
     * Long.MIN_VALUE overflows to a negative number and would light the lamp.
     */
    private long lastBlocked = Long.MIN_VALUE;

    public OneWayGuardAttachment(AttachmentType<?> type, PipeBlockEntity pipe, Direction side) {
        super(type, pipe, side);
    }

    public boolean isInward() {
        return inward;
    }

    public void setInward(boolean inward) {
        // Unchanged direction skips the dirty mark, the pipe update and the capability
        // invalidation.
        if (this.inward == inward) return;
        this.inward = inward;
        markDirty(true);
        pipe.onAttachmentSettingsChanged();
        // Drop any capability cached against the old direction.
        var level = getLevel();
        // Capabilities are invalidated only on the server side.
        if (level != null && !level.isClientSide) {
            level.invalidateCapabilities(pipe.getBlockPos());
        }
    }

    /** Lets outward flow pass only when not inward, and inward flow only when
     *  inward. Records a block for the lamp. */
    private boolean allows(boolean outward) {
        // An inward guard passes only flow with outward false; an outward guard passes only flow
        // with outward true.
        boolean ok = outward != inward;
        if (!ok) {
            var level = getLevel();
            // Every refused check, including delivery checks, restarts the lamp timer.
            if (level != null) lastBlocked = level.getGameTime();
        }
        return ok;
    }

    @Override
    public boolean allowsFlow(TransferChannel channel, Object resource, boolean outward) {
        return allows(outward);
    }

    @Override
    public boolean allowsPassage(TransferChannel channel, Object resource) {
        // Direction is enforced in allowsFlow and acceptsDelivery, not here.
        return true;
    }

    // A guard that only lets things into the pipe is not a destination.
    @Override
    public boolean isDestination(TransferChannel channel) {
        return !inward;
    }

    @Override
    public boolean acceptsDelivery(TransferChannel channel, Object resource) {
        return allows(true); // contents leave the pipe
    }

    @Override
    public boolean acceptsInput(TransferChannel channel) {
        // Only an inward guard takes input from its face into the pipe.
        return inward;
    }

    @Override
    public boolean onWrench(ServerPlayer player) {
        setInward(!inward);
        player.displayClientMessage(Component.translatable(
                "message.shr00mspipes.one_way_guard.flipped", directionName(inward)), true);
        return true;
    }

    public static Component directionName(boolean inward) {
        return Component.translatable(inward
                ? "gui.shr00mspipes.one_way_guard.inward"
                : "gui.shr00mspipes.one_way_guard.outward");
    }

    @Override
    public int renderState() {
        return inward ? 1 : 0; // 1 = "in" arrow
    }

    @Override
    public boolean isLampLit() {
        var level = getLevel();
        // Lit for LAMP_TICKS + 1 ticks: a block at game time 100 keeps it lit through 120.
        return level != null && lastBlocked != Long.MIN_VALUE
                && level.getGameTime() - lastBlocked <= LAMP_TICKS;
    }

    @Override
    public int menuData(int index) {
        return index == 0 && inward ? 1 : 0;
    }

    @Override
    public boolean handleAction(ServerPlayer player, int action, int data) {
        if (action == ACTION_DIRECTION) {
            boolean newInward = data != 0;
            // Returns false when the requested direction is already set; nothing is changed.
            if (newInward == inward) return false;
            setInward(newInward);
            return true;
        }
        return super.handleAction(player, action, data);
    }

    @Override
    protected void appendStatus(List<Component> lines) {
        lines.add(Component.translatable("info.shr00mspipes.one_way_guard", directionName(inward))
                .withStyle(ChatFormatting.AQUA));
    }

    @Override
    public boolean hasRedstoneMode() {
        return false;
    }

    @Override
    public boolean hasFilter() {
        return false;
    }

    @Override
    public boolean hasUpgradeSlot() {
        return false;
    }

    @Override
    public boolean hasChannelSelector() {
        return false;
    }

    @Override
    public void save(CompoundTag tag, HolderLookup.Provider registries) {
        super.save(tag, registries);
        tag.putBoolean("inward", inward);
    }

    @Override
    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        super.load(tag, registries);
        inward = tag.getBoolean("inward");
    }
}
