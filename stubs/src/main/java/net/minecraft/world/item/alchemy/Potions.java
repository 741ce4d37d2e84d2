// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.alchemy.Potions: only the potions this mod calls, registered as "minecraft:<id>".
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Potions {
    public static final Holder<Potion> WATER = register("water");

    private static Holder<Potion> register(String id) {
        return Registry.registerForHolder(BuiltInRegistries.POTION, ResourceLocation.withDefaultNamespace(id), new Potion(id));
    }
}
