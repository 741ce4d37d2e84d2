package com.belronix.shr00mspipes.datagen;

import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * What a contributor can add to the block loot tables.
 */
public interface BlockLootSink {

	/** Makes this block drop itself as an item. */
	void dropSelf(Block block);

	/** Registers a custom loot table for a block. */
	void add(Block block, LootTable.Builder builder);

	/** The blocks the loot generator knows about. */
	Set<Block> knownBlocks();
}
