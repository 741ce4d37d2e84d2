// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.Fluids: the vanilla fluids, registered into BuiltInRegistries.FLUID.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Fluids {
    public static final Fluid EMPTY = register("empty", new EmptyFluid());
    /**
     * Minecraft also registers flowing_water and flowing_lava; not here.
     */
    public static final FlowingFluid WATER = register("water", new WaterFluid());
    public static final FlowingFluid LAVA = register("lava", new LavaFluid());

    private static <T extends Fluid> T register(String id, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(id), fluid);
    }
}
