// Stand-in for Minecraft 1.21.1's net.minecraft.advancements.critereon.ItemPredicate: matches by item list or item tag.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public final class ItemPredicate {
    /**
     * Only items or a tag are kept; the game's predicate also checks count, data components and
     * sub-predicates.
     */
    private final List<Item> items;
    private final Optional<TagKey<Item>> tag;

    private ItemPredicate(List<Item> items, Optional<TagKey<Item>> tag) {
        this.items = List.copyOf(items);
        this.tag = tag;
    }

    // Host-only: a tag as "#ns:path", one item as its id, several as a list.
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        if (tag.isPresent()) {
            json.addProperty("items", "#" + tag.get().location());
        } else if (items.size() == 1) {
            json.addProperty("items", BuiltInRegistries.ITEM.getKey(items.get(0)).toString());
        } else if (!items.isEmpty()) {
            JsonArray list = new JsonArray();
            items.forEach(item -> list.add(BuiltInRegistries.ITEM.getKey(item).toString()));
            json.add("items", list);
        }
        return json;
    }

    public static class Builder {
        private final List<Item> items = new ArrayList<>();
        private Optional<TagKey<Item>> tag = Optional.empty();

        private Builder() {}

        public static Builder item() {
            return new Builder();
        }

        public Builder of(ItemLike... items) {
            // Repeated calls add to the list here, whereas the game's builder replaces its item
            // set on each call.
            for (ItemLike item : items) this.items.add(item.asItem());
            this.tag = Optional.empty();
            return this;
        }

        public Builder of(TagKey<Item> tag) {
            this.tag = Optional.of(tag);
            this.items.clear();
            return this;
        }

        public ItemPredicate build() {
            return new ItemPredicate(items, tag);
        }
    }
}
