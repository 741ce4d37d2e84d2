// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.loot.providers.number.NumberProvider: a number in loot JSON.
package net.minecraft.world.level.storage.loot.providers.number;

import com.google.gson.JsonElement;

public interface NumberProvider {
    // Host-only: the value as loot JSON writes it.
    JsonElement toJson();
}
