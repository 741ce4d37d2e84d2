package com.belronix.shr00mspipes.attachment.distributor;

import com.belronix.shr00mspipes.attachment.AttachmentType;
import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.config.ServerConfig;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

/**
 * Distributes deliveries between the sides of a pipe according to a mode and per-side weights.
 * {@link #choose} picks a side without changing state; {@link #commit} advances the distribution
 * state once the delivery to that side has succeeded.
 */
public class DistributorAttachment extends PipeAttachment {

    /** Menu action ids: weight of side {@code a - ACTION_WEIGHT} to value, or distribution mode. */
    public static final int ACTION_WEIGHT = ACTION_CUSTOM;
    /**
     * Sits above the six weight actions 100..105.
     */
    public static final int ACTION_MODE = 110;

    /** Distribution modes; {@link #ordinal()} doubles as the menu-data value. */
    public enum Mode {
        /** Smooth weight-proportional distribution. */
        WEIGHTED("weighted"),
        /** Strict rotation, skipping disabled sides. */
        ROUND_ROBIN("round_robin"),
        /** Random targets among the enabled sides. */
        RANDOM("random");

        private final String id;

        Mode(String id) { this.id = id; }

        public String id() { return id; }

        public Component displayName() { return Component.translatable("gui.shr00mspipes.distributor.mode." + id); }

        public Component description() { return Component.translatable("gui.shr00mspipes.distributor.mode." + id + ".desc"); }

        public static Mode byIndex(int index) {
            Mode[] values = values();
            // Any int maps to a mode, so -1 gives RANDOM.
            return values[Math.floorMod(index, values.length)];
        }

        public static Mode byId(String id) {
            for (Mode mode : values()) if (mode.id.equals(id)) return mode;
            // A missing or unknown id loads as WEIGHTED.
            return WEIGHTED;
        }
    }

    private final int[] weights = {1, 1, 1, 1, 1, 1};
    /** Per-side delivered counts in the current weighted cycle. */
    private final long[] sent = new long[6];
    private int cursor;
    private Mode mode = Mode.WEIGHTED;

    public DistributorAttachment(AttachmentType<?> type, PipeBlockEntity pipe, @Nullable Direction side) {
        super(type, pipe, side);
    }

    // --- Static hooks ---

    /** The distributor attachment if present and currently active on {@code channel}. */
    @Nullable
    public static DistributorAttachment find(PipeBlockEntity pipe, TransferChannel channel) {
        // Null when redstone or the channel rules the distributor out, even though present still
        // reports it.
        return pipe.getCentre() instanceof DistributorAttachment distributor
                && distributor.worksOn(channel) && distributor.isRedstoneActive() ? distributor : null;
    }

    /** Whether the pipe carries a distributor at all. */
    public static boolean present(PipeBlockEntity pipe) {
        return pipe.getCentre() instanceof DistributorAttachment;
    }

    // --- Config ---

    public int weight(Direction direction) { return weights[direction.ordinal()]; }

    public int weight(int ordinal) { return weights[ordinal]; }

    private RandomSource random() {
        // Falls back to a fresh source while the pipe has no level.
        return pipe.getLevel() != null ? pipe.getLevel().random : RandomSource.create();
    }

    public Mode mode() { return mode; }

    // --- Selection ---

    /**
     * Chooses the next destination among the enabled {@code availableMask} sides, or {@code -1}
     * when none is open.  Does not change distribution state — call {@link #commit} once the
     * insertion on the returned side has succeeded.
     */
    public int choose(int availableMask) {
        int best = -1;
        switch (mode) {
            case WEIGHTED -> {
                // Deliver to the side with the smallest (sent+1) / weight ratio — a gap-free
                // smooth weighted round robin.
                for (int d = 0; d < 6; d++) {
                    if (!open(availableMask, d)) continue;
                    // Cross-multiplied form of sent+1 over weight, so no division is needed;
                    // strict less-than means ties go to the lowest side. With weights 3 and 1 and
                    // nothing sent, 1*1 < 1*3 fails, so side 0 (ratio 1/3) wins over side 1 (ratio
                    // 1/1).
                    if (best < 0 || (sent[d] + 1L) * weights[best] < (sent[best] + 1L) * weights[d]) best = d;
                }
            }
            case ROUND_ROBIN -> {
                for (int i = 0; i < 6; i++) {
                    // floorMod keeps any cursor value, including one loaded from a tag, within
                    // 0..5.
                    int d = Math.floorMod(cursor + i, 6);
                    if (open(availableMask, d)) {
                        best = d;
                        break;
                    }
                }
            }
            case RANDOM -> {
                int[] candidates = new int[6];
                int n = 0;
                for (int d = 0; d < 6; d++) {
                    if (open(availableMask, d) && weights[d] > 0) candidates[n++] = d;
                }
                if (n > 0) best = candidates[random().nextInt(n)];
            }
        }
        return best;
    }

    /** Advances the distribution state for a successfully delivered insertion into {@code direction}. */
    public void commit(int direction, int availableMask) {
        // Ignores the -1 that choose returns when no side is open.
        if (direction < 0 || direction > 5) return;
        switch (mode) {
            case WEIGHTED -> {
                sent[direction]++;
                // Start a new cycle once every enabled side has met its weight.
                boolean cycleDone = true;
                for (int d = 0; d < 6; d++) {
                    if (open(availableMask, d) && sent[d] < weights[d]) {
                        cycleDone = false;
                        break;
                    }
                }
                if (cycleDone) for (int d = 0; d < 6; d++) {
                    // Open sides keep any surplus over their weight in the next cycle; closed
                    // sides restart at zero. With weights {2,1} and sent {3,1}, the next cycle
                    // starts at {1,0}.
                    sent[d] = open(availableMask, d) ? Math.max(0L, sent[d] - weights[d]) : 0L;
                }
            }
            // The rotation resumes at the side after the one that last received.
            case ROUND_ROBIN -> cursor = (direction + 1) % 6;
            default -> {
            }
        }
        pipe.setChanged();
    }

    /** Splits {@code total} over the available sides, each capped by {@code capacities[d]}. */
    public long[] splitAmount(long total, long[] capacities) {
        long[] out = new long[6];
        long remaining = total;
        if (mode == Mode.RANDOM) {
            int[] order = {0, 1, 2, 3, 4, 5};
            RandomSource random = random();
            // Fisher-Yates shuffle. Random mode fills whole sides in this order up to capacity
            // instead of splitting proportionally.
            for (int i = order.length - 1; i > 0; i--) { // shuffle
                int j = random.nextInt(i + 1);
                int t = order[i]; order[i] = order[j]; order[j] = t;
            }
            for (int d : order) {
                if (remaining <= 0) break;
                if (weights[d] <= 0 || capacities[d] <= 0) continue;
                long give = Math.min(remaining, capacities[d]);
                out[d] = give;
                remaining -= give;
            }
            return out;
        }
        // Proportional rounds, repeated while capped sides leave a remainder.
        while (remaining > 0) {
            int mask = 0;
            long weightSum = 0L;
            for (int d = 0; d < 6; d++) {
                if (weights[d] > 0 && capacities[d] - out[d] > 0) {
                    mask |= 1 << d;
                    // Round robin splits evenly by giving every side with a positive weight a
                    // weight of 1.
                    weightSum += mode == Mode.WEIGHTED ? weights[d] : 1L;
                }
            }
            // Every side is at capacity or has weight 0; the rest of total stays undistributed, so
            // out can sum to less than total.
            if (mask == 0) break;
            long given = 0L;
            // Base is fixed before the loop so every side's share comes from the same remainder.
            // With 10 over weights 3 and 1 the shares are 7 and 2, leaving 1 for the next round.
            long base = remaining;
            for (int d = 0; d < 6; d++) {
                if (!open(mask, d)) continue;
                long w = mode == Mode.WEIGHTED ? weights[d] : 1L;
                long share = multiplyDivide(base, w, weightSum);
                long give = Math.min(share, capacities[d] - out[d]);
                out[d] += give;
                given += give;
            }
            remaining -= given;
            // Every share rounded down to zero, for example 1 left over with weights 3 and 1. The
            // leftover units go through choose and commit, so a split also advances sent and
            // cursor.
            if (given == 0L) {
                // Rounding dust: hand out single units weight by weight.
                while (remaining > 0) {
                    int unitMask = 0;
                    for (int d = 0; d < 6; d++) {
                        if (weights[d] > 0 && capacities[d] - out[d] > 0) unitMask |= 1 << d;
                    }
                    int d = choose(unitMask);
                    // No side has room left; the remainder is dropped from the result.
                    if (d < 0) return out;
                    out[d]++;
                    remaining--;
                    commit(d, unitMask);
                }
                break;
            }
        }
        return out;
    }

    private static long multiplyDivide(long value, long mul, long div) {
        // Zero total weight gives a zero share instead of an exception.
        if (div <= 0) return 0;
        // Exact only while value * mul cannot overflow; beyond that the result goes through double
        // and may be off by rounding. Max with 1 keeps a zero weight from dividing by zero.
        if (value <= Long.MAX_VALUE / Math.max(1L, mul)) return value * mul / div;
        return (long) ((double) value * mul / div);
    }

    /**
     * A side counts as open only if its mask bit is set and its weight is positive, so weight 0
     * disables a side in every mode.
     */
    private boolean open(int mask, int d) { return (mask & 1 << d) != 0 && weights[d] > 0; }

    @Override
    protected void appendStatus(List<Component> lines) {
        lines.add(Component.translatable("gui.shr00mspipes.distributor.mode", mode.displayName()));
        // Weights of the connected sides, so the distribution ratio is readable at a glance.
        MutableComponent weightsLine = Component.empty();
        boolean any = false;
        for (Direction direction : Direction.values()) {
            if (!pipe.getConnection(direction).connected()) continue;
            if (any) weightsLine.append(", ");
            weightsLine.append(Component.translatable("gui.shr00mspipes.direction." + direction.getSerializedName()))
                    .append(" " + weights[direction.ordinal()]);
            any = true;
        }
        if (any) lines.add(Component.translatable("info.shr00mspipes.distributor.weights", weightsLine));
    }

    // --- PipeAttachment config hooks ---

    @Override
    public boolean hasFilter() { return false; }

    @Override
    public boolean hasUpgradeSlot() { return false; }

    @Override
    public int upgradeLevel() { return 0; }

    @Override
    public boolean hasDirectionList() { return true; }

    @Override
    public boolean isLampLit() {
        // Lit only while redstone allows it and at least one connected side has a positive weight.
        if (!isRedstoneActive()) return false;
        for (Direction d : Direction.values()) {
            if (pipe.getConnection(d).connected() && weights[d.ordinal()] > 0) return true;
        }
        return false;
    }

    @Override
    public int menuData(int index) {
        if (index >= 0 && index < 6) return weights[index];
        if (index == 6) return mode.ordinal();
        // Bit n is set when the side with ordinal n is connected.
        if (index == 7) { // connected-sides mask for the weight editor
            int mask = 0;
            for (Direction d : Direction.values()) {
                if (pipe.getConnection(d).connected()) mask |= 1 << d.ordinal();
            }
            return mask;
        }
        return 0;
    }

    @Override
    public boolean handleAction(ServerPlayer player, int action, int value) {
        if (action >= ACTION_WEIGHT && action < ACTION_WEIGHT + 6) {
            // Clamped to 0..the configured maximum; 0 turns the side off.
            int weight = Math.max(0, Math.min(ServerConfig.distributorMaxWeight(), value));
            weights[action - ACTION_WEIGHT] = weight;
            Arrays.fill(sent, 0L); // a fresh weighted cycle under the new weights
            markDirty(true);
            return true;
        }
        if (action == ACTION_MODE) {
            mode = Mode.byIndex(value);
            // The cursor is kept across a mode change; only the weighted counts restart.
            Arrays.fill(sent, 0L);
            markDirty(true);
            return true;
        }
        return super.handleAction(player, action, value);
    }

    // --- Persistence ---

    @Override
    public void save(CompoundTag tag, HolderLookup.Provider registries) {
        super.save(tag, registries);
        // Drops the filter entry written by the superclass save.
        tag.remove("filter"); // the distributor carries no filter
        tag.putIntArray("weights", weights);
        tag.putLongArray("sent", sent);
        tag.putInt("cursor", cursor);
        tag.putString("mode", mode.id());
    }

    @Override
    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        super.load(tag, registries);
        if (tag.contains("weights")) {
            int[] loaded = tag.getIntArray("weights");
            // Missing entries default to 1 and negative ones become 0; without the key, the
            // current weights stay.
            for (int i = 0; i < 6; i++) weights[i] = i < loaded.length ? Math.max(0, loaded[i]) : 1;
        }
        long[] loadedSent = tag.getLongArray("sent");
        // An absent or short array leaves the counts at zero.
        for (int i = 0; i < 6; i++) sent[i] = i < loadedSent.length ? loadedSent[i] : 0L;
        cursor = tag.getInt("cursor");
        mode = Mode.byId(tag.getString("mode"));
    }
}
