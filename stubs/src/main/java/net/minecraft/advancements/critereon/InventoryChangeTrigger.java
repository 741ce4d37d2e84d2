// Stand-in for Minecraft 1.21.1's net.minecraft.advancements.critereon.InventoryChangeTrigger: only the members this mod calls.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class InventoryChangeTrigger {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("minecraft", "inventory_changed");

    /**
     * Only item predicates are held; the game's instance also carries an optional player predicate
     * and slot ranges.
     */
    public record TriggerInstance(List<ItemPredicate> items) implements CriterionTriggerInstance {
        public static Criterion<TriggerInstance> hasItems(ItemPredicate... items) {
            return new Criterion<>(ID, new TriggerInstance(List.of(items)));
        }

        public static Criterion<TriggerInstance> hasItems(ItemLike... items) {
            List<ItemPredicate> predicates = new ArrayList<>();
            for (ItemLike item : items) predicates.add(ItemPredicate.Builder.item().of(item).build());
            return new Criterion<>(ID, new TriggerInstance(predicates));
        }

        @Override
        public JsonObject serializeToJson() {
            JsonObject json = new JsonObject();
            if (!items.isEmpty()) {
                JsonArray list = new JsonArray();
                items.forEach(predicate -> list.add(predicate.toJson()));
                json.add("items", list);
            }
            return json;
        }
    }
}
