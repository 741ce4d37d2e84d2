// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.LavaFluid: lava, placed as Blocks.LAVA.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidType;

public class LavaFluid extends FlowingFluid {
    private static final FluidType TYPE = new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.lava").lightLevel(15).density(3000));

    @Override
    public FluidType getFluidType() {
        return TYPE;
    }

    @Override
    public Item getBucket() {
        return Items.LAVA_BUCKET;
    }

    @Override
    public int getTickDelay(LevelReader level) {
        // Always 30 here; Minecraft returns 10 in ultrawarm dimensions.
        return 30;
    }

    @Override
    protected BlockState createLegacyBlock(FluidState state) {
        return Blocks.LAVA.defaultBlockState().setValue(LiquidBlock.LEVEL, LiquidBlock.levelOf(state));
    }
}
