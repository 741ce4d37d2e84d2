// Stand-in for Minecraft 1.21.1's net.minecraft.advancements.AdvancementRequirements: lists of criterion names, any one per list.
package net.minecraft.advancements;

import com.google.gson.JsonArray;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public record AdvancementRequirements(List<List<String>> requirements) {
    // Host-only: the "requirements" array.
    public JsonArray toJson() {
        JsonArray json = new JsonArray();
        for (List<String> group : requirements) {
            JsonArray names = new JsonArray();
            group.forEach(names::add);
            json.add(names);
        }
        return json;
    }

    public enum Strategy {
        // Every criterion is needed.
        AND,
        // Any one criterion is enough.
        OR;

        public AdvancementRequirements create(Collection<String> names) {
            if (this == OR) return new AdvancementRequirements(List.of(List.copyOf(names)));
            List<List<String>> groups = new ArrayList<>();
            names.forEach(name -> groups.add(List.of(name)));
            return new AdvancementRequirements(groups);
        }
    }
}
