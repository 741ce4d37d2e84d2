// Stand-in for Minecraft 1.21.1's net.minecraft.advancements.AdvancementRewards: only the recipe rewards datagen writes.
package net.minecraft.advancements;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class AdvancementRewards {
    public static final AdvancementRewards EMPTY = new AdvancementRewards(List.of());
    /**
     * Only recipe ids are kept, unlike the game's rewards, which also hold experience, loot tables
     * and a function.
     */
    private final List<ResourceLocation> recipes;

    private AdvancementRewards(List<ResourceLocation> recipes) {
        this.recipes = List.copyOf(recipes);
    }

    // Host-only: the "rewards" object.
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        if (!recipes.isEmpty()) {
            JsonArray list = new JsonArray();
            recipes.forEach(id -> list.add(id.toString()));
            json.add("recipes", list);
        }
        return json;
    }

    public static class Builder {
        private final List<ResourceLocation> recipes = new ArrayList<>();

        public static Builder recipe(ResourceLocation id) {
            return new Builder().addRecipe(id);
        }

        public Builder addRecipe(ResourceLocation id) {
            recipes.add(id);
            return this;
        }

        public AdvancementRewards build() {
            return new AdvancementRewards(recipes);
        }
    }
}
