// Stand-in for Minecraft 1.21.1's net.minecraft.advancements.critereon.RecipeUnlockedTrigger: the "has_the_recipe" criterion of recipe advancements.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonObject;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;

public class RecipeUnlockedTrigger {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("minecraft", "recipe_unlocked");

    public static Criterion<TriggerInstance> unlocked(ResourceLocation recipe) {
        return new Criterion<>(ID, new TriggerInstance(recipe));
    }

    /**
     * No player predicate here, unlike the game's instance, which carries an optional one.
     */
    public record TriggerInstance(ResourceLocation recipe) implements CriterionTriggerInstance {
        @Override
        public JsonObject serializeToJson() {
            JsonObject json = new JsonObject();
            json.addProperty("recipe", recipe.toString());
            return json;
        }
    }
}
