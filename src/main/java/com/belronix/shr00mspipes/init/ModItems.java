/*
 * Registers every item of the mod through one deferred register and keeps lookup maps of them. It
 * covers a one-stack wrench, a block item per pipe variant, a pipe upgrade kit and an attachment
 * upgrade for each tier above BASIC, and an item per attachment type. The static block fills the
 * maps while it queues the registrations. rarity() gives pipes, kits and attachment upgrades the
 * name colour of their tier.
 */
package com.belronix.shr00mspipes.init;

import com.belronix.shr00mspipes.attachment.AttachmentType;
import com.belronix.shr00mspipes.attachment.PipeAttachments;
import com.belronix.shr00mspipes.block.PipeBlock;
import com.belronix.shr00mspipes.item.AttachmentItem;
import com.belronix.shr00mspipes.item.AttachmentUpgradeItem;
import com.belronix.shr00mspipes.item.PipeBlockItem;
import com.belronix.shr00mspipes.item.PipeUpgradeKitItem;
import com.belronix.shr00mspipes.item.WrenchItem;
import com.belronix.shr00mspipes.pipe.PipeTier;
import com.belronix.shr00mspipes.pipe.PipeVariant;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    /**
     * Registering only queues suppliers; each item object is built later, when the item registry
     * fires, not when this class loads.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("shr00mspipes");

    /**
     * These maps must stay above the static block, since Java runs static initialisers in text
     * order and the block would otherwise write into null fields. Insertion order keeps iteration
     * in the order ModBlocks.pipes() yields its variants.
     */
    private static final Map<PipeVariant, DeferredItem<PipeBlockItem>> PIPES = new LinkedHashMap<>();
    private static final Map<PipeTier, DeferredItem<PipeUpgradeKitItem>> PIPE_UPGRADES =
            new EnumMap<>(PipeTier.class);
    private static final Map<AttachmentType<?>, DeferredItem<AttachmentItem>> ATTACHMENTS =
            new LinkedHashMap<>();
    private static final Map<PipeTier, DeferredItem<AttachmentUpgradeItem>> ATTACHMENT_UPGRADES =
            new EnumMap<>(PipeTier.class);

    public static final DeferredItem<WrenchItem> WRENCH = ITEMS.register("wrench",
            () -> new WrenchItem(new Item.Properties().stacksTo(1)));

    static {
        // Pipe items carry their own natural rarity colour for each tier.
        ModBlocks.pipes().forEach((variant, holder) ->
                PIPES.put(variant, ITEMS.register(variant.id(),
                        () -> new PipeBlockItem(holder.get(),
                                new Item.Properties().rarity(rarity(variant.tier()))))));
        // A kit names the tier it upgrades to, and PipeUpgradeKitItem accepts only pipes whose
        // tier's next() equals it, so a BASIC kit could never be used.
        for (PipeTier tier : PipeTier.values()) {
            if (tier != PipeTier.BASIC) {
                PIPE_UPGRADES.put(tier, ITEMS.register(tier.id() + "_pipe_upgrade",
                        () -> new PipeUpgradeKitItem(tier, new Item.Properties().rarity(rarity(tier)))));
            }
        }
        for (AttachmentType<?> type : PipeAttachments.all()) {
            ATTACHMENTS.put(type, ITEMS.register(type.id().getPath(),
                    () -> new AttachmentItem(type, new Item.Properties())));
        }
        for (PipeTier tier : PipeTier.values()) {
            if (tier != PipeTier.BASIC) {
                // The ordinal is stored as the upgrade level, and AttachmentUpgradeItem.tier()
                // maps it back through PipeTier.byIndex.
                ATTACHMENT_UPGRADES.put(tier, ITEMS.register(tier.id() + "_attachment_upgrade",
                        () -> new AttachmentUpgradeItem(tier.ordinal(), new Item.Properties()
                                .stacksTo(16).rarity(rarity(tier)))));
            }
        }
    }

    /**
     * Vanilla rarity per tier: common through epic, with the ultimate
     * tier rendering in the vanilla epic purple.
     */
    private static Rarity rarity(PipeTier tier) {
        // A switch expression over an enum must cover each constant, so adding a tier fails to
        // compile until it gets a rarity here.
        return switch (tier) {
            case BASIC, IMPROVED -> Rarity.COMMON;
            case ADVANCED -> Rarity.UNCOMMON;
            case ELITE -> Rarity.RARE;
            case ULTIMATE -> Rarity.EPIC;
        };
    }

    private ModItems() {}

    public static Map<PipeVariant, DeferredItem<PipeBlockItem>> pipes() {
        return Collections.unmodifiableMap(PIPES);
    }

    /** The upgrade kit for each advanced tier (no kit exists for BASIC). */
    public static Map<PipeTier, DeferredItem<PipeUpgradeKitItem>> pipeUpgrades() {
        return Collections.unmodifiableMap(PIPE_UPGRADES);
    }

    public static Map<AttachmentType<?>, DeferredItem<AttachmentItem>> attachments() {
        return Collections.unmodifiableMap(ATTACHMENTS);
    }

    public static Map<PipeTier, DeferredItem<AttachmentUpgradeItem>> attachmentUpgrades() {
        return Collections.unmodifiableMap(ATTACHMENT_UPGRADES);
    }

    /**
     * Returns null for a type that PipeAttachments.all() did not yield when this class loaded.
     */
    public static DeferredItem<AttachmentItem> attachment(AttachmentType<?> type) {
        return ATTACHMENTS.get(type);
    }
}
