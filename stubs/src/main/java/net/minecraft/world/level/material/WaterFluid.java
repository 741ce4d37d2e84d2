// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.WaterFluid: water, placed as Blocks.WATER.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidType;

public class WaterFluid extends FlowingFluid {
    /**
     * A fluid type made here, unlike NeoForge, where water returns its registered water type
     * instead.
     */
    private static final FluidType TYPE = new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.water"));

    @Override
    public FluidType getFluidType() {
        return TYPE;
    }

    @Override
    public Item getBucket() {
        return Items.WATER_BUCKET;
    }

    @Override
    public int getTickDelay(LevelReader level) {
        return 5;
    }

    @Override
    protected BlockState createLegacyBlock(FluidState state) {
        return Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, LiquidBlock.levelOf(state));
    }
}
