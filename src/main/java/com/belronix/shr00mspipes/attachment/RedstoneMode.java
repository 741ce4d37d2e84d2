package com.belronix.shr00mspipes.attachment;

import net.minecraft.network.chat.Component;

/** How a redstone-conditional attachment reacts to the pipe's redstone signal. */
public enum RedstoneMode {
    ALWAYS("always"),
    HIGH("high"),
    LOW("low"),
    NEVER("never");

    private final String id;

    RedstoneMode(String id) {
        this.id = id;
    }

    /** Whether the attachment may act for this redstone state + mode. */
    public boolean allows(boolean powered) {
        return switch (this) {
            case ALWAYS -> true;
            case HIGH -> powered;
            case LOW -> !powered;
            case NEVER -> false;
        };
    }

    public String id() {
        return id;
    }

    public Component displayName() {
        return Component.translatable("gui.shr00mspipes.redstone." + id);
    }

    public static RedstoneMode byIndex(int index) {
        RedstoneMode[] values = values();
        // floorMod wraps any index, negatives included: -1 gives NEVER and 4 gives ALWAYS.
        return values[Math.floorMod(index, values.length)];
    }
}
