// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.loot.LootPool: rolls, conditions and entries of one pool.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    /**
     * No item functions are held here, unlike Minecraft's LootPool, whose builder also takes
     * functions through apply.
     */
    private final List<LootPoolEntryContainer> entries;
    private final List<LootItemCondition> conditions;
    private final NumberProvider rolls;
    private final NumberProvider bonusRolls;

    private LootPool(List<LootPoolEntryContainer> entries, List<LootItemCondition> conditions,
                     NumberProvider rolls, NumberProvider bonusRolls) {
        this.entries = List.copyOf(entries);
        this.conditions = List.copyOf(conditions);
        this.rolls = rolls;
        this.bonusRolls = bonusRolls;
    }

    public static Builder lootPool() {
        return new Builder();
    }

    // Host-only: the pool object; an empty condition list is left out.
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.add("bonus_rolls", bonusRolls.toJson());
        if (!conditions.isEmpty()) {
            JsonArray list = new JsonArray();
            conditions.forEach(condition -> list.add(condition.toJson()));
            json.add("conditions", list);
        }
        JsonArray list = new JsonArray();
        entries.forEach(entry -> list.add(entry.toJson()));
        json.add("entries", list);
        json.add("rolls", rolls.toJson());
        return json;
    }

    public static class Builder {
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private NumberProvider rolls = ConstantValue.exactly(1.0F);
        private NumberProvider bonusRolls = ConstantValue.exactly(0.0F);

        public Builder setRolls(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder add(LootPoolEntryContainer.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        public Builder when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return this;
        }

        public LootPool build() {
            return new LootPool(entries, conditions, rolls, bonusRolls);
        }
    }
}
