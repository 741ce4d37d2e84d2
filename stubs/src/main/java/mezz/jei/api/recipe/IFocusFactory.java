// Stand-in for JEI 19's mezz.jei.api.recipe.IFocusFactory: only the focus creation this mod calls.
package mezz.jei.api.recipe;

import mezz.jei.api.ingredients.IIngredientType;

public interface IFocusFactory {
    <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> ingredientType, V ingredient);
}
