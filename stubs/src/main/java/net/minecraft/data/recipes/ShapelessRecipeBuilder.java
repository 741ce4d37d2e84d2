// Stand-in for Minecraft 1.21.1's net.minecraft.data.recipes.ShapelessRecipeBuilder: builds a shapeless crafting recipe, saved as 1.21.1 JSON.
package net.minecraft.data.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.advancements.Criterion;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public class ShapelessRecipeBuilder implements RecipeBuilder {
    private final RecipeCategory category;
    private final Item result;
    private final int count;
    private final List<Ingredient> ingredients = new ArrayList<>();
    private final Map<String, Criterion<?>> criteria = new LinkedHashMap<>();

    private ShapelessRecipeBuilder(RecipeCategory category, ItemLike result, int count) {
        this.category = category;
        this.result = result.asItem();
        this.count = count;
    }

    public static ShapelessRecipeBuilder shapeless(RecipeCategory category, ItemLike result) {
        return shapeless(category, result, 1);
    }

    public static ShapelessRecipeBuilder shapeless(RecipeCategory category, ItemLike result, int count) {
        return new ShapelessRecipeBuilder(category, result, count);
    }

    public ShapelessRecipeBuilder requires(TagKey<Item> tag) {
        ingredients.add(Ingredient.of(tag));
        return this;
    }

    public ShapelessRecipeBuilder requires(ItemLike item) {
        ingredients.add(Ingredient.of(item));
        return this;
    }

    @Override
    public ShapelessRecipeBuilder unlockedBy(String name, Criterion<?> criterion) {
        criteria.put(name, criterion);
        return this;
    }

    @Override
    public Item getResult() {
        return result;
    }

    @Override
    public void save(RecipeOutput output, ResourceLocation id) {
        // This stub checks only the ingredient count; Minecraft's builder also throws
        // IllegalStateException ("No way of obtaining recipe") when no unlockedBy criterion was
        // added, which this stub lets through.
        if (ingredients.isEmpty() || ingredients.size() > 9) {
            throw new IllegalStateException("Shapeless recipe " + id + " needs 1 to 9 ingredients, has " + ingredients.size());
        }
        JsonObject json = new JsonObject();
        json.addProperty("type", "minecraft:crafting_shapeless");
        json.addProperty("category", ShapedRecipeBuilder.bookCategory(category));
        JsonArray list = new JsonArray();
        ingredients.forEach(ingredient -> list.add(ingredient.toJson()));
        json.add("ingredients", list);
        json.add("result", ShapedRecipeBuilder.resultJson(result, count));
        output.accept(id, json, ShapedRecipeBuilder.unlockAdvancement(output, id, category, criteria));
    }
}
