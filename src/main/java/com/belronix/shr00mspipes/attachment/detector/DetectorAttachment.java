package com.belronix.shr00mspipes.attachment.detector;

import com.belronix.shr00mspipes.attachment.AttachmentType;
import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.config.ServerConfig;
import com.belronix.shr00mspipes.pipe.PipeVariant;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A detector centre attachment. It never transfers anything itself; transfers and presence
 * scans through its pipe are reported to it. A filter limits which resources count unless
 * the mode is {@link Mode#ANY}. The detector outputs the configured signal strength while
 * redstone allows it and a matching resource was seen within the configured hold window
 * (or was not seen, in {@link Mode#INVERTED}). It also outputs an analogue comparator level
 * from the throughput over the last second (see {@link #comparatorLevel}).
 */
public class DetectorAttachment extends PipeAttachment {
    public static final int ACTION_MODE = ACTION_CUSTOM;

    /**
     * 20 ticks, i.e. one second at the game's normal tick rate.
     */
    private static final int WINDOW = 20;

    public enum Mode {
        ANY("any"),
        MATCHING("matching"),
        INVERTED("inverted");

        private final String id;

        Mode(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        public Component displayName() {
            return Component.translatable("gui.shr00mspipes.detector.mode." + id);
        }

        public static Mode byIndex(int index) {
            Mode[] values = values();
            return values[Math.floorMod(index, values.length)];
        }
    }

    private Mode mode = Mode.MATCHING;
    private boolean output;
    private int comparator;
    /**
     * MIN_VALUE means never detected. tick() tests for it before subtracting, since now -
     * MIN_VALUE would overflow.
     */
    private long lastDetected = Long.MIN_VALUE;

    /**
     * Per-channel throughput buckets over the last second (one stamped slot per tick): the
     * comparator level is computed from the total, so it reads as a rate. Only filled on the
     * server.
     */
    private final long[][] buckets = new long[TransferChannel.values().length][WINDOW];
    /**
     * Game tick each slot was last written; MIN_VALUE marks a slot that was never written.
     */
    private final long[][] bucketTime = new long[TransferChannel.values().length][WINDOW];

    public DetectorAttachment(AttachmentType<?> type, PipeBlockEntity pipe,
            @Nullable Direction side) {
        super(type, pipe, side);
        for (long[] times : bucketTime) {
            Arrays.fill(times, Long.MIN_VALUE);
        }
    }

    /**
     * Reports an amount moved through the pipe to its detector centre, if it has one;
     * no-op otherwise or for non-positive amounts.
     */
    public static void onPass(PipeBlockEntity pipe, @Nullable Direction from,
            @Nullable Direction to, TransferChannel channel, Object resource, long amount) {
        if (amount <= 0) {
            return;
        }
        if (pipe.getCentre() instanceof DetectorAttachment detector) {
            detector.record(channel, resource, amount);
        }
    }

    /** Counts adjacent presence (no movement) as a detection. */
    public static void onPresence(PipeBlockEntity pipe, @Nullable Direction from,
            @Nullable Direction to, TransferChannel channel, Object resource) {
        if (pipe.getCentre() instanceof DetectorAttachment detector) {
            detector.record(channel, resource, 0);
        }
    }

    /** Whether the pipe has a detector centre. */
    public static boolean present(PipeBlockEntity pipe) {
        return pipe.getCentre() instanceof DetectorAttachment;
    }

    public void record(TransferChannel channel, Object resource, long amount) {
        Level level = getLevel();
        // Negative amounts are dropped; zero is a presence report. Client-side calls change
        // nothing.
        if (level == null || level.isClientSide || !worksOn(channel) || amount < 0) {
            return;
        }
        // In ANY mode the filter is ignored.
        if (mode != Mode.ANY && !filter.matchesResource(resource)) {
            return;
        }
        long now = level.getGameTime();
        lastDetected = now;
        if (amount == 0) {
            // Presence refreshes the hold but adds nothing to throughput, so it can light the
            // output without raising the comparator.
            return; // presence hold only
        }
        // Slot is the tick modulo 20, so tick 45 lands in slot 5. floorMod keeps it non-negative.
        int i = Math.floorMod(now, WINDOW);
        long[] times = bucketTime[channel.ordinal()];
        long[] amounts = buckets[channel.ordinal()];
        // A slot still stamped from an earlier second is cleared before this tick's amount is
        // added.
        if (times[i] != now) {
            times[i] = now;
            amounts[i] = 0;
        }
        // Saturating add: the slot stops at Long.MAX_VALUE instead of wrapping negative.
        amounts[i] = amount > Long.MAX_VALUE - amounts[i] ? Long.MAX_VALUE : amounts[i] + amount;
    }

    @Override
    public void tick() {
        Level level = getLevel();
        if (level == null) {
            return;
        }
        long now = level.getGameTime();
        // The hold is at least 1 tick. With a hold of 10 and a detection at tick 100, detection
        // lasts through tick 110.
        boolean detected = lastDetected != Long.MIN_VALUE
                && now - lastDetected <= Math.max(1, ServerConfig.detectorHoldTicks());
        // Redstone gates every mode; INVERTED emits only while nothing matching was seen.
        boolean nowOutput = isRedstoneActive() && (mode == Mode.INVERTED ? !detected : detected);
        int nowComparator = comparatorLevel(now);
        boolean changed = false;
        if (nowOutput != output) {
            output = nowOutput;
            changed = true;
            markDirty(true);
        }
        if (nowComparator != comparator) {
            comparator = nowComparator;
            changed = true;
            pipe.setChanged();
        }
        if (changed) {
            // Neighbours are notified once per tick even when both the output and the comparator
            // changed.
            pipe.onRedstoneOutputChanged();
        }
    }

    /**
     * The analogue comparator level: 1 on any movement in the last second, 15 at the nominal
     * variant throughput, 0 with no movement. The highest level over all channels wins.
     */
    private int comparatorLevel(long now) {
        int best = 0;
        for (TransferChannel channel : TransferChannel.values()) {
            long total = 0;
            long[] times = bucketTime[channel.ordinal()];
            long[] amounts = buckets[channel.ordinal()];
            for (int i = 0; i < WINDOW; i++) {
                // Only slots stamped within the last 20 ticks count, so old slots expire without
                // being cleared.
                if (times[i] != Long.MIN_VALUE && now - times[i] < WINDOW) {
                    total += amounts[i];
                }
            }
            if (total > 0) {
                double reference = referencePerSecond(channel);
                // Example: reference 160 per second and total 40 gives ceil(3.75) = 4. Any
                // movement reads at least 1. A reference of 0 or less reads 15.
                int level = reference <= 0 ? 15 : (int) Math.max(1,
                        Math.min(15, Math.ceil(total * 15.0 / reference)));
                best = Math.max(best, level);
            }
        }
        return best;
    }

    /** Amount per second this variant moves at full configured throughput, per channel. */
    private double referencePerSecond(TransferChannel channel) {
        PipeVariant variant = pipe.getVariant();
        return switch (channel) {
            // Items per pulse times pulses per second: 8 per pulse at an interval of 10 ticks
            // gives 16 per second. The interval is clamped to at least 1.
            case ITEM -> ServerConfig.itemsPerPulse(variant.tier(), variant.type()) * 20.0
                    / Math.max(1, ServerConfig.itemExtractInterval());
            // These rates are multiplied by 20 to turn a per-tick amount into a per-second one.
            case FLUID -> ServerConfig.fluidRate(variant.tier(), variant.type()) * 20.0;
            case GAS -> ServerConfig.gasRate(variant.tier(), variant.type()) * 20.0;
            case ENERGY -> ServerConfig.energyRate(variant.tier(), variant.type()) * 20.0;
        };
    }

    /** The signal to emit (configured strength while on, 0 while off). */
    public int signal() {
        return output ? ServerConfig.detectorSignalStrength() : 0;
    }

    /** The analogue comparator level (0 idle). */
    public int comparatorOutput() {
        return comparator;
    }

    public boolean isEmitting() {
        return output;
    }

    public Mode getMode() {
        return mode;
    }

    @Override
    public int renderState() {
        return output ? 1 : 0;
    }

    @Override
    public boolean isLampLit() {
        return output;
    }

    @Override
    public int menuData(int index) {
        // Menu slots: 0 is the mode ordinal, 1 is the output flag, 2 is the comparator level.
        return switch (index) {
            case 0 -> mode.ordinal();
            case 1 -> output ? 1 : 0;
            case 2 -> comparator;
            default -> 0;
        };
    }

    @Override
    public boolean handleAction(ServerPlayer player, int action, int value) {
        if (action == ACTION_MODE) {
            // Any value wraps onto a mode through floorMod.
            Mode next = Mode.byIndex(value);
            // Choosing the current mode reports no change and does not flag dirty.
            if (next == mode) {
                return false;
            }
            mode = next;
            markDirty(true);
            return true;
        }
        return super.handleAction(player, action, value);
    }

    @Override
    protected void appendStatus(List<Component> lines) {
        lines.add(Component
                .translatable(output ? "info.shr00mspipes.detector.on" : "info.shr00mspipes.detector.off")
                .withStyle(output ? ChatFormatting.RED : ChatFormatting.GRAY));
        lines.add(Component.translatable("gui.shr00mspipes.detector.mode", mode.displayName()));
        lines.add(Component.translatable("info.shr00mspipes.detector.comparator", comparator));
    }

    @Override
    public void save(CompoundTag tag, HolderLookup.Provider registries) {
        super.save(tag, registries);
        tag.putString("mode", mode.id());
        tag.putBoolean("output", output);
        // The comparator is kept within 0 to 15, so the byte cast loses nothing. Detection time
        // and buckets are not saved, so after a load the hold and throughput start empty.
        tag.putByte("comparator", (byte) comparator);
    }

    @Override
    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        super.load(tag, registries);
        // A missing or unknown id falls back to MATCHING.
        mode = Mode.MATCHING;
        for (Mode m : Mode.values()) {
            if (m.id().equals(tag.getString("mode"))) {
                mode = m;
            }
        }
        output = tag.getBoolean("output");
        // Clamped to 0–15 so a bad stored byte cannot give an out-of-range comparator level.
        comparator = Math.max(0, Math.min(15, tag.getByte("comparator")));
    }
}
