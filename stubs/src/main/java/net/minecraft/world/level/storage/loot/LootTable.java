// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.loot.LootTable: a table's pools, context type and random sequence.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import org.jetbrains.annotations.Nullable;

public class LootTable {
    @Nullable
    private final LootContextParamSet paramSet;
    private final List<LootPool> pools;
    @Nullable
    private final ResourceLocation randomSequence;

    private LootTable(@Nullable LootContextParamSet paramSet, List<LootPool> pools, @Nullable ResourceLocation randomSequence) {
        this.paramSet = paramSet;
        this.pools = List.copyOf(pools);
        this.randomSequence = randomSequence;
    }

    public static Builder lootTable() {
        return new Builder();
    }

    // Host-only: the loot table file's JSON.
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        ResourceLocation type = paramSet == null ? null : LootContextParamSets.getKey(paramSet);
        if (type != null) json.addProperty("type", type.toString());
        if (!pools.isEmpty()) {
            JsonArray list = new JsonArray();
            pools.forEach(pool -> list.add(pool.toJson()));
            json.add("pools", list);
        }
        if (randomSequence != null) json.addProperty("random_sequence", randomSequence.toString());
        return json;
    }

    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();
        /**
         * Null unless set; Minecraft's builder starts from the all-parameters set instead.
         */
        @Nullable
        private LootContextParamSet paramSet;
        @Nullable
        private ResourceLocation randomSequence;

        public Builder withPool(LootPool.Builder pool) {
            pools.add(pool.build());
            return this;
        }

        public Builder setParamSet(LootContextParamSet paramSet) {
            this.paramSet = paramSet;
            return this;
        }

        public Builder setRandomSequence(ResourceLocation randomSequence) {
            this.randomSequence = randomSequence;
            return this;
        }

        public LootTable build() {
            return new LootTable(paramSet, pools, randomSequence);
        }
    }
}
