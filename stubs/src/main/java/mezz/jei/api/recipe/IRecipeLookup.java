// Stand-in for JEI 19's mezz.jei.api.recipe.IRecipeLookup: only focus narrowing and the result stream.
package mezz.jei.api.recipe;

import java.util.Collection;
import java.util.stream.Stream;

public interface IRecipeLookup<R> {
    IRecipeLookup<R> limitFocus(Collection<? extends IFocus<?>> focuses);

    Stream<R> get();
}
