// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.loot.entries.LootItem: an entry dropping one item.
package net.minecraft.world.level.storage.loot.entries;

import com.google.gson.JsonObject;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public class LootItem extends LootPoolEntryContainer {
    private final Item item;

    private LootItem(Item item) {
        this.item = item;
    }

    /**
     * This builder has no weight, quality, conditions or functions to set, unlike Minecraft's,
     * which offers all four.
     */
    public static LootPoolEntryContainer.Builder<?> lootTableItem(ItemLike item) {
        return new ItemBuilder(item.asItem());
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", "minecraft:item");
        json.addProperty("name", BuiltInRegistries.ITEM.getKey(item).toString());
        return json;
    }

    private static final class ItemBuilder extends LootPoolEntryContainer.Builder<ItemBuilder> {
        private final Item item;

        ItemBuilder(Item item) {
            this.item = item;
        }

        @Override
        public LootPoolEntryContainer build() {
            return new LootItem(item);
        }
    }
}
