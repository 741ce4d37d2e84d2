// Stand-in for NeoForge 21.1's net.neoforged.neoforge.common.conditions.NotCondition: only the members this mod calls.
package net.neoforged.neoforge.common.conditions;

import com.google.gson.JsonObject;

public record NotCondition(ICondition value) implements ICondition {
    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", "neoforge:not");
        json.add("value", value.toJson());
        return json;
    }
}
