package com.belronix.shr00mspipes.attachment.vacuum;

import com.belronix.shr00mspipes.attachment.AttachmentType;
import com.belronix.shr00mspipes.attachment.TransferAttachment;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.config.ServerConfig;
import com.belronix.shr00mspipes.grid.PipeUnit;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Vacuum Kit: draws in from the world within {@link #getRange()} blocks of the
 * socket face into the pipe network, while no pipe is connected on that face.
 *
 * <p>Scans run every {@code vacuumInterval} ticks, scaled by speed upgrades;
 * the work itself is done by {@link PipeUnit#vacuum}.
 */
public class VacuumAttachment extends TransferAttachment {

    /** Client-only: game time of the last client tick. */
    public long clientSeen;

    public VacuumAttachment(AttachmentType<?> type, PipeBlockEntity pipe, Direction side) {
        super(type, pipe, side);
    }

    @Override
    public void tick() {
        // Only runs while no pipe is connected on this face and the redstone condition holds.
        if (!updateActive(!pipe.isPipeConnected(side) && isRedstoneActive())) return;
        for (PipeUnit unit : pipe.getUnits()) {
            if (!worksOn(unit.getChannel())) continue; // channel selector
            // Called directly for each unit on an allowed channel; PipeUnit.vacuum does the scan
            // and transfer.
            unit.vacuum(this);
        }
    }

    @Override
    public void clientTick() {
        // Without a level there is no game time to record, so the effects are skipped.
        if (getLevel() == null) return;
        clientSeen = getLevel().getGameTime();
        VacuumClientHooks.tick(this);
    }

    public int getRange() {
        return ServerConfig.vacuumRange(upgradeLevel());
    }

    /** The block in front of the socket, centre of the range box. */
    public BlockPos getFrontPos() {
        return pipe.getBlockPos().relative(side);
    }

    public AABB getRangeBox() {
        // Box is the front block grown by the range on every side; range 3 gives 7×7×7 blocks.
        return new AABB(getFrontPos()).inflate(getRange());
    }

    /** World point of the kit's mouth, near the socket face. */
    public Vec3 getIntakePoint() {
        // Point sits 0.45 blocks from the pipe centre towards the face, just inside the socket.
        return Vec3.atCenterOf(pipe.getBlockPos()).add(
                side.getStepX() * 0.45, side.getStepY() * 0.45, side.getStepZ() * 0.45);
    }

    /** Ticks between scans, scaled by speed upgrades. */
    public int scanInterval() {
        // Interval divided by the speed multiplier, rounded, never below 1; e.g. 20 / 3 = 6.67
        // gives 7.
        return (int) Math.max(1, Math.round(ServerConfig.vacuumInterval() / speedMultiplier()));
    }

    @Override
    protected void appendStatus(List<Component> lines) {
        super.appendStatus(lines);
        lines.add(Component.translatable("gui.shr00mspipes.vacuum.range", getRange()));
    }

    @Override
    public int menuData(int index) {
        return switch (index) {
            // Slot 0 sends the range and slot 1 sends whether the kit is active; other slots send
            // 0.
            case 0 -> getRange();
            case 1 -> isActive() ? 1 : 0;
            default -> 0;
        };
    }

    @Override
    public boolean hasChannelSelector() {
        return false;
    }

    @Override
    public boolean isDestination(TransferChannel channel) {
        return false; // a pickup nozzle is not a place goods rest
    }
}
