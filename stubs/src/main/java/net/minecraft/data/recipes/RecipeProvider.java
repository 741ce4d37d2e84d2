// Stand-in for Minecraft 1.21.1's net.minecraft.data.recipes.RecipeProvider (NeoForge form): writes recipes and their unlock advancements.
package net.minecraft.data.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.conditions.ICondition;
import org.jetbrains.annotations.Nullable;

public abstract class RecipeProvider implements DataProvider {
    protected final PackOutput.PathProvider recipePathProvider;
    protected final PackOutput.PathProvider advancementPathProvider;
    private final CompletableFuture<HolderLookup.Provider> registries;

    public RecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        this.recipePathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, "recipe");
        this.advancementPathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, "advancement");
        this.registries = registries;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        // Blocks until the registries are ready, where Minecraft chains the work onto the future
        // with thenCompose.
        HolderLookup.Provider lookup = registries.join();
        Set<ResourceLocation> seen = new HashSet<>();
        List<CompletableFuture<?>> writes = new ArrayList<>();
        buildRecipes(new RecipeOutput() {
            @Override
            public void accept(ResourceLocation id, JsonObject recipe, @Nullable AdvancementHolder advancement,
                               ICondition... conditions) {
                if (!seen.add(id)) throw new IllegalStateException("Duplicate recipe " + id);
                writes.add(DataProvider.saveStable(cache, conditional(recipe, conditions), recipePathProvider.json(id)));
                if (advancement != null) {
                    writes.add(DataProvider.saveStable(cache, conditional(advancement.value().toJson(), conditions),
                            advancementPathProvider.json(advancement.id())));
                }
            }

            @Override
            public Advancement.Builder advancement() {
                return Advancement.Builder.recipeAdvancement().parent(RecipeBuilder.ROOT_RECIPE_ADVANCEMENT);
            }
        }, lookup);
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }

    /**
     * Empty here, so only an override of this two-argument form produces recipes; NeoForge's
     * version forwards to a one-argument buildRecipes(RecipeOutput), which this stub does not
     * have.
     */
    protected void buildRecipes(RecipeOutput output, HolderLookup.Provider registries) {
    }

    @Override
    public String getName() {
        return "Recipes";
    }

    private static JsonObject conditional(JsonObject json, ICondition[] conditions) {
        if (conditions.length == 0) return json;
        JsonArray list = new JsonArray();
        for (ICondition condition : conditions) list.add(condition.toJson());
        JsonObject result = new JsonObject();
        result.add("neoforge:conditions", list);
        json.entrySet().forEach(entry -> result.add(entry.getKey(), entry.getValue()));
        return result;
    }
}
