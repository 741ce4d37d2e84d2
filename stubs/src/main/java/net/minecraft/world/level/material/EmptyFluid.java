// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.EmptyFluid: the fluid of every dry block.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidType;

public class EmptyFluid extends Fluid {
    private static final FluidType TYPE = new FluidType(FluidType.Properties.create().descriptionId("fluid_type.minecraft.empty").density(0));

    /**
     * NeoForge returns the registered NeoForgeMod.EMPTY_TYPE here; this stub gives its own
     * instance.
     */
    @Override
    public FluidType getFluidType() {
        return TYPE;
    }

    @Override
    public Item getBucket() {
        return Items.AIR;
    }

    @Override
    protected BlockState createLegacyBlock(FluidState state) {
        return Blocks.AIR.defaultBlockState();
    }
}
