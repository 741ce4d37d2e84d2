// Stand-in for Minecraft 1.21.1's net.minecraft.data.recipes.ShapedRecipeBuilder: builds and checks a shaped crafting recipe, saved as 1.21.1 JSON.
package net.minecraft.data.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.advancements.AdvancementRewards;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.critereon.RecipeUnlockedTrigger;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public class ShapedRecipeBuilder implements RecipeBuilder {
    private final RecipeCategory category;
    private final Item result;
    private final int count;
    private final List<String> rows = new ArrayList<>();
    private final Map<Character, Ingredient> key = new LinkedHashMap<>();
    private final Map<String, Criterion<?>> criteria = new LinkedHashMap<>();

    private ShapedRecipeBuilder(RecipeCategory category, ItemLike result, int count) {
        this.category = category;
        this.result = result.asItem();
        this.count = count;
    }

    public static ShapedRecipeBuilder shaped(RecipeCategory category, ItemLike result) {
        return shaped(category, result, 1);
    }

    public static ShapedRecipeBuilder shaped(RecipeCategory category, ItemLike result, int count) {
        return new ShapedRecipeBuilder(category, result, count);
    }

    public ShapedRecipeBuilder define(Character symbol, TagKey<Item> tag) {
        return define(symbol, Ingredient.of(tag));
    }

    public ShapedRecipeBuilder define(Character symbol, ItemLike item) {
        return define(symbol, Ingredient.of(item));
    }

    public ShapedRecipeBuilder define(Character symbol, Ingredient ingredient) {
        if (symbol == ' ') throw new IllegalArgumentException("Symbol ' ' is reserved for empty slots");
        if (key.putIfAbsent(symbol, ingredient) != null) {
            throw new IllegalArgumentException("Symbol '" + symbol + "' is already defined");
        }
        return this;
    }

    public ShapedRecipeBuilder pattern(String row) {
        if (!rows.isEmpty() && row.length() != rows.get(0).length()) {
            throw new IllegalArgumentException("Pattern rows must all have the same width");
        }
        rows.add(row);
        return this;
    }

    @Override
    public ShapedRecipeBuilder unlockedBy(String name, Criterion<?> criterion) {
        criteria.put(name, criterion);
        return this;
    }

    @Override
    public Item getResult() {
        return result;
    }

    @Override
    public void save(RecipeOutput output, ResourceLocation id) {
        // The pattern checks run before the criteria check in unlockAdvancement, so a recipe that
        // fails both reports its pattern, unlike Minecraft, whose ensureValid tests the criteria
        // first.
        if (rows.isEmpty()) throw new IllegalStateException("Shaped recipe " + id + " has no pattern");
        if (rows.size() > 3 || rows.get(0).length() > 3 || rows.get(0).isEmpty()) {
            throw new IllegalStateException("Shaped recipe " + id + " needs a pattern of 1 to 3 rows of 1 to 3 symbols");
        }
        Set<Character> used = new HashSet<>();
        for (String row : rows) {
            for (char c : row.toCharArray()) {
                if (c == ' ') continue;
                if (!key.containsKey(c)) throw new IllegalStateException("Shaped recipe " + id + " uses undefined symbol '" + c + "'");
                used.add(c);
            }
        }
        if (!used.containsAll(key.keySet())) {
            throw new IllegalStateException("Shaped recipe " + id + " defines symbols its pattern does not use");
        }
        JsonObject json = new JsonObject();
        json.addProperty("type", "minecraft:crafting_shaped");
        json.addProperty("category", bookCategory(category));
        JsonObject keyJson = new JsonObject();
        key.forEach((symbol, ingredient) -> keyJson.add(String.valueOf(symbol), ingredient.toJson()));
        json.add("key", keyJson);
        JsonArray pattern = new JsonArray();
        rows.forEach(pattern::add);
        json.add("pattern", pattern);
        json.add("result", resultJson(result, count));
        output.accept(id, json, unlockAdvancement(output, id, category, criteria));
    }

    // The recipe book tab a category shows under.
    static String bookCategory(RecipeCategory category) {
        return category == RecipeCategory.TOOLS ? "equipment" : "misc";
    }

    static JsonObject resultJson(Item item, int count) {
        JsonObject json = new JsonObject();
        json.addProperty("count", count);
        json.addProperty("id", BuiltInRegistries.ITEM.getKey(item).toString());
        return json;
    }

    // recipes/<category>/<name>: unlocked by having the recipe or meeting any of the builder's criteria.
    static AdvancementHolder unlockAdvancement(RecipeOutput output, ResourceLocation id, RecipeCategory category,
                                               Map<String, Criterion<?>> criteria) {
        if (criteria.isEmpty()) throw new IllegalStateException("No way of obtaining recipe " + id);
        var builder = output.advancement()
                .addCriterion("has_the_recipe", RecipeUnlockedTrigger.unlocked(id))
                .rewards(AdvancementRewards.Builder.recipe(id))
                .requirements(AdvancementRequirements.Strategy.OR);
        criteria.forEach(builder::addCriterion);
        return builder.build(ResourceLocation.fromNamespaceAndPath(id.getNamespace(),
                "recipes/" + category.getFolderName() + "/" + id.getPath()));
    }
}
