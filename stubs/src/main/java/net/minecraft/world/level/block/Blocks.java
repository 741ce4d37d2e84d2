// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.Blocks: the few vanilla blocks this mod and its tests need, registered into BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public class Blocks {
    public static final Block AIR = register("air",
            new AirBlock(BlockBehaviour.Properties.of().replaceable().noCollission().air()));
    /**
     * Stone and the redstone block below omit requiresCorrectToolForDrops, which the game sets on
     * both, so here they carry no tool requirement.
     */
    public static final Block STONE = register("stone",
            new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F)));
    public static final Block WATER = register("water",
            new LiquidBlock(Fluids.WATER, BlockBehaviour.Properties.of().mapColor(MapColor.WATER).replaceable()
                    .noCollission().strength(100.0F).pushReaction(PushReaction.DESTROY).liquid()));
    public static final Block LAVA = register("lava",
            new LiquidBlock(Fluids.LAVA, BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).replaceable()
                    .noCollission().strength(100.0F).pushReaction(PushReaction.DESTROY).liquid()));
    public static final Block SPONGE = register("sponge",
            new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_YELLOW).strength(0.6F)
                    .sound(SoundType.GRASS)));
    public static final Block CHEST = register("chest",
            new ChestBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD)
                    .isRedstoneConductor((state, level, pos) -> false), () -> BlockEntityType.CHEST));
    public static final Block REDSTONE_WIRE = register("redstone_wire",
            new RedStoneWireBlock(BlockBehaviour.Properties.of().noCollission().instabreak()
                    .pushReaction(PushReaction.DESTROY)));
    public static final Block COMPARATOR = register("comparator",
            new ComparatorBlock(BlockBehaviour.Properties.of().instabreak().pushReaction(PushReaction.DESTROY)));
    public static final Block REDSTONE_BLOCK = register("redstone_block",
            new PoweredBlock(BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).strength(5.0F, 6.0F)
                    .sound(SoundType.METAL).isRedstoneConductor((state, level, pos) -> false)));

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }
}
