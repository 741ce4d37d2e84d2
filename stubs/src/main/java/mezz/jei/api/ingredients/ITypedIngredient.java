// Stand-in for JEI 19's mezz.jei.api.ingredients.ITypedIngredient: an ingredient with its type.
package mezz.jei.api.ingredients;

import java.util.Optional;

public interface ITypedIngredient<T> {
    IIngredientType<T> getType();

    T getIngredient();

    default <V> Optional<V> getIngredient(IIngredientType<V> ingredientType) {
        if (getType() != ingredientType) {
            return Optional.empty();
        }
        return Optional.<V>of(ingredientType.getIngredientClass().cast(getIngredient()));
    }
}
