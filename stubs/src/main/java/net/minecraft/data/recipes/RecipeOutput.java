// Stand-in for Minecraft 1.21.1's net.minecraft.data.recipes.RecipeOutput (NeoForge form): recipes arrive as their JSON, not as Recipe objects.
package net.minecraft.data.recipes;

import com.google.gson.JsonObject;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.conditions.ICondition;
import org.jetbrains.annotations.Nullable;

public interface RecipeOutput {
    void accept(ResourceLocation id, JsonObject recipe, @Nullable AdvancementHolder advancement, ICondition... conditions);

    Advancement.Builder advancement();

    // Everything saved through the returned output carries these conditions too (outer ones first).
    default RecipeOutput withConditions(ICondition... conditions) {
        RecipeOutput parent = this;
        ICondition[] added = conditions.clone();
        return new RecipeOutput() {
            @Override
            public void accept(ResourceLocation id, JsonObject recipe, @Nullable AdvancementHolder advancement,
                               ICondition... more) {
                ICondition[] all = new ICondition[added.length + more.length];
                System.arraycopy(added, 0, all, 0, added.length);
                System.arraycopy(more, 0, all, added.length, more.length);
                parent.accept(id, recipe, advancement, all);
            }

            @Override
            public Advancement.Builder advancement() {
                return parent.advancement();
            }
        };
    }
}
