// Stand-in for NeoForge 21.1's net.neoforged.neoforge.common.conditions.ModLoadedCondition: only the members this mod calls.
package net.neoforged.neoforge.common.conditions;

import com.google.gson.JsonObject;

public record ModLoadedCondition(String modid) implements ICondition {
    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", "neoforge:mod_loaded");
        json.addProperty("modid", modid);
        return json;
    }
}
