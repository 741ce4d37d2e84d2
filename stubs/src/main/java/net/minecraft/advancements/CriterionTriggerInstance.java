// Stand-in for Minecraft 1.21.1's net.minecraft.advancements.CriterionTriggerInstance: a trigger's conditions as datagen writes them.
package net.minecraft.advancements;

import com.google.gson.JsonObject;

public interface CriterionTriggerInstance {
    // Host-only: the "conditions" object of the criterion.
    JsonObject serializeToJson();
}
