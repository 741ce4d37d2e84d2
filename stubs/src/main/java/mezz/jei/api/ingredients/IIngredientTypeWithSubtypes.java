// Stand-in for JEI 19's mezz.jei.api.ingredients.IIngredientTypeWithSubtypes: the base (item, fluid) the host matches focuses by.
package mezz.jei.api.ingredients;

public interface IIngredientTypeWithSubtypes<B, I> extends IIngredientType<I> {
    B getBase(I ingredient);
}
