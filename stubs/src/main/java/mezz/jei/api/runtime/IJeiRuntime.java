// Stand-in for JEI 19's mezz.jei.api.runtime.IJeiRuntime: only the parts this mod reaches.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IRecipeManager;

public interface IJeiRuntime {
    IRecipeManager getRecipeManager();

    IRecipesGui getRecipesGui();

    IJeiHelpers getJeiHelpers();
}
