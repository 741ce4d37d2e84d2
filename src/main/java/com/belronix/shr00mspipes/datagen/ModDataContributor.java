package com.belronix.shr00mspipes.datagen;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.tags.IntrinsicHolderTagsProvider;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Contributes generated data for the mod's content — language keys,
 * tags, recipes, loot tables and JSON files. ModDataGen discovers
 * contributors through classpath scanning: implement this interface and
 * annotate the class with {@code @DataContributor}, and it takes part in
 * datagen. Nothing is registered by hand.
 */
public interface ModDataContributor {
    /** English language keys. */
    default void lang(LangSink lang) { }

    /** Block tags. */
    default void blockTags(TagSink<Block> tags, HolderLookup.Provider registries) { }

    /** Item tags. */
    default void itemTags(TagSink<Item> tags, HolderLookup.Provider registries) { }

    /** Crafting recipes. */
    default void recipes(RecipeOutput output, HolderLookup.Provider registries) { }

    /** Block loot tables. */
    default void blockLoot(BlockLootSink loot) { }

    /**
     * Arbitrary resource/data JSON - block and item models, blockstates,
     * and conditional (mod_loaded) data.
     */
    default void json(JsonSink sink) { }

    /**
     * ModDataGen passes LanguageProvider::add here, so adding a key twice fails datagen.
     */
    @FunctionalInterface
    interface LangSink {
        void add(String key, String text);
    }

    /**
     * Returns the appender for a tag. Entries that several contributors add to the same tag key
     * end up in one tag file.
     */
    @FunctionalInterface
    interface TagSink<T> {
        IntrinsicHolderTagsProvider.IntrinsicTagAppender<T> tag(TagKey<T> key);
    }
}
