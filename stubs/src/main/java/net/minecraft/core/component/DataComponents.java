// Stand-in for Minecraft 1.21.1's net.minecraft.core.component.DataComponents: only the members this mod calls.
package net.minecraft.core.component;

import net.minecraft.world.item.alchemy.PotionContents;

public class DataComponents {
    /**
     * Not registered and given no codec here, unlike Minecraft, which registers this type with a
     * codec.
     */
    public static final DataComponentType<PotionContents> POTION_CONTENTS = create("potion_contents");

    private DataComponents() {}

    private static <T> DataComponentType<T> create(String name) {
        return new DataComponentType<>() {
            @Override
            public String toString() {
                return "minecraft:" + name;
            }
        };
    }
}
