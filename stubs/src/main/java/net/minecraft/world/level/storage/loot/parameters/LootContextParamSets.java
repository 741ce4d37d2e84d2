// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.loot.parameters.LootContextParamSets: only the sets this mod uses.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class LootContextParamSets {
    private static final Map<LootContextParamSet, ResourceLocation> NAMES = new LinkedHashMap<>();
    public static final LootContextParamSet BLOCK = register("block");

    private static LootContextParamSet register(String name) {
        LootContextParamSet set = new LootContextParamSet();
        NAMES.put(set, ResourceLocation.fromNamespaceAndPath("minecraft", name));
        return set;
    }

    // Host-only: the id a loot table's "type" names.
    @Nullable
    public static ResourceLocation getKey(LootContextParamSet set) {
        return NAMES.get(set);
    }
}
