// Stand-in for JEI 19's mezz.jei.api.neoforge.NeoForgeTypes: only the fluid stack ingredient type.
package mezz.jei.api.neoforge;

import mezz.jei.api.ingredients.IIngredientTypeWithSubtypes;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public final class NeoForgeTypes {
    /**
     * Unlike JEI's fluid type, this gives no getIngredientBaseClass, only the ingredient class and
     * the fluid.
     */
    public static final IIngredientTypeWithSubtypes<Fluid, FluidStack> FLUID_STACK = new IIngredientTypeWithSubtypes<>() {
        @Override
        public Class<? extends FluidStack> getIngredientClass() {
            return FluidStack.class;
        }

        @Override
        public Fluid getBase(FluidStack ingredient) {
            return ingredient.getFluid();
        }

        @Override
        public String toString() {
            return "jei:fluid_stack";
        }
    };

    private NeoForgeTypes() {
    }
}
