// Stand-in for JEI 19's mezz.jei.api.helpers.IJeiHelpers: only the focus factory.
package mezz.jei.api.helpers;

import mezz.jei.api.recipe.IFocusFactory;

public interface IJeiHelpers {
    IFocusFactory getFocusFactory();
}
