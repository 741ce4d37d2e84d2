/*
 * Gate on one pipe face that lets or stops pipe traffic according to its redstone condition. Each
 * server tick reads the redstone state into `open`, marks the attachment dirty and refreshes this
 * pipe and its neighbours so the face connects or disconnects. On the client, the synced `open`
 * value triggers a sound on each change and moves a door animation value toward its target. Every
 * transfer query, the lamp and the render state follow `open`, which is saved and loaded under
 * "open".
 */
package com.belronix.shr00mspipes.attachment.gate;

import com.belronix.shr00mspipes.attachment.AttachmentType;
import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.attachment.RedstoneMode;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.config.ClientConfig;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Flow Gate: blocks pipe traffic while its redstone condition is off. Pipe
 * connections on the face are broken while closed and re-established on
 * opening.
 */
public class GateAttachment extends PipeAttachment {

    /**
     * Defaults to open until a load or the first tick says otherwise.
     */
    private boolean open = true;
    /**
     * Set by the first server tick, or by the first client-side load, so the snap-to-state steps
     * run once.
     */
    private boolean initialised;
    /** Last open state seen on the client, for effects on change. */
    @Nullable
    private Boolean lastSeenOpen;
    /** Client-side door animation: 0 = open, 1 = shut. */
    private float anim, animOld;

    public GateAttachment(AttachmentType<?> type, PipeBlockEntity pipe, Direction side) {
        super(type, pipe, side);
        // Gate opens whenever isRedstoneActive() returns true under this mode.
        this.redstoneMode = RedstoneMode.LOW;
    }

    @Override
    public void tick() {
        boolean nowOpen = isRedstoneActive();
        // First tick adopts the current redstone state, which may differ from the loaded one, and
        // refreshes connections only if it changed.
        if (!initialised) {
            initialised = true;
            if (nowOpen != open) {
                open = nowOpen;
                pipe.refreshSelfAndNeighbours();
                markDirty(true);
            }
            return;
        }
        if (nowOpen == open) return;

        open = nowOpen;
        markDirty(true);
        // Pipe on this face is conditionally connected: update graph and the
        // neighbour pipe's view of us.
        pipe.refreshSelfAndNeighbours();
    }

    @Override
    public void clientTick() {
        // The first client tick only records the state, so no sound plays when the gate is first
        // seen.
        if (lastSeenOpen == null) {
            lastSeenOpen = open;
        } else if (lastSeenOpen != open) {
            lastSeenOpen = open;
            stateChangeEffects();
        }
        animOld = anim;
        float target = open ? 0 : 1;
        // Moves 0.2 per tick, so a full slide takes five ticks (0, 0.2, 0.4, 0.6, 0.8, 1). The
        // min/max clamps stop float drift from passing the target.
        if (anim < target) anim = Math.min(target, anim + 0.2f);
        else if (anim > target) anim = Math.max(target, anim - 0.2f);
    }

    private void stateChangeEffects() {
        var level = getLevel();
        if (level == null) return;
        // Sound point sits 0.4 blocks from the block centre toward the face; for EAST that is
        // centre plus (0.4, 0, 0).
        Vec3 c = Vec3.atCenterOf(pipe.getBlockPos())
                .add(side.getStepX() * 0.4, side.getStepY() * 0.4, side.getStepZ() * 0.4);
        if (ClientConfig.attachmentSounds()) {
            level.playLocalSound(c.x, c.y, c.z,
                    open ? SoundEvents.IRON_TRAPDOOR_OPEN : SoundEvents.IRON_TRAPDOOR_CLOSE,
                    SoundSource.BLOCKS, 0.45f, open ? 1.3f : 1.1f, false);
        }
    }

    /** Door animation for rendering; 0 = fully open, 1 = fully shut. */
    public float animation(float partialTick) {
        // Linear blend between ticks: animOld 0.2, anim 0.4 and partialTick 0.5 give 0.3.
        return animOld + (anim - animOld) * partialTick;
    }

    public boolean isOpen() {
        return open;
    }

    @Override
    public boolean isLampLit() {
        return open; // lit when flowing
    }

    @Override
    protected void appendStatus(List<Component> lines) {
        lines.add(Component.translatable("info.shr00mspipes.gate",
                Component.translatable(open ? "gui.shr00mspipes.gate.open" : "gui.shr00mspipes.gate.closed"))
                .withStyle(open ? ChatFormatting.GREEN : ChatFormatting.RED));
    }

    @Override
    public int menuData(int index) {
        // Slot 0 reports 1 while open; every other slot reports 0.
        return index == 0 && open ? 1 : 0;
    }

    @Override
    public int renderState() {
        return open ? 0 : 1; // 0 = drawn open, 1 = drawn shut
    }

    @Override
    public boolean blocksPipeConnection() {
        // While closed, the refresh in tick() drops the pipe connection on this face.
        return !open;
    }

    @Override
    public boolean isDestination(TransferChannel channel) {
        return open;
    }

    @Override
    public boolean acceptsDelivery(TransferChannel channel, Object resource) {
        return open;
    }

    @Override
    public boolean allowsPassage(TransferChannel channel, Object resource) {
        return open;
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
        tag.putBoolean("open", open);
    }

    @Override
    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        super.load(tag, registries);
        // A tag without the key leaves the current value unchanged.
        if (tag.contains("open")) open = tag.getBoolean("open");
        // On the client this runs only before initialisation, so later synced loads animate
        // normally.
        if (getLevel() != null && getLevel().isClientSide && !initialised) {
            anim = animOld = open ? 0 : 1; // no slide animation on first load
            initialised = true;
        }
    }
}
