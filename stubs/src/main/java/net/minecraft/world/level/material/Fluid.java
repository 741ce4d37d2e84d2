// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.Fluid: only the members this mod and the host call.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidType;

public abstract class Fluid {
    private FluidState defaultFluidState;

    protected Fluid() {
    }

    public final FluidState defaultFluidState() {
        if (defaultFluidState == null) {
            defaultFluidState = createDefaultState();
        }
        return defaultFluidState;
    }

    protected FluidState createDefaultState() {
        return new FluidState(this, 0, false, false);
    }

    public abstract Item getBucket();

    public abstract FluidType getFluidType();

    /**
     * Returns 0 for any fluid not overriding it; in Minecraft this method is abstract.
     */
    public int getTickDelay(LevelReader level) {
        return 0;
    }

    protected abstract BlockState createLegacyBlock(FluidState state);

    @Override
    public String toString() {
        return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}";
    }
}
