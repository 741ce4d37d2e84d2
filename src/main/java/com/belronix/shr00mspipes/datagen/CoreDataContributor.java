/*
 * Generates the mod's data resources: language entries, block and item tags, crafting recipes,
 * block loot and the blockstate, block-model and item-model JSON. Each override is a
 * ModDataContributor callback that is handed a sink and writes into it. No state is shared between
 * the callbacks beyond the MOD constant. Most loops go over PipeVariant.allIncludingOptional(),
 * PipeTier.values() or PipeAttachments.all(). Gas variants are handled apart everywhere: they
 * become optional tag entries by id, their recipes are emitted only when the "mekanism" mod is
 * loaded during generation and are wrapped in a mod-loaded condition, and their loot tables are
 * written as conditioned raw JSON.
 */
package com.belronix.shr00mspipes.datagen;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.belronix.shr00mspipes.Shr00msPipes;
import com.belronix.shr00mspipes.attachment.AttachmentType;
import com.belronix.shr00mspipes.attachment.PipeAttachments;
import com.belronix.shr00mspipes.init.ModBlocks;
import com.belronix.shr00mspipes.init.ModItems;
import com.belronix.shr00mspipes.init.ModTags;
import com.belronix.shr00mspipes.pipe.DuctLook;
import com.belronix.shr00mspipes.pipe.PipeTier;
import com.belronix.shr00mspipes.pipe.PipeType;
import com.belronix.shr00mspipes.pipe.PipeVariant;
import com.belronix.shr00mspipes.util.ModCompat;

import java.util.Locale;
import java.util.Map;

import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.conditions.ModLoadedCondition;
import net.neoforged.neoforge.common.conditions.NotCondition;

/**
 * The data contributions of Belronix's Pipes: language strings, tags, crafting recipes, block loot,
 * and the pipe block models/blockstates plus the flat models of the tool, upgrade and attachment
 * items. Optional (gas) pipes are gated on Mekanism being loaded.
 */
@DataContributor
public class CoreDataContributor implements ModDataContributor {

    /**
     * Namespace used for language keys, model and texture paths, and the item name inside
     * generated loot tables. Tag ids are built through Shr00msPipes.id instead, so both must name
     * the same namespace for a gas pipe's tag entry and loot entry to point at the same block.
     */
    private static final String MOD = "shr00mspipes";

    // ── Language ─────────────────────────────────────────────────────────────────────────────────

    @Override
    public void lang(LangSink lang) {
        // Title of the creative tab.
        lang.add("itemGroup.shr00mspipes", "Belronix's Pipes");

        // Tiers and per-variant names follow a pattern; everything else gets its name once, here.
        for (PipeTier tier : PipeTier.values()) {
            // Each tier's display name is its id title-cased by title(), so an id such as "elite"
            // becomes "Elite".
            lang.add("tier." + MOD + "." + tier.id(), title(tier.id()));
        }
        // Optional variants are included, so gas pipe names exist even when their blocks are not
        // registered.
        for (PipeVariant variant : PipeVariant.allIncludingOptional()) {
            // Name is built as tier title, then "Clear" for glass-bodied variants, then type
            // title, then "Pipe". For example, tier id "basic", type id "item" and clear gives
            // "Basic Clear Item Pipe".
            lang.add("block." + MOD + "." + variant.id(),
                    title(variant.tier().id()) + (variant.clear() ? " Clear " : " ")
                            + title(variant.type().id()) + " Pipe");
        }

        // Items.
        lang.add("item." + MOD + ".wrench", "Pipe Wrench");
        // BASIC is skipped here and in json(), so there is no basic upgrade kit or basic
        // attachment upgrade name or model.
        for (PipeTier tier : PipeTier.values()) {
            if (tier == PipeTier.BASIC) continue;
            lang.add("item." + MOD + "." + tier.id() + "_pipe_upgrade",
                    title(tier.id()) + " Pipe Upgrade Kit");
            // Attachment upgrades share the tier id with the pipe upgrade kits; only the suffix
            // distinguishes the two keys.
            lang.add("item." + MOD + "." + tier.id() + "_attachment_upgrade",
                    title(tier.id()) + " Attachment Upgrade");
        }
        // The attachment key comes from the path of its id, the same path json() uses for its flat
        // item model, so the name and the model stay paired.
        for (AttachmentType<?> type : PipeAttachments.all()) {
            // ONE_WAY_GUARD gets a hand-written name; every other attachment uses its title-cased
            // path.
            lang.add("item." + MOD + "." + type.id().getPath(),
                    type == PipeAttachments.ONE_WAY_GUARD ? "One-way Guard" : title(type.id().getPath()));
        }

        // Tooltips.
        lang.add("tooltip." + MOD + ".tier", "Tier: %s");
        lang.add("tooltip." + MOD + ".clear", "Glass body: shows what travels inside");
        lang.add("tooltip." + MOD + ".wrench.1", "Click a pipe side: connect / disconnect it");
        lang.add("tooltip." + MOD + ".wrench.2", "Click an attachment or a pipe's centre component: open its settings");
        lang.add("tooltip." + MOD + ".wrench.3", "Sneak-click: remove the attachment / centre component or dismantle the pipe");
        // This translation takes two format arguments, so any translation must keep both
        // placeholders.
        lang.add("tooltip." + MOD + ".pipe_upgrade", "Upgrades a %s pipe to %s in place");
        lang.add("tooltip." + MOD + ".pipe_upgrade.sneak", "Sneak-click to upgrade every connected pipe (one kit each)");
        lang.add("tooltip." + MOD + ".upgrade.speed", "Speed: x%s");
        lang.add("tooltip." + MOD + ".upgrade.amount", "Amount per operation: x%s");
        lang.add("tooltip." + MOD + ".upgrade.range", "Vacuum range: %s blocks");
        lang.add("tooltip." + MOD + ".extractor", "Pulls from the container it faces into the pipe network");
        lang.add("tooltip." + MOD + ".retriever", "Requests matching resources from the network into the container it faces");
        lang.add("tooltip." + MOD + ".filter", "Only lets matching resources through its face");
        lang.add("tooltip." + MOD + ".distributor", "Turns a pipe into a junction that splits everything between its directions");
        lang.add("tooltip." + MOD + ".gate", "Redstone-controlled valve: closed cuts the connection");
        lang.add("tooltip." + MOD + ".vacuum", "Pulls in dropped items, fluid sources (and chemicals) around it");

        // Status messages and GUI strings.
        lang.add("message." + MOD + ".cannot_place_attachment", "An attachment cannot be placed there");
        // Takes one format argument, the tier the kit accepts.
        lang.add("message." + MOD + ".wrong_tier", "This kit only upgrades %s pipes");

        lang.add("gui." + MOD + ".filter", "Filter");
        lang.add("gui." + MOD + ".upgrade_slot", "Attachment Upgrade");
        // The %s is meant to be filled with one of the four redstone mode strings that follow; the
        // same pattern holds for distribution and channel below.
        lang.add("gui." + MOD + ".redstone", "Redstone: %s");
        lang.add("gui." + MOD + ".redstone.always", "Always active");
        lang.add("gui." + MOD + ".redstone.high", "Active with signal");
        lang.add("gui." + MOD + ".redstone.low", "Active without signal");
        lang.add("gui." + MOD + ".redstone.never", "Never active");
        lang.add("gui." + MOD + ".distribution", "Distribution: %s");
        lang.add("gui." + MOD + ".distribution.nearest", "Nearest first");
        lang.add("gui." + MOD + ".distribution.furthest", "Furthest first");
        lang.add("gui." + MOD + ".distribution.round_robin", "Round robin");
        lang.add("gui." + MOD + ".distribution.random", "Random");
        lang.add("gui." + MOD + ".channel", "Channel: %s");
        lang.add("gui." + MOD + ".channel.item", "Items");
        lang.add("gui." + MOD + ".channel.fluid", "Fluids");
        lang.add("gui." + MOD + ".channel.gas", "Gas");
        lang.add("gui." + MOD + ".channel.energy", "Energy");
        // Each filter option has an on/off or whitelist/blacklist pair of strings rather than a
        // single key with an argument.
        lang.add("gui." + MOD + ".filter.whitelist", "Whitelist: only listed entries pass");
        lang.add("gui." + MOD + ".filter.blacklist", "Blacklist: everything except listed entries passes");
        lang.add("gui." + MOD + ".filter.components_on", "Match components (NBT): on");
        lang.add("gui." + MOD + ".filter.components_off", "Match components (NBT): off");
        lang.add("gui." + MOD + ".filter.tags_on", "Match by shared tag: on");
        lang.add("gui." + MOD + ".filter.tags_off", "Match by shared tag: off");
        lang.add("gui." + MOD + ".filter.mod_on", "Match by mod: on");
        lang.add("gui." + MOD + ".filter.mod_off", "Match by mod: off");
    }

    /** "female_to_facade" → "Female To Facade". */
    private static String title(String id) {
        // Words are separated by single spaces, and each word's first character is upper-cased
        // while the rest is left as is.
        StringBuilder out = new StringBuilder();
        for (String part : id.split("_")) {
            // Empty parts come from leading, trailing or doubled underscores and are skipped, so
            // "__a_b" yields "A B" without stray spaces, and an empty id yields "".
            if (part.isEmpty()) continue;
            if (!out.isEmpty()) out.append(' ');
            // Locale.ROOT keeps the upper-casing independent of the machine's default locale, so
            // generated names do not change between build environments.
            out.append(part.substring(0, 1).toUpperCase(Locale.ROOT)).append(part.substring(1));
        }
        return out.toString();
    }

    // ── Tags ─────────────────────────────────────────────────────────────────────────────────────

    @Override
    public void blockTags(TagSink<Block> tags, HolderLookup.Provider registries) {
        // Every pipe variant becomes both pickaxe-mineable and a member of the mod's pipe block
        // tag.
        for (PipeVariant variant : PipeVariant.allIncludingOptional()) {
            ResourceLocation id = Shr00msPipes.id(variant.id());
            if (variant.type() == PipeType.GAS) {
                // Gas pipes may not be registered, so they are only referenced by id.
                tags.tag(BlockTags.MINEABLE_WITH_PICKAXE).addOptional(id);
                tags.tag(ModTags.Blocks.PIPES).addOptional(id);
            } else {
                // orElseThrow makes generation fail outright if a non-gas variant has no block,
                // instead of writing an incomplete tag.
                Block block = ModBlocks.pipe(variant).orElseThrow();
                tags.tag(BlockTags.MINEABLE_WITH_PICKAXE).add(block);
                tags.tag(ModTags.Blocks.PIPES).add(block);
            }
        }
    }

    @Override
    public void itemTags(TagSink<Item> tags, HolderLookup.Provider registries) {
        // The wrench tag feeds the general tools tag by reference, so adding another wrench only
        // needs the wrench tag.
        tags.tag(ModTags.Items.WRENCHES).add(ModItems.WRENCH.get());
        tags.tag(ModTags.Items.TOOLS).addTag(ModTags.Items.WRENCHES);

        // Each variant goes into the item tag for its own pipe type; gas variants go in by id, the
        // rest by their registered item.
        for (PipeVariant variant : PipeVariant.allIncludingOptional()) {
            ResourceLocation id = Shr00msPipes.id(variant.id());
            if (variant.type() == PipeType.GAS) {
                tags.tag(ModTags.Items.pipes(variant.type())).addOptional(id);
            } else {
                tags.tag(ModTags.Items.pipes(variant.type())).add(ModItems.pipes().get(variant).get());
            }
        }
        // The combined pipes tag nests each per-type tag rather than listing items again. The gas
        // tag is nested as optional so that, if it is missing, the combined tag still loads.
        for (PipeType type : PipeType.values()) {
            if (type == PipeType.GAS) {
                tags.tag(ModTags.Items.PIPES).addOptionalTag(ModTags.Items.pipes(type));
            } else {
                tags.tag(ModTags.Items.PIPES).addTag(ModTags.Items.pipes(type));
            }
        }
        // These three tags take their members straight from the item maps, so every registered
        // attachment, attachment upgrade and pipe upgrade is included without naming it here.
        ModItems.attachments().values().forEach(item -> tags.tag(ModTags.Items.ATTACHMENTS).add(item.get()));
        ModItems.attachmentUpgrades().values().forEach(item -> tags.tag(ModTags.Items.ATTACHMENT_UPGRADES).add(item.get()));
        ModItems.pipeUpgrades().values().forEach(item -> tags.tag(ModTags.Items.PIPE_UPGRADES).add(item.get()));
    }

    // ── Crafting recipes ─────────────────────────────────────────────────────────────────────────

    /** The material a tier is built from. */
    private static Ingredient tierMaterial(PipeTier tier) {
        // A switch expression over the enum has no default, so adding a tier without a material
        // here fails to compile.
        return switch (tier) {
            case BASIC -> Ingredient.of(Tags.Items.INGOTS_IRON);
            case IMPROVED -> Ingredient.of(Tags.Items.INGOTS_COPPER);
            case ADVANCED -> Ingredient.of(Tags.Items.INGOTS_GOLD);
            case ELITE -> Ingredient.of(Tags.Items.GEMS_DIAMOND);
            case ULTIMATE -> Ingredient.of(Items.NETHERITE_SCRAP);
        };
    }

    /**
     * The transport core a basic pipe of each type is built around (a universal basic pipe needs
     * no core — it is shapeless).
     */
    private static Ingredient core(PipeType type) {
        // UNIVERSAL maps to Ingredient.EMPTY. This is harmless only because recipes() sends the
        // basic universal pipe to basicUniversal before core() would be used.
        return switch (type) {
            case ITEM -> Ingredient.of(Items.HOPPER);
            case FLUID -> Ingredient.of(Items.BUCKET);
            case GAS -> Ingredient.of(Items.GLASS_BOTTLE);
            case ENERGY -> Ingredient.of(Tags.Items.STORAGE_BLOCKS_REDSTONE);
            case UNIVERSAL -> Ingredient.EMPTY;
        };
    }

    @Override
    public void recipes(RecipeOutput output, HolderLookup.Provider registries) {
        // Recipes written through gasOutput carry a mod-loaded condition, so the game drops them
        // at load time when the gas mod is absent.
        RecipeOutput gasOutput = output.withConditions(new ModLoadedCondition("mekanism"));

        for (PipeVariant variant : PipeVariant.allIncludingOptional()) {
            // Gas variants are skipped when the gas mod is not loaded during generation, because
            // pipeItem() needs a registered item for the variant.
            if (variant.type() == PipeType.GAS && !ModCompat.mekanismLoaded()) continue;
            RecipeOutput out = variant.type() == PipeType.GAS ? gasOutput : output;
            Item pipe = pipeItem(variant);

            // Basic pipes are crafted from raw materials; every higher tier is crafted from pipes
            // of the tier below.
            if (variant.tier() == PipeTier.BASIC) {
                if (variant.type() == PipeType.UNIVERSAL) {
                    // The universal pipe uses the shapeless recipes in basicUniversal. The
                    // continue prevents a shaped recipe being built with the empty core.
                    basicUniversal(output);
                    continue;
                }
                // Eight pipes per craft: iron at the four corners, smooth stone or colourless
                // glass (for clear variants) on the four edges, and the type's core in the centre.
                ShapedRecipeBuilder.shaped(RecipeCategory.TRANSPORTATION, pipe, 8)
                        .pattern("ISI").pattern("SCS").pattern("ISI")
                        .define('I', Tags.Items.INGOTS_IRON)
                        .define('S', variant.clear() ? Ingredient.of(Tags.Items.GLASS_BLOCKS_COLORLESS)
                                : Ingredient.of(Items.SMOOTH_STONE))
                        .define('C', core(variant.type()))
                        .unlockedBy("has_iron", has(Tags.Items.INGOTS_IRON)).save(out);
            } else {
                // withTier keeps the type and clear flag, so an upgraded clear pipe is made only
                // from clear pipes of the previous tier. This relies on previous() being non-null
                // for every non-basic tier.
                Item previous = pipeItem(variant.withTier(variant.tier().previous()));
                // Eight previous-tier pipes ring one piece of tier material and give eight pipes
                // back, so upgrading by crafting costs one material per eight pipes.
                ShapedRecipeBuilder.shaped(RecipeCategory.TRANSPORTATION, pipe, 8)
                        .pattern("PPP").pattern("PMP").pattern("PPP")
                        .define('P', previous)
                        .define('M', tierMaterial(variant.tier()))
                        .unlockedBy("has_previous", has(previous)).save(out);
            }
        }

        // The wrench is saved to the plain output with no condition.
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ModItems.WRENCH.get())
                .pattern("I I").pattern(" C ").pattern(" I ")
                .define('I', Tags.Items.INGOTS_IRON).define('C', Tags.Items.INGOTS_COPPER)
                .unlockedBy("has_iron", has(Tags.Items.INGOTS_IRON)).save(output);

        // One pipe upgrade kit recipe is made per entry in the pipeUpgrades map; only the key is
        // used, and the item is fetched from the map again.
        for (Map.Entry<PipeTier, ?> entry : ModItems.pipeUpgrades().entrySet()) {
            PipeTier tier = entry.getKey();
            // A 1x2 shaped pattern: tier material beside redstone dust gives eight kits.
            ShapedRecipeBuilder.shaped(RecipeCategory.TRANSPORTATION, ModItems.pipeUpgrades().get(tier), 8)
                    .pattern("MR").define('M', tierMaterial(tier)).define('R', Tags.Items.DUSTS_REDSTONE)
                    .unlockedBy("has_redstone", has(Tags.Items.DUSTS_REDSTONE)).save(output);

            // Each attachment upgrade is built around the previous tier's one, the first around a redstone block.
            PipeTier previous = tier.previous();
            // The attachment upgrade places the tier material in a plus shape around a centre
            // ingredient that depends on the tier.
            ShapedRecipeBuilder upgrade = ShapedRecipeBuilder.shaped(RecipeCategory.TRANSPORTATION,
                            ModItems.attachmentUpgrades().get(tier))
                    .pattern(" M ").pattern("MRM").pattern(" M ")
                    .define('M', tierMaterial(tier));
            // With no previous tier, or with BASIC as previous, there is no lower attachment
            // upgrade to consume, so a redstone block is used. Otherwise each upgrade consumes the
            // one below it; for example, a tier whose previous() is BASIC uses a redstone block,
            // and the tier after that uses the first tier's upgrade.
            if (previous == null || previous == PipeTier.BASIC) {
                upgrade.define('R', Tags.Items.STORAGE_BLOCKS_REDSTONE)
                        .unlockedBy("has_redstone", has(Tags.Items.DUSTS_REDSTONE));
            } else {
                upgrade.define('R', ModItems.attachmentUpgrades().get(previous))
                        .unlockedBy("has_previous_upgrade", has(ModItems.attachmentUpgrades().get(previous)));
            }
            // Saving happens after the branch so that the centre key and the unlock criterion are
            // defined before the recipe is written.
            upgrade.save(output);
        }

        // These four attachments share the hopper-based shape in attachment() and differ only in
        // the top ingredient.
        attachment(output, PipeAttachments.EXTRACTOR, Ingredient.of(Items.PISTON));
        attachment(output, PipeAttachments.RETRIEVER, Ingredient.of(Tags.Items.ENDER_PEARLS));
        attachment(output, PipeAttachments.DISTRIBUTOR, Ingredient.of(Items.COMPARATOR));
        attachment(output, PipeAttachments.VACUUM, Ingredient.of(Tags.Items.SLIME_BALLS));
        // The filter and the gate have their own shapes and, like the others, yield two per craft.
        ShapedRecipeBuilder.shaped(RecipeCategory.TRANSPORTATION,
                        ModItems.attachment(PipeAttachments.FILTER).get(), 2)
                .pattern("IPI").pattern("PRP").pattern("IPI")
                .define('I', Tags.Items.NUGGETS_IRON).define('P', Items.PAPER)
                .define('R', Tags.Items.DUSTS_REDSTONE)
                .unlockedBy("has_paper", has(Items.PAPER)).save(output);
        ShapedRecipeBuilder.shaped(RecipeCategory.TRANSPORTATION,
                        ModItems.attachment(PipeAttachments.GATE).get(), 2)
                .pattern(" L ").pattern("IBI").pattern(" R ")
                .define('L', Items.LEVER).define('I', Tags.Items.INGOTS_IRON)
                .define('B', Items.IRON_BARS).define('R', Tags.Items.DUSTS_REDSTONE)
                .unlockedBy("has_lever", has(Items.LEVER)).save(output);
    }

    /** Every attachment surface is a hopper plus the extra thing on top. */
    private static void attachment(RecipeOutput output, AttachmentType<?> type, Ingredient top) {
        // Top ingredient above, iron, hopper and iron in the middle row, redstone dust below; each
        // craft yields two attachments.
        ShapedRecipeBuilder.shaped(RecipeCategory.TRANSPORTATION, ModItems.attachment(type).get(), 2)
                .pattern(" T ").pattern("IHI").pattern(" R ")
                .define('T', top).define('I', Tags.Items.INGOTS_IRON)
                .define('H', Items.HOPPER).define('R', Tags.Items.DUSTS_REDSTONE)
                .unlockedBy("has_hopper", has(Items.HOPPER)).save(output);
    }

    /** Universal pipe from the basic pipes and redstone, + 1 gas pipe when Mekanism is loaded. */
    private static void basicUniversal(RecipeOutput output) {
        // Only the non-clear basic pipes are used as inputs and output.
        Item universal = pipeItem(new PipeVariant(PipeType.UNIVERSAL, PipeTier.BASIC, false));
        Item item = pipeItem(new PipeVariant(PipeType.ITEM, PipeTier.BASIC, false));
        Item fluid = pipeItem(new PipeVariant(PipeType.FLUID, PipeTier.BASIC, false));
        // Both recipes below produce the same item. The recipe without gas is gated on the gas mod
        // being absent, so at most one of them is active in a game.
        Item energy = pipeItem(new PipeVariant(PipeType.ENERGY, PipeTier.BASIC, false));
        // Without gas only when Mekanism is absent; otherwise the recipe below applies.
        ShapelessRecipeBuilder.shapeless(RecipeCategory.TRANSPORTATION, universal, 3)
                .requires(item).requires(fluid).requires(energy).requires(Tags.Items.DUSTS_REDSTONE)
                .unlockedBy("has_item_pipe", has(item))
                .save(output.withConditions(new NotCondition(new ModLoadedCondition("mekanism"))));
        // The gas version is generated only when the gas mod is loaded during generation, because
        // the gas pipe item must exist. It gives four pipes from four pipes plus redstone, against
        // three from three.
        if (ModCompat.mekanismLoaded()) {
            Item gas = pipeItem(new PipeVariant(PipeType.GAS, PipeTier.BASIC, false));
            // It is saved under an explicit id because save(output) would derive the id from the
            // result item, which would collide with the recipe above.
            ShapelessRecipeBuilder.shapeless(RecipeCategory.TRANSPORTATION, universal, 4)
                    .requires(item).requires(fluid).requires(gas).requires(energy)
                    .requires(Tags.Items.DUSTS_REDSTONE)
                    .unlockedBy("has_item_pipe", has(item))
                    .save(output.withConditions(new ModLoadedCondition("mekanism")),
                            Shr00msPipes.id("basic_universal_pipe_with_gas"));
        }
    }

    private static Item pipeItem(PipeVariant variant) {
        // Fails at generation time if the variant has no registered item; callers skip gas
        // variants when the gas mod is absent for this reason.
        return ModItems.pipes().get(variant).get();
    }

    /**
     * Unlock criterion met when the player holds the given item.
     */
    private static Criterion<?> has(ItemLike item) {
        return InventoryChangeTrigger.TriggerInstance.hasItems(item);
    }

    private static Criterion<?> has(TagKey<Item> tag) {
        // Tag version of the criterion: met when any item in the tag is in the inventory.
        return InventoryChangeTrigger.TriggerInstance.hasItems(ItemPredicate.Builder.item().of(tag).build());
    }

    // ── Block loot ───────────────────────────────────────────────────────────────────────────────

    @Override
    public void blockLoot(BlockLootSink loot) {
        // Each block the loot sink reports drops itself; gas pipe tables are written separately as
        // raw JSON in json().
        loot.knownBlocks().forEach(loot::dropSelf);
    }

    // ── Models & blockstates ─────────────────────────────────────────────────────────────────────

    @Override
    public void json(JsonSink sink) {
        // Pipe blocks: a one-line blockstate, the pipe loader as the block model and a parent
        // "block/<id>" item model; gas pipes also get a Mekanism-gated self-drop loot table.
        for (PipeVariant variant : PipeVariant.allIncludingOptional()) {
            // The blockstate, block model and item model all share the variant id, and the item
            // model simply parents the block model.
            String id = variant.id();
            sink.simpleBlockState(id, MOD + ":block/" + id);
            sink.blockModel(id, pipeModel(variant));
            sink.parentItemModel(id, MOD + ":block/" + id);
            if (variant.type() == PipeType.GAS) {
                // The self-drop table is wrapped in a mod-loaded condition so it is ignored when
                // the gas block does not exist.
                sink.data("loot_table/blocks/" + id + ".json", JsonSink.withModLoaded(selfDropTable(id), "mekanism"));
            }
        }

        // Flat items rendered from a png of the same name.
        sink.flatItem("wrench", "wrench", true);
        // Upgrade kits and attachment upgrades use a texture named after the item, matching the
        // language keys added in lang().
        for (PipeTier tier : PipeTier.values()) {
            if (tier == PipeTier.BASIC) continue;
            sink.flatItem(tier.id() + "_pipe_upgrade", tier.id() + "_pipe_upgrade", false);
            sink.flatItem(tier.id() + "_attachment_upgrade", tier.id() + "_attachment_upgrade", false);
        }
        for (AttachmentType<?> type : PipeAttachments.all()) {
            // Each attachment's flat model and texture use its id path, the same one that names it
            // in lang().
            sink.flatItem(type.id().getPath(), type.id().getPath(), false);
        }
    }

    /**
     * The single parametric model shared by all pipes, including the optional gas ones:
     * textures are keyed off the pipe's look, driving the pipe loader.
     */
    private static JsonObject pipeModel(PipeVariant variant) {
        // Every texture choice and render flag comes from the look derived from the variant; the
        // pipe loader named below is what reads these custom properties.
        DuctLook look = DuctLook.of(variant);
        String duct = MOD + ":block/duct/";
        JsonObject json = new JsonObject();
        json.addProperty("parent", "minecraft:block/block");
        json.addProperty("loader", MOD + ":pipe");
        json.addProperty("clear", variant.clear());
        json.addProperty("opaque", look.opaque());
        json.addProperty("inner_translucent", look.innerTranslucent());
        JsonObject textures = new JsonObject();
        textures.addProperty("base", duct + "base/" + look.base());
        textures.addProperty("connection", duct + "connection/" + look.connection());
        // Inner and frame textures are written only when the look has them, so the loader must
        // cope with their absence.
        if (look.inner() != null) textures.addProperty("inner", duct + "base/" + look.inner());
        if (look.frame() != null) textures.addProperty("frame", duct + "base/" + look.frame());
        textures.addProperty("dye", duct + "base/dye_overlay");
        // The particle texture reuses the base texture, so break particles match the pipe body.
        textures.addProperty("particle", duct + "base/" + look.base());
        json.add("textures", textures);
        return json;
    }

    /** A plain self-dropping block table (survives explosion). */
    private static JsonObject selfDropTable(String id) {
        // One pool with one roll and no bonus rolls, holding one entry for the block's own item
        // and only dropping if it survives an explosion.
        JsonObject entry = new JsonObject();
        entry.addProperty("type", "minecraft:item");
        entry.addProperty("name", MOD + ":" + id);
        JsonArray entries = new JsonArray();
        entries.add(entry);
        JsonObject survives = new JsonObject();
        survives.addProperty("condition", "minecraft:survives_explosion");
        JsonArray conditions = new JsonArray();
        conditions.add(survives);
        JsonObject pool = new JsonObject();
        pool.addProperty("bonus_rolls", 0.0D);
        pool.add("conditions", conditions);
        pool.add("entries", entries);
        pool.addProperty("rolls", 1.0D);
        JsonArray pools = new JsonArray();
        pools.add(pool);
        JsonObject table = new JsonObject();
        table.addProperty("type", "minecraft:block");
        table.add("pools", pools);
        // Each block gets its own random sequence id under the mod namespace, built from the
        // block's loot path.
        table.addProperty("random_sequence", MOD + ":blocks/" + id);
        return table;
    }
}
