// Stand-in for JEI 19's mezz.jei.api.runtime.IRecipesGui: only showing given recipes of a category.
package mezz.jei.api.runtime;

import java.util.List;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.category.IRecipeCategory;

public interface IRecipesGui {
    <T> void showRecipes(IRecipeCategory<T> recipeCategory, List<T> recipes, List<IFocus<?>> focuses);
}
