// Stand-in for Minecraft 1.21.1's net.minecraft.advancements.Criterion: a trigger id plus its conditions.
package net.minecraft.advancements;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;

public record Criterion<T extends CriterionTriggerInstance>(ResourceLocation trigger, T triggerInstance) {
    // Host-only: {"conditions": ..., "trigger": ...}.
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        JsonObject conditions = triggerInstance.serializeToJson();
        if (!conditions.isEmpty()) json.add("conditions", conditions);
        json.addProperty("trigger", trigger.toString());
        return json;
    }
}
