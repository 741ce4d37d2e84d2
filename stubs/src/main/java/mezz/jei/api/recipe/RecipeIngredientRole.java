// Stand-in for JEI 19's mezz.jei.api.recipe.RecipeIngredientRole: only the role this mod focuses with.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    OUTPUT
}
