// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer: a pool entry as JSON.
package net.minecraft.world.level.storage.loot.entries;

import com.google.gson.JsonObject;

public abstract class LootPoolEntryContainer {
    // Host-only: the entry object, {"type": ..., ...}.
    public abstract JsonObject toJson();

    public abstract static class Builder<T extends Builder<T>> {
        public abstract LootPoolEntryContainer build();
    }
}
