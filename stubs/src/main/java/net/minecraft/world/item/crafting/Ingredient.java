// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.crafting.Ingredient: item and tag alternatives, as recipe JSON writes them.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public final class Ingredient {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    // Each alternative is an Item or a TagKey<Item>.
    private final List<Object> values;

    private Ingredient(List<Object> values) {
        this.values = List.copyOf(values);
    }

    public static Ingredient of(ItemLike... items) {
        List<Object> values = new ArrayList<>();
        for (ItemLike item : items) values.add(item.asItem());
        return values.isEmpty() ? EMPTY : new Ingredient(values);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(tag));
    }

    // Host-only: one alternative as an object ({"item": id} or {"tag": id}), several as a list.
    public JsonElement toJson() {
        if (values.isEmpty()) throw new IllegalStateException("An empty ingredient cannot be written to a recipe");
        JsonArray list = new JsonArray();
        for (Object value : values) {
            JsonObject json = new JsonObject();
            if (value instanceof TagKey<?> tag) json.addProperty("tag", tag.location().toString());
            else json.addProperty("item", BuiltInRegistries.ITEM.getKey((Item) value).toString());
            list.add(json);
        }
        return list.size() == 1 ? list.get(0) : list;
    }
}
