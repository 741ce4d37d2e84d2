/*
 * Defines the gameplay config spec in one static initializer: per-tier values for item, fluid, gas
 * and energy pipes, five upgrade-level sections for attachments, plus universal-pipe and network
 * settings. Per-tier values are kept in EnumMaps keyed by PipeTier, and per-upgrade values in
 * arrays of five indexed by upgrade level. Public getters read the live value once the spec has
 * loaded and the declared default before that. For universal pipe types they also multiply by the
 * universal multiplier, clamping the result to each option's usable range.
 */
package com.belronix.shr00mspipes.config;

import com.belronix.shr00mspipes.pipe.PipeTier;
import com.belronix.shr00mspipes.pipe.PipeType;

import java.util.EnumMap;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

/// Server/common gameplay values: per-tier pipe throughput, attachment upgrade behaviour, universal
/// pipe scaling and network limits.
public final class ServerConfig {

    public static final ModConfigSpec SPEC;

    /**
     * Filled in the static block with one entry per PipeTier constant, as are the other per-tier
     * maps below, so a get with any tier finds a value.
     */
    private static final Map<PipeTier, ModConfigSpec.DoubleValue> ITEM_SPEED = new EnumMap<>(PipeTier.class);
    private static final Map<PipeTier, ModConfigSpec.IntValue> ITEM_STACK = new EnumMap<>(PipeTier.class);
    private static final ModConfigSpec.IntValue ITEM_EXTRACT_INTERVAL;
    private static final ModConfigSpec.IntValue ITEM_MAX_REROUTES;
    private static final ModConfigSpec.BooleanValue ITEM_DROP_ON_OVERFLOW;

    private static final Map<PipeTier, ModConfigSpec.IntValue> FLUID_RATE = new EnumMap<>(PipeTier.class);
    private static final Map<PipeTier, ModConfigSpec.IntValue> FLUID_BUFFER = new EnumMap<>(PipeTier.class);
    private static final Map<PipeTier, ModConfigSpec.IntValue> GAS_RATE = new EnumMap<>(PipeTier.class);
    private static final Map<PipeTier, ModConfigSpec.IntValue> GAS_BUFFER = new EnumMap<>(PipeTier.class);
    private static final Map<PipeTier, ModConfigSpec.IntValue> ENERGY_RATE = new EnumMap<>(PipeTier.class);
    /**
     * Applies to every per-tier getter that goes through mult, including item speed and items per
     * pulse, not just fluid and energy rates.
     */
    private static final ModConfigSpec.DoubleValue UNIVERSAL_MULTIPLIER;

    /**
     * Index is the upgrade level 0 to 4, matching UPGRADE_KEYS; getters clamp the level before
     * indexing.
     */
    private static final ModConfigSpec.DoubleValue[] UPGRADE_SPEED = new ModConfigSpec.DoubleValue[5];
    private static final ModConfigSpec.DoubleValue[] UPGRADE_AMOUNT = new ModConfigSpec.DoubleValue[5];
    private static final ModConfigSpec.IntValue[] VACUUM_RANGE = new ModConfigSpec.IntValue[5];
    private static final ModConfigSpec.IntValue[] FILTER_SLOTS = new ModConfigSpec.IntValue[5];
    private static final ModConfigSpec.IntValue VACUUM_INTERVAL;
    private static final ModConfigSpec.IntValue DISTRIBUTOR_MAX_WEIGHT;
    private static final ModConfigSpec.IntValue DETECTOR_HOLD_TICKS;
    private static final ModConfigSpec.IntValue DETECTOR_SIGNAL_STRENGTH;

    /**
     * The network section holds the only options not tied to a tier or upgrade level.
     */
    private static final ModConfigSpec.IntValue MAX_NETWORK_SIZE;
    private static final ModConfigSpec.IntValue MAX_SYNCED_ITEMS;

    // Defaults per tier / upgrade level, in ordinal order.
    private static final double[] DEF_ITEM_SPEED    = {0.0625, 0.10, 0.16, 0.25, 0.5};
    /**
     * The per-tier arrays are indexed by tier.ordinal() in the static block, so each needs at
     * least as many entries as PipeTier has constants or class initialisation throws; the upgrade
     * arrays need exactly five.
     */
    private static final int[] DEF_ITEM_STACK       = {4, 8, 16, 32, 64};
    private static final int[] DEF_FLUID_RATE       = {100, 300, 1000, 4000, 16000};
    private static final int[] DEF_FLUID_BUFFER     = {1000, 2000, 4000, 8000, 16000};
    private static final int[] DEF_GAS_RATE         = {200, 600, 2000, 8000, 32000};
    private static final int[] DEF_GAS_BUFFER       = {2000, 4000, 8000, 16000, 32000};
    private static final int[] DEF_ENERGY_RATE      = {256, 1024, 4096, 16384, 65536};
    private static final double[] DEF_UPGRADE_SPEED = {1.0, 1.5, 2.0, 3.0, 4.0};
    private static final double[] DEF_UPGRADE_AMOUNT = {1.0, 2.0, 4.0, 8.0, 16.0};
    private static final int[] DEF_VACUUM_RANGE     = {3, 5, 7, 9, 12};
    private static final int[] DEF_FILTER_SLOTS     = {3, 6, 12, 18, 24};

    /// Ceiling for the configurable filter list size of one attachment.
    public static final int MAX_FILTER_SLOTS = 36;

    // Config section names, one per upgrade level.
    private static final String[] UPGRADE_KEYS = {
            "no_upgrade", "improved_upgrade", "advanced_upgrade", "elite_upgrade", "ultimate_upgrade"};

    static {
        // Each push must be matched by a pop; keys end up at paths such as item.<tier id>.speed,
        // fluid.<tier id>.buffer or attachments.elite_upgrade.vacuum_range.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment("Item pipes").push("item");
        for (PipeTier tier : PipeTier.values()) {
            // Each tier gets its own subsection named by tier.id(), so the same key names repeat
            // once per tier.
            b.push(tier.id());
            ITEM_SPEED.put(tier, b.comment("Travel speed of items in blocks per tick")
                    .defineInRange("speed", DEF_ITEM_SPEED[tier.ordinal()], 0.01, 1.0));
            ITEM_STACK.put(tier, b.comment("Max items an extractor on this pipe moves per pulse (before attachment upgrades)")
                    .defineInRange("items_per_pulse", DEF_ITEM_STACK[tier.ordinal()], 1, 64));
            b.pop();
        }
        ITEM_EXTRACT_INTERVAL = b.comment("Ticks between item extractor pulses (divided by the attachment upgrade speed multiplier)")
                .defineInRange("extract_interval", 20, 1, 1200);
        ITEM_MAX_REROUTES = b.comment("How often an item that cannot be delivered is re-routed before it waits in the pipe (or is dropped, see drop_on_overflow)")
                .defineInRange("max_reroutes", 4, 1, 64);
        ITEM_DROP_ON_OVERFLOW = b.comment("Drop items that cannot be delivered after max_reroutes (old behaviour). "
                        + "When false they wait inside the pipe and retry until a destination has room.")
                .define("drop_on_overflow", false);
        b.pop();

        b.comment("Fluid pipes").push("fluid");
        for (PipeTier tier : PipeTier.values()) {
            b.push(tier.id());
            FLUID_RATE.put(tier, b.comment("Max mB per tick through a pipe")
                    .defineInRange("rate", DEF_FLUID_RATE[tier.ordinal()], 1, Integer.MAX_VALUE));
            FLUID_BUFFER.put(tier, b.comment("Network buffer contributed by each pipe segment (mB)")
                    .defineInRange("buffer", DEF_FLUID_BUFFER[tier.ordinal()], 1, Integer.MAX_VALUE));
            b.pop();
        }
        b.pop();

        b.comment("Gas pipes (Mekanism chemicals; only used when Mekanism is installed)").push("gas");
        for (PipeTier tier : PipeTier.values()) {
            b.push(tier.id());
            GAS_RATE.put(tier, b.comment("Max mB per tick through a pipe")
                    .defineInRange("rate", DEF_GAS_RATE[tier.ordinal()], 1, Integer.MAX_VALUE));
            GAS_BUFFER.put(tier, b.comment("Network buffer contributed by each pipe segment (mB)")
                    .defineInRange("buffer", DEF_GAS_BUFFER[tier.ordinal()], 1, Integer.MAX_VALUE));
            b.pop();
        }
        b.pop();

        b.comment("Energy pipes (FE)").push("energy");
        for (PipeTier tier : PipeTier.values()) {
            b.push(tier.id());
            ENERGY_RATE.put(tier, b.comment("Max FE per tick through a pipe")
                    .defineInRange("rate", DEF_ENERGY_RATE[tier.ordinal()], 1, Integer.MAX_VALUE));
            b.pop();
        }
        b.pop();

        b.comment("Universal pipes").push("universal");
        UNIVERSAL_MULTIPLIER = b.comment("Each universal channel uses the matching per-tier value of the single-type pipe times this")
                .defineInRange("multiplier", 1.0, 0.01, 100.0);
        b.pop();

        b.comment("Attachments. Each attachment has one upgrade slot; the values below apply per upgrade level.")
                .push("attachments");
        // Five iterations, one per upgrade level, matching the five-element arrays and
        // UPGRADE_KEYS.
        for (int i = 0; i < 5; i++) {
            b.push(UPGRADE_KEYS[i]);
            UPGRADE_SPEED[i] = b.comment("Operation speed multiplier (divides the interval between operations)")
                    .defineInRange("speed_multiplier", DEF_UPGRADE_SPEED[i], 0.1, 100.0);
            UPGRADE_AMOUNT[i] = b.comment("Amount per operation multiplier (items, mB, FE)")
                    .defineInRange("amount_multiplier", DEF_UPGRADE_AMOUNT[i], 0.1, 1000.0);
            VACUUM_RANGE[i] = b.comment("Vacuum pick-up range in blocks")
                    .defineInRange("vacuum_range", DEF_VACUUM_RANGE[i], 1, 32);
            // Capped by MAX_FILTER_SLOTS, so no upgrade level can configure more than 36 entries.
            FILTER_SLOTS[i] = b.comment("Filter list size of attachments with this upgrade (entries beyond it are kept but ignored)")
                    .defineInRange("filter_slots", DEF_FILTER_SLOTS[i], 1, MAX_FILTER_SLOTS);
            b.pop();
        }
        VACUUM_INTERVAL = b.comment("Ticks between vacuum scans (divided by the speed multiplier)")
                .defineInRange("vacuum_interval", 10, 1, 1200);
        DISTRIBUTOR_MAX_WEIGHT = b.comment("Highest weight a distributor direction can be set to")
                .defineInRange("distributor_max_weight", 64, 1, 1024);
        DETECTOR_HOLD_TICKS = b.comment("Ticks a detector keeps its redstone signal after resources stopped passing")
                .defineInRange("detector_hold_ticks", 10, 0, 1200);
        DETECTOR_SIGNAL_STRENGTH = b.comment("Redstone signal strength of an active detector")
                .defineInRange("detector_signal_strength", 15, 1, 15);
        b.pop();

        b.comment("Networks").push("network");
        // Unlike the other ranges this one admits 0, which the spec comment defines as no limit.
        MAX_NETWORK_SIZE = b.comment("Max pipes in one network (0 = unlimited). Larger networks still form but log a warning.")
                .defineInRange("max_network_size", 0, 0, Integer.MAX_VALUE);
        MAX_SYNCED_ITEMS = b.comment("Max travelling items per clear pipe synced to clients for rendering")
                .defineInRange("max_synced_items", 16, 0, 256);
        b.pop();

        // Every option field above must be assigned before this call; SPEC is the object whose
        // load state the getters check.
        SPEC = b.build();
    }

    private ServerConfig() {
    }

    // Reads return the spec defaults until the config has been loaded.
    private static boolean loaded() {
        // All getters below depend on this check; before loading they return defaults rather than
        // reading the value.
        return SPEC.isLoaded();
    }

    private static int i(ModConfigSpec.IntValue value) {
        return loaded() ? value.get() : value.getDefault();
    }

    private static double d(ModConfigSpec.DoubleValue value) {
        return loaded() ? value.get() : value.getDefault();
    }

    private static boolean bool(ModConfigSpec.BooleanValue value) {
        return loaded() ? value.get() : value.getDefault();
    }

    private static double mult(PipeType type) {
        // Single-type pipes use the raw per-tier value; universal types scale it by the configured
        // multiplier, 0.01 to 100.
        return type.isUniversal() ? universalMultiplier() : 1.0;
    }

    private static int scaled(int value, PipeType type) {
        // The product is a double rounded to a long, so it cannot overflow int before clamping:
        // fluid rate 16000 times 100 gives 1600000, Integer.MAX_VALUE times 100 clamps to
        // Integer.MAX_VALUE, and 1 times 0.01 rounds to 0 and is raised to 1.
        return (int) Math.max(1L, Math.min(Integer.MAX_VALUE, Math.round(value * mult(type))));
    }

    public static double itemSpeed(PipeTier tier, PipeType type) {
        // Speed is capped at one block per tick even after scaling: a per-tier value of 0.5 on a
        // universal pipe with multiplier 4 gives 2.0, which is cut to 1.0.
        return Math.min(1.0, d(ITEM_SPEED.get(tier)) * mult(type));
    }

    public static int itemsPerPulse(PipeTier tier, PipeType type) {
        // Capped at one full stack: 32 items per pulse times a multiplier of 3 gives 96, which is
        // cut to 64; the floor of 1 comes from scaled.
        return Math.min(64, scaled(i(ITEM_STACK.get(tier)), type));
    }

    public static int itemExtractInterval() {
        return i(ITEM_EXTRACT_INTERVAL);
    }

    public static int itemMaxReroutes() {
        return i(ITEM_MAX_REROUTES);
    }

    public static boolean itemDropOnOverflow() {
        return bool(ITEM_DROP_ON_OVERFLOW);
    }

    public static int fluidRate(PipeTier tier, PipeType type) {
        return scaled(i(FLUID_RATE.get(tier)), type);
    }

    public static int fluidBuffer(PipeTier tier, PipeType type) {
        return scaled(i(FLUID_BUFFER.get(tier)), type);
    }

    public static int gasRate(PipeTier tier, PipeType type) {
        return scaled(i(GAS_RATE.get(tier)), type);
    }

    public static int gasBuffer(PipeTier tier, PipeType type) {
        return scaled(i(GAS_BUFFER.get(tier)), type);
    }

    public static int energyRate(PipeTier tier, PipeType type) {
        return scaled(i(ENERGY_RATE.get(tier)), type);
    }

    public static double universalMultiplier() {
        return d(UNIVERSAL_MULTIPLIER);
    }

    public static double upgradeSpeedMultiplier(int upgradeLevel) {
        // Out-of-range levels are clamped instead of throwing: -1 reads the no_upgrade section and
        // 7 reads ultimate_upgrade, as in the other per-level getters.
        return d(UPGRADE_SPEED[Math.max(0, Math.min(4, upgradeLevel))]);
    }

    public static double upgradeAmountMultiplier(int upgradeLevel) {
        return d(UPGRADE_AMOUNT[Math.max(0, Math.min(4, upgradeLevel))]);
    }

    public static int filterSlots(int upgradeLevel) {
        int level = Math.max(0, Math.min(4, upgradeLevel));
        // Before loading this reads DEF_FILTER_SLOTS directly, which holds the same numbers the
        // spec was defined with.
        return loaded() ? FILTER_SLOTS[level].get() : DEF_FILTER_SLOTS[level];
    }

    public static int vacuumRange(int upgradeLevel) {
        return i(VACUUM_RANGE[Math.max(0, Math.min(4, upgradeLevel))]);
    }

    public static int vacuumInterval() {
        return i(VACUUM_INTERVAL);
    }

    public static int distributorMaxWeight() {
        return i(DISTRIBUTOR_MAX_WEIGHT);
    }

    public static int detectorHoldTicks() {
        return i(DETECTOR_HOLD_TICKS);
    }

    public static int detectorSignalStrength() {
        return i(DETECTOR_SIGNAL_STRENGTH);
    }

    public static int maxNetworkSize() {
        return i(MAX_NETWORK_SIZE);
    }

    public static int maxSyncedItems() {
        // May be 0, which the spec allows, so callers can receive no synced items per pipe.
        return i(MAX_SYNCED_ITEMS);
    }
}
