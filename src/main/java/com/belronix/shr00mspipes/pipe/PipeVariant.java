package com.belronix.shr00mspipes.pipe;

import java.util.ArrayList;
import java.util.List;

/** A pipe's identity: type, tier, and whether it is the clear variant. */
public record PipeVariant(PipeType type, PipeTier tier, boolean clear) {

    public String id() {
        // Example: a clear gas pipe of tier id "t" gives "t_clear_gas_pipe". The non-clear one
        // gives "t_gas_pipe".
        return tier.id() + (clear ? "_clear_" : "_") + type.id() + "_pipe";
    }

    /**
     * Type and clear flag are kept; only the tier changes.
     */
    public PipeVariant withTier(PipeTier tier) {
        return new PipeVariant(type, tier, clear);
    }

    /** All variants whose type is available. */
    public static List<PipeVariant> all() {
        return collect(false);
    }

    /** All variants, including those of unavailable types. */
    public static List<PipeVariant> allIncludingOptional() {
        return collect(true);
    }

    /**
     * Types come in enum order, then non-clear before clear, then tiers in enum order.
     */
    private static List<PipeVariant> collect(boolean optional) {
        List<PipeVariant> list = new ArrayList<>();
        for (PipeType type : PipeType.values()) {
            // Without Mekanism this drops GAS variants. Universal variants stay.
            if (!optional && !type.isAvailable()) continue;
            for (boolean clear : type.hasClearVariant() ? new boolean[] {false, true}
                    : new boolean[] {false}) {
                // Tier order within each type and clear flavour.
                for (PipeTier tier : PipeTier.values()) {
                    list.add(new PipeVariant(type, tier, clear));
                }
            }
        }
        return list;
    }
}
