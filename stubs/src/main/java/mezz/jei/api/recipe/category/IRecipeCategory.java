// Stand-in for JEI 19's mezz.jei.api.recipe.category.IRecipeCategory: only the recipe type the host reads.
package mezz.jei.api.recipe.category;

import mezz.jei.api.recipe.RecipeType;

public interface IRecipeCategory<T> {
    RecipeType<T> getRecipeType();
}
