// Stand-in for NeoForge 21.1's net.neoforged.neoforge.common.conditions.ICondition: a load condition as datagen writes it.
package net.neoforged.neoforge.common.conditions;

import com.google.gson.JsonObject;

public interface ICondition {
    // Host-only: the condition's JSON object, as it appears in a "neoforge:conditions" list.
    JsonObject toJson();
}
