/*
 * Builds the tag keys the mod looks up. Wrench and tool tags use the common "c" namespace. Pipe,
 * per-type pipe, attachment and upgrade item tags use the mod's id helper, and there is one block
 * tag for pipe blocks. The keys are only names, and the items in each tag come from data.
 */
package com.belronix.shr00mspipes.init;

import com.belronix.shr00mspipes.Shr00msPipes;
import com.belronix.shr00mspipes.pipe.PipeType;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Tag keys used by the mod.
 */
public final class ModTags {
    private ModTags() {}

    public static final class Items {
        /** Common wrench tag. */
        public static final TagKey<Item> WRENCHES =
                common("tools/wrench");

        public static final TagKey<Item> TOOLS = common("tools");

        /** All pipe items, regardless of tier. */
        public static final TagKey<Item> PIPES = mod("pipes");
        /** Items that install pipe attachments. */
        public static final TagKey<Item> ATTACHMENTS = mod("attachments");
        /** Attachment upgrade items. */
        public static final TagKey<Item> ATTACHMENT_UPGRADES = mod("attachment_upgrades");
        /** Items that upgrade a pipe in place (per-tier kits). */
        public static final TagKey<Item> PIPE_UPGRADES = mod("pipe_upgrades");

        /**
         * A new key is built on each call: a type whose id() is x gives the tag path x_pipes.
         */
        public static TagKey<Item> pipes(PipeType type) {
            return mod(type.id() + "_pipes");
        }

        private static TagKey<Item> mod(String path) {
            return TagKey.create(Registries.ITEM, Shr00msPipes.id(path));
        }

        private static TagKey<Item> common(String path) {
            // Tags in the "c" namespace are shared across mods, so items other mods add to them
            // match as well.
            return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", path));
        }

        private Items() {}
    }

    public static final class Blocks {
        /**
         * Same path as Items.PIPES, but a separate key in the block registry.
         */
        public static final TagKey<Block> PIPES =
                TagKey.create(Registries.BLOCK, Shr00msPipes.id("pipes"));

        private Blocks() {}
    }
}
