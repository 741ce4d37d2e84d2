package com.belronix.shr00mspipes.pipe;

import org.jetbrains.annotations.Nullable;

/** Sprite names and render flags used to draw a duct block of a given
 * {@link PipeVariant}.
 */
public record DuctLook(String base, String connection, @Nullable String inner,
                       @Nullable String frame, boolean opaque, boolean innerTranslucent) {

    /** Which clear item pipes get a translucent inner layer, indexed by
     * {@link PipeTier} ordinal. */
    private static final boolean[] ITEM_GLOW =
            {false, true, false, true, true};

    /**
     * Example: a clear item pipe of tier id "t" gets base "t_clear_item" and connection "t_item".
     * The connection sprite ignores the clear flag.
     */
    public static DuctLook of(PipeVariant variant) {
        PipeTier tier = variant.tier();
        PipeType type = variant.type();
        boolean clear = variant.clear();
        String base = tier.id() + "_" + (clear ? "clear_" : "") + type.id();
        String connection = tier.id() + "_" + type.id();
        boolean ultimate = tier == PipeTier.ULTIMATE;

        // The switch has no default, so adding a PipeType without a case here fails to compile.
        return switch (type) {
            // ITEM_GLOW is indexed by tier ordinal and must have one entry per PipeTier. Clear
            // item pipes are never opaque, glowing or not.
            case ITEM -> new DuctLook(base, connection,
                    clear && ITEM_GLOW[tier.ordinal()] ? base + "_inner" : null,
                    null, !clear, clear && ITEM_GLOW[tier.ordinal()]);
            // Only the ultimate tier has a frame sprite.
            case FLUID, GAS -> new DuctLook(base, connection, null,
                    ultimate ? base + "_frame" : null, !clear, false);
            // Advanced tier and above draw the inner layer translucent.
            case ENERGY -> new DuctLook(base, connection, base + "_inner", null,
                    false, tier.ordinal() >= PipeTier.ADVANCED.ordinal());
            // Universal pipes always have a frame, no inner layer, and are opaque.
            case UNIVERSAL -> new DuctLook(base, connection, null, base + "_frame",
                    true, false);
        };
    }
}
