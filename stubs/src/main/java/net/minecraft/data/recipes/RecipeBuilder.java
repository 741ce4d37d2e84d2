// Stand-in for Minecraft 1.21.1's net.minecraft.data.recipes.RecipeBuilder: the shared save path of the recipe builders.
package net.minecraft.data.recipes;

import net.minecraft.advancements.Criterion;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/**
 * The game's interface also has group(String) and save(output, String id); this stub has neither.
 */
public interface RecipeBuilder {
    ResourceLocation ROOT_RECIPE_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("minecraft", "recipes/root");

    RecipeBuilder unlockedBy(String name, Criterion<?> criterion);

    Item getResult();

    void save(RecipeOutput output, ResourceLocation id);

    default void save(RecipeOutput output) {
        save(output, getDefaultRecipeId(getResult()));
    }

    static ResourceLocation getDefaultRecipeId(ItemLike item) {
        return BuiltInRegistries.ITEM.getKey(item.asItem());
    }
}
