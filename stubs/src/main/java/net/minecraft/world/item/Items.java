// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Items: the vanilla items this mod and the host use; each registers itself as "minecraft:<id>".
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item CHEST = register("chest", new BlockItem(Blocks.CHEST, new Item.Properties()));
    /**
     * Minecraft's sponge is a BlockItem; this one places nothing.
     */
    public static final Item SPONGE = register("sponge", new Item(new Item.Properties()));
    /**
     * Minecraft's potion and glass bottle are item subclasses that are drunk or filled; here both
     * are plain items.
     */
    public static final Item POTION = register("potion", new Item(new Item.Properties().stacksTo(1)));
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item BUCKET = register("bucket", new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16)));
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Fluids.WATER, new Item.Properties().stacksTo(1)));
    public static final Item LAVA_BUCKET = register("lava_bucket", new BucketItem(Fluids.LAVA, new Item.Properties().stacksTo(1)));
    /**
     * Each of these is a BlockItem in Minecraft; here each is a plain item, so it places nothing
     * and Item.byBlock gives AIR for its block.
     */
    public static final Item HOPPER = register("hopper", new Item(new Item.Properties()));
    public static final Item COMPARATOR = register("comparator", new Item(new Item.Properties()));
    public static final Item OBSERVER = register("observer", new Item(new Item.Properties()));
    public static final Item PISTON = register("piston", new Item(new Item.Properties()));
    public static final Item LEVER = register("lever", new Item(new Item.Properties()));
    public static final Item IRON_BARS = register("iron_bars", new Item(new Item.Properties()));
    public static final Item IRON_TRAPDOOR = register("iron_trapdoor", new Item(new Item.Properties()));
    public static final Item SMOOTH_STONE = register("smooth_stone", new Item(new Item.Properties()));
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Item(new Item.Properties()));
    public static final Item WHITE_DYE = dye(DyeColor.WHITE);
    public static final Item ORANGE_DYE = dye(DyeColor.ORANGE);
    public static final Item MAGENTA_DYE = dye(DyeColor.MAGENTA);
    public static final Item LIGHT_BLUE_DYE = dye(DyeColor.LIGHT_BLUE);
    public static final Item YELLOW_DYE = dye(DyeColor.YELLOW);
    public static final Item LIME_DYE = dye(DyeColor.LIME);
    public static final Item PINK_DYE = dye(DyeColor.PINK);
    public static final Item GRAY_DYE = dye(DyeColor.GRAY);
    public static final Item LIGHT_GRAY_DYE = dye(DyeColor.LIGHT_GRAY);
    public static final Item CYAN_DYE = dye(DyeColor.CYAN);
    public static final Item PURPLE_DYE = dye(DyeColor.PURPLE);
    public static final Item BLUE_DYE = dye(DyeColor.BLUE);
    public static final Item BROWN_DYE = dye(DyeColor.BROWN);
    public static final Item GREEN_DYE = dye(DyeColor.GREEN);
    public static final Item RED_DYE = dye(DyeColor.RED);
    public static final Item BLACK_DYE = dye(DyeColor.BLACK);

    private static Item dye(DyeColor color) {
        return register(color.getName() + "_dye", new DyeItem(color, new Item.Properties()));
    }

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }
}
