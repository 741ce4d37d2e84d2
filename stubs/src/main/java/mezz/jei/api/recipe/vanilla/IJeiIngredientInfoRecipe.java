// Stand-in for JEI 19's mezz.jei.api.recipe.vanilla.IJeiIngredientInfoRecipe: only the ingredients an information page is for.
package mezz.jei.api.recipe.vanilla;


public interface IJeiIngredientInfoRecipe {
}
