package com.belronix.shr00mspipes.attachment;

import net.minecraft.network.chat.Component;

/** How a transfer attachment orders or spreads what it sends among its destinations. */
public enum DistributionMode {
    NEAREST("nearest"),
    FURTHEST("furthest"),
    ROUND_ROBIN("round_robin"),
    RANDOM("random");

    private final String id;

    DistributionMode(String id) {
        this.id = id;
    }

    /** Saved as "distribution". */
    public String id() {
        return id;
    }

    public Component displayName() {
        return Component.translatable("gui.shr00mspipes.distribution." + id);
    }

    public static DistributionMode byIndex(int index) {
        DistributionMode[] values = values();
        // floorMod wraps any index, negatives included.
        return values[Math.floorMod(index, values.length)];
    }
}
