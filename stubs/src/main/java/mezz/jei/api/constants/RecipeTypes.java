// Stand-in for JEI 19's mezz.jei.api.constants.RecipeTypes: only the information recipe type this mod uses.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.vanilla.IJeiIngredientInfoRecipe;
import net.minecraft.resources.ResourceLocation;

public final class RecipeTypes {
    public static final RecipeType<IJeiIngredientInfoRecipe> INFORMATION =
            new RecipeType<>(ResourceLocation.fromNamespaceAndPath("jei", "information"), IJeiIngredientInfoRecipe.class);

    private RecipeTypes() {
    }
}
