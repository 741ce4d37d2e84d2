package com.belronix.shr00mspipes.pipe;

import com.belronix.shr00mspipes.util.ModCompat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.util.StringRepresentable;

/** The transport media a pipe variant carries. */
public enum PipeType implements StringRepresentable {
    /**
     * Declaration order sets the order of PipeVariant.all().
     */
    ITEM("item", true, false),
    FLUID("fluid", true, false),
    GAS("gas", true, true),
    ENERGY("energy", false, false),
    UNIVERSAL("universal", false, false);

    private final String id;
    /** Whether this type also comes in a clear variant. */
    private final boolean hasClearVariant;
    /** Whether this type only exists when Mekanism is loaded. */
    private final boolean needsMekanism;

    PipeType(String id, boolean hasClearVariant, boolean needsMekanism) {
        this.id = id;
        this.hasClearVariant = hasClearVariant;
        this.needsMekanism = needsMekanism;
    }

    public String id() {
        return id;
    }

    public boolean hasClearVariant() {
        return hasClearVariant;
    }

    /** Whether this type's required mods are present. */
    public boolean isAvailable() {
        // Only GAS sets needsMekanism, so it is the only type that can be unavailable.
        return !needsMekanism || ModCompat.mekanismLoaded();
    }

    public boolean isUniversal() {
        return this == UNIVERSAL;
    }

    /** The channels this type moves. Universal includes gas only when
     * Mekanism is loaded. */
    public Set<TransferChannel> channels() {
        // A new EnumSet is built on every call, so callers may modify it without affecting others.
        return switch (this) {
            case ITEM -> EnumSet.of(TransferChannel.ITEM);
            case FLUID -> EnumSet.of(TransferChannel.FLUID);
            case GAS -> EnumSet.of(TransferChannel.GAS);
            case ENERGY -> EnumSet.of(TransferChannel.ENERGY);
            // Mekanism presence is checked on each call, not cached.
            case UNIVERSAL -> ModCompat.mekanismLoaded()
                    ? EnumSet.of(TransferChannel.ITEM, TransferChannel.FLUID,
                            TransferChannel.GAS, TransferChannel.ENERGY)
                    : EnumSet.of(TransferChannel.ITEM, TransferChannel.FLUID,
                            TransferChannel.ENERGY);
        };
    }

    /** Whether this type moves the given channel. */
    public boolean carries(TransferChannel channel) {
        // Builds a fresh set on each call.
        return channels().contains(channel);
    }

    /** Whether two adjacent pipes of these types connect. Same types always
     * join; universal joins a single-channel type whose channel it carries. */
    public boolean canJoin(PipeType other) {
        // This also covers UNIVERSAL meeting UNIVERSAL.
        if (this == other) return true;
        if (this == UNIVERSAL) {
            // Universal joins ITEM, FLUID and ENERGY. It joins GAS only while Mekanism is loaded.
            return other.channels().size() == 1 && carries(other.channels().iterator().next());
        }
        if (other == UNIVERSAL) {
            return channels().size() == 1 && other.carries(channels().iterator().next());
        }
        // Two different single-channel types, such as ITEM and FLUID, never join.
        return false;
    }

    @Override
    public String getSerializedName() {
        return id;
    }
}
