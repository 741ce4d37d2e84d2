// Stand-in for JEI 19's mezz.jei.api.ingredients.IIngredientType: the ingredient's class, used to cast typed values.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}
