/*
 * Supplies English translations for the One-way Guard, for the status lamps on attachment screens
 * and for the vacuum distribution setting, plus the shaped recipe that crafts the guard. lang()
 * writes only fixed key/value pairs under four key prefixes, and recipes() registers a single
 * recipe through the supplied output.
 */
package com.belronix.shr00mspipes.datagen;

import com.belronix.shr00mspipes.attachment.PipeAttachments;
import com.belronix.shr00mspipes.init.ModItems;

import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.Tags;

/**
 * Lang entries for the One-way Guard and the attachment status lamps,
 * plus the One-way Guard recipe.
 */
@DataContributor
public class OneWayGuardDataContributor implements ModDataContributor {

    /**
     * These are the same prefixes HelpTextDataContributor uses, so keys written here share its
     * namespaces and a repeated suffix would name the same key.
     */
    private static final String T = "tooltip.shr00mspipes.";
    private static final String G = "gui.shr00mspipes.";
    private static final String I = "info.shr00mspipes.";
    private static final String J = "jei.shr00mspipes.";

    @Override
    public void lang(LangSink lang) {
        // Tooltip lines.
        lang.add(T + "one_way_guard", "Lets resources cross its side in one direction only");
        lang.add(T + "one_way_guard.place", "Place on any side, between two pipes or between a pipe and a container");
        lang.add(T + "one_way_guard.how", "Outward: only out of this pipe through that side; inward: only into it. Items, fluids, gas and energy alike");
        lang.add(T + "one_way_guard.wrench", "Right-click it with the wrench to flip the direction (the arrow shows it)");
        // The key is spelled out in full rather than built from T, but it is the same string as T
        // + "wrench.4".
        lang.add("tooltip.shr00mspipes.wrench.4", "Click a One-way Guard: flip its direction");

        // Screen: the toggle button, the section title and the info line.
        lang.add(G + "one_way_guard.outward", "Outward (out of this pipe)");
        lang.add(G + "one_way_guard.inward", "Inward (into this pipe)");
        lang.add(G + "section.one_way_guard", "Allowed direction");
        lang.add(G + "info.one_way_guard", "Resources may only cross this side in one direction, on every channel of the pipe: outward = out of this pipe into the neighbouring pipe or container, inward = from the neighbour into this pipe. Flip it here or right-click it with the wrench.");
        lang.add("message.shr00mspipes.one_way_guard.flipped", "One-way Guard: %s");

        // Info line.
        lang.add(I + "one_way_guard", "Direction: %s");

        // JEI description.
        lang.add(J + "one_way_guard", "Between two pipes it decides which way items, fluids, gas and energy may cross; on a container it decides whether the pipe may only fill the container (outward) or only take from it (inward: the container may push in, Retrievers may pull out). The pipes stay one network. Its status lamp lights for a second whenever it turns something back.");

        // Status lamp: one condition line per attachment kind.
        lang.add(G + "lamp.on", "Active");
        // After the shared on/off labels there is one lamp condition line for each attachment
        // kind, each keyed by the kind's name after "lamp.".
        lang.add(G + "lamp.off", "Idle");
        lang.add(G + "lamp.extractor", "Lit while it is enabled and has a container to pull from");
        lang.add(G + "lamp.retriever", "Lit while it is enabled and has a container to fill");
        lang.add(G + "lamp.vacuum", "Lit while it is pulling (enabled and facing open space)");
        lang.add(G + "lamp.filter", "Lit while it is filtering (redstone mode satisfied; otherwise everything passes)");
        lang.add(G + "lamp.gate", "Lit while the gate is open");
        lang.add(G + "lamp.distributor", "Lit while it is splitting (redstone mode satisfied)");
        lang.add(G + "lamp.detector", "Lit while the pipe emits redstone");
        lang.add(G + "lamp.one_way_guard", "Lights for a second whenever it turns something back");
        lang.add(J + "status_lamp", "The lamp next to the title of its screen shows whether it is currently active.");

        lang.add(G + "section.redstone", "Redstone mode");
        lang.add(T + "vacuum.distribution", "Distribution mode (Settings): where collected resources go first – nearest, furthest, round robin or random");
        // The JEI text repeats the four distribution orders from the tooltip above, so both should
        // change together if the modes change.
        lang.add(J + "vacuum_distribution", "Distribution (Settings tab): where what it collects is sent – nearest first, furthest first, round robin or random destination order.");
    }

    /**
     * The pattern gives two guards per craft: an iron trapdoor at top centre, redstone dust in the
     * middle between two iron ingots, and a third ingot below, with the blank cells required to
     * stay empty. The ingot and dust slots accept any item in the common tags, while the trapdoor
     * slot and the unlock trigger use the vanilla iron trapdoor item. Because save(output) is
     * given no id, the recipe is named after the result item.
     */
    @Override
    public void recipes(RecipeOutput output, HolderLookup.Provider registries) {
        // Two guards per craft.
        ShapedRecipeBuilder.shaped(RecipeCategory.TRANSPORTATION,
                        ModItems.attachment(PipeAttachments.ONE_WAY_GUARD).get(), 2)
                .pattern(" T ")
                .pattern("IRI")
                .pattern(" I ")
                .define('T', Items.IRON_TRAPDOOR)
                .define('I', Tags.Items.INGOTS_IRON)
                .define('R', Tags.Items.DUSTS_REDSTONE)
                .unlockedBy("has_iron_trapdoor", InventoryChangeTrigger.TriggerInstance.hasItems(Items.IRON_TRAPDOOR))
                .save(output);
    }
}
