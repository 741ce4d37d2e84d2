// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.loot.predicates.ExplosionCondition: the survives-explosion condition.
package net.minecraft.world.level.storage.loot.predicates;

import com.google.gson.JsonObject;

public class ExplosionCondition implements LootItemCondition {
    private ExplosionCondition() {
    }

    public static LootItemCondition.Builder survivesExplosion() {
        // Each build makes a new object, while Minecraft reuses one shared instance.
        return ExplosionCondition::new;
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("condition", "minecraft:survives_explosion");
        return json;
    }
}
