/*
 * Lists the transfer media a pipe can carry and builds the per-channel PipeUnit for a pipe block
 * entity. ChannelSyncPayload sends channels over the network by ordinal.
 */
package com.belronix.shr00mspipes.pipe;

import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.channel.energy.EnergyPipeUnit;
import com.belronix.shr00mspipes.channel.fluid.FluidPipeUnit;
import com.belronix.shr00mspipes.channel.item.ItemPipeUnit;
import com.belronix.shr00mspipes.compat.mekanism.MekanismCompat;
import com.belronix.shr00mspipes.grid.PipeUnit;

import net.minecraft.util.StringRepresentable;

/** A transfer medium carried by pipes; each one creates its own
 * {@link PipeUnit} via {@link #createUnit}.
 */
public enum TransferChannel implements StringRepresentable {
    /**
     * Ordinals travel over the network, so reordering these constants changes which channel a
     * received index names.
     */
    ITEM("item"),
    FLUID("fluid"),
    // Mekanism gas; its unit is created through MekanismCompat.
    GAS("gas"),
    ENERGY("energy");

    private final String id;

    TransferChannel(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /**
     * Each call builds a new unit bound to the given entity. GAS is built through MekanismCompat
     * rather than constructed here.
     */
    public PipeUnit createUnit(PipeBlockEntity entity) {
        return switch (this) {
            case ITEM -> new ItemPipeUnit(entity);
            case FLUID -> new FluidPipeUnit(entity);
            case GAS -> MekanismCompat.createGasUnit(entity);
            case ENERGY -> new EnergyPipeUnit(entity);
        };
    }

    public static TransferChannel byIndex(int index) {
        TransferChannel[] values = values();
        // floorMod keeps any int in range: with four constants, 4 maps to ITEM and -1 maps to
        // ENERGY.
        return values[Math.floorMod(index, values.length)];
    }

    /**
     * Serialises under the lowercase id, not the constant name.
     */
    @Override
    public String getSerializedName() {
        return id;
    }
}
