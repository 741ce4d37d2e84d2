// Stand-in for JEI 19's mezz.jei.api.constants.VanillaTypes: only the item stack ingredient type.
package mezz.jei.api.constants;

import mezz.jei.api.ingredients.IIngredientTypeWithSubtypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class VanillaTypes {
    /**
     * Unlike JEI's item type, this gives no getIngredientBaseClass, only the ingredient class and
     * the item.
     */
    public static final IIngredientTypeWithSubtypes<Item, ItemStack> ITEM_STACK = new IIngredientTypeWithSubtypes<>() {
        @Override
        public Class<? extends ItemStack> getIngredientClass() {
            return ItemStack.class;
        }

        @Override
        public Item getBase(ItemStack ingredient) {
            return ingredient.getItem();
        }

        @Override
        public String toString() {
            return "jei:item_stack";
        }
    };

    private VanillaTypes() {
    }
}
