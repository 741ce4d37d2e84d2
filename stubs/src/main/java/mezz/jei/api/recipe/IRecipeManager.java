// Stand-in for JEI 19's mezz.jei.api.recipe.IRecipeManager: only the lookup and category access this mod calls.
package mezz.jei.api.recipe;

import mezz.jei.api.recipe.category.IRecipeCategory;

public interface IRecipeManager {
    <R> IRecipeLookup<R> createRecipeLookup(RecipeType<R> recipeType);

    <T> IRecipeCategory<T> getRecipeCategory(RecipeType<T> recipeType);
}
