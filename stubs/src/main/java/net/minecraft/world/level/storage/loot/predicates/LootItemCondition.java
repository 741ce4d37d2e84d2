// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.loot.predicates.LootItemCondition: a loot condition as JSON.
package net.minecraft.world.level.storage.loot.predicates;

import com.google.gson.JsonObject;

public interface LootItemCondition {
    // Host-only: the condition object, {"condition": id, ...}.
    JsonObject toJson();

    interface Builder {
        LootItemCondition build();
    }
}
