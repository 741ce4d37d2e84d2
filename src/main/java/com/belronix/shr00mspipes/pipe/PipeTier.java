package com.belronix.shr00mspipes.pipe;

import org.jetbrains.annotations.Nullable;

/**
 * The five pipe tiers. The ordinal is the upgrade level: ServerConfig's default arrays,
 * DuctLook.ITEM_GLOW and the exhaustive switches follow this order.
 */
public enum PipeTier {
    BASIC(0xAAAAAA),
    IMPROVED(0x55FF55),
    ADVANCED(0x5555FF),
    ELITE(0xFFAA00),
    ULTIMATE(0xAA00AA);

    private final int colour;

    PipeTier(int colour) {
        this.colour = colour;
    }

    /** The lower-case name, used in ids and config keys. */
    public String id() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    /** 0xRRGGBB colour of the tier's name. */
    public int colour() {
        return colour;
    }

    /** The tier above, or null for ULTIMATE. */
    public @Nullable PipeTier next() {
        return ordinal() + 1 < values().length ? values()[ordinal() + 1] : null;
    }

    /** The tier below, or null for BASIC. */
    public @Nullable PipeTier previous() {
        return ordinal() > 0 ? values()[ordinal() - 1] : null;
    }

    public static PipeTier byIndex(int index) {
        PipeTier[] values = values();
        // floorMod wraps any index, negatives included, like TransferChannel.byIndex.
        return values[Math.floorMod(index, values.length)];
    }
}
