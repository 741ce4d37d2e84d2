// Stand-in for JEI 19's mezz.jei.api.recipe.vanilla.IJeiIngredientInfoRecipe: only the ingredients an information page is for.
package mezz.jei.api.recipe.vanilla;

import java.util.List;
import mezz.jei.api.ingredients.ITypedIngredient;

public interface IJeiIngredientInfoRecipe {
    List<ITypedIngredient<?>> getIngredients();
}
