// Stand-in for Minecraft 1.21.1's net.minecraft.data.loot.BlockLootSubProvider (NeoForge form): block tables, checked against the known blocks.
package net.minecraft.data.loot;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.ExplosionCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

public abstract class BlockLootSubProvider implements LootTableSubProvider {
    protected final Set<Item> explosionResistant;
    private final Map<ResourceKey<LootTable>, LootTable.Builder> map = new LinkedHashMap<>();

    protected BlockLootSubProvider(Set<Item> explosionResistant, FeatureFlagSet enabledFeatures,
                                   HolderLookup.Provider registries) {
        // The feature flags and registries are ignored here, whereas Minecraft keeps the flag set
        // and checks only the blocks it enables.
        this.explosionResistant = explosionResistant;
    }

    protected abstract void generate();

    protected Iterable<Block> getKnownBlocks() {
        return BuiltInRegistries.BLOCK;
    }

    // Every known block must have a table, and every table must belong to a known block.
    @Override
    public void generate(BiConsumer<ResourceKey<LootTable>, LootTable.Builder> output) {
        generate();
        Map<ResourceKey<LootTable>, LootTable.Builder> left = new LinkedHashMap<>(map);
        for (Block block : getKnownBlocks()) {
            ResourceKey<LootTable> key = lootTableKey(block);
            LootTable.Builder table = left.remove(key);
            if (table == null) {
                throw new IllegalStateException("Missing loot table " + key.location() + " for block " + BuiltInRegistries.BLOCK.getKey(block));
            }
            output.accept(key, table);
        }
        if (!left.isEmpty()) {
            throw new IllegalStateException("Loot tables created for blocks that are not known: "
                    + left.keySet().stream().map(key -> key.location().toString()).toList());
        }
    }

    protected void dropSelf(Block block) {
        add(block, createSingleItemTable(block));
    }

    protected void add(Block block, LootTable.Builder builder) {
        map.put(lootTableKey(block), builder);
    }

    // One roll of the item; it survives an explosion only by chance unless the item is explosion resistant.
    public LootTable.Builder createSingleItemTable(ItemLike item) {
        LootPool.Builder pool = LootPool.lootPool().setRolls(ConstantValue.exactly(1.0F)).add(LootItem.lootTableItem(item));
        if (!explosionResistant.contains(item.asItem())) pool.when(ExplosionCondition.survivesExplosion());
        return LootTable.lootTable().withPool(pool);
    }

    // <namespace>:blocks/<path> of the block's registry id.
    private static ResourceKey<LootTable> lootTableKey(Block block) {
        // Always taken from the registry id here, unlike Minecraft, which uses the block's own
        // loot table key and skips blocks that have no loot table.
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        return ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath()));
    }
}
