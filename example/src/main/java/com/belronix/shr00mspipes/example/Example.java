package com.belronix.shr00mspipes.example;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/**
 * The start: does the host's part and no more. Starts the stand-in host, loads the mod as the game
 * does, and prints what got registered. Arguments name the other mods present (mekanism, jei, jade);
 * "client" loads on the client dist.
 */
public final class Example {
    private Example() {}

    public static void main(String[] args) {
        List<String> mods = Arrays.stream(args).filter(a -> !a.equals("client")).toList();
        Dist dist = Arrays.asList(args).contains("client") ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        ModLoader loader = ModLoader.load(dist, mods.toArray(String[]::new));
        System.out.println("Loaded shr00mspipes on " + dist + " with " + mods + "; game folder " + loader.gameDir());
        print("blocks", BuiltInRegistries.BLOCK);
        print("items", BuiltInRegistries.ITEM);
        print("block entity types", BuiltInRegistries.BLOCK_ENTITY_TYPE);
        print("menu types", BuiltInRegistries.MENU);
        print("particle types", BuiltInRegistries.PARTICLE_TYPE);
        print("creative tabs", BuiltInRegistries.CREATIVE_MODE_TAB);
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(null, false, null));
            System.out.println("tab " + BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab) + ": "
                    + tab.getDisplayItems().stream().map(ItemStack::getItem).map(BuiltInRegistries.ITEM::getKey).toList());
        }
    }

    private static void print(String what, Registry<?> registry) {
        List<String> ids = registry.keySet().stream().filter(id -> id.getNamespace().equals("shr00mspipes"))
                .map(id -> id.getPath()).toList();
        System.out.println(ids.size() + " " + what + ": " + String.join(", ", ids));
    }
}
