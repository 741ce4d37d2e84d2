// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.alchemy.Potion: a named potion, without effects.
package net.minecraft.world.item.alchemy;

import org.jetbrains.annotations.Nullable;

public class Potion {
    @Nullable
    private final String name;

    public Potion(@Nullable String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Potion[" + name + "]";
    }
}
