/*
 * Supplies the Detector's English texts and its crafting recipe to datagen. lang fills the
 * language sink with the Detector tooltips, the GUI mode labels and info lines, and the shared
 * priority texts. recipes saves one shaped recipe. Neither method keeps any state, so the order in
 * which the generator calls them makes no difference.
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
 * Language keys and recipe for the Detector attachment, plus the
 * attachment priority texts.
 */
@DataContributor
public class DetectorDataContributor implements ModDataContributor {
    /**
     * Key prefixes for the tooltip, gui, info and jei namespaces; a key is a prefix joined to a
     * dotted suffix, e.g. T + "detector.place" gives tooltip.shr00mspipes.detector.place.
     */
    private static final String T = "tooltip.shr00mspipes.";
    private static final String G = "gui.shr00mspipes.";
    private static final String I = "info.shr00mspipes.";
    private static final String J = "jei.shr00mspipes.";

    /**
     * Every contributor's keys end up in the same en_us language provider, so a key added here
     * must not also be added by another contributor.
     */
    @Override
    public void lang(LangSink lang) {
        /* === Detector attachment === */
        lang.add(T + "detector", "Emits redstone while resources pass; comparators read the throughput");
        lang.add(T + "detector.place", "Right-click a pipe: installs in its centre as a band (one Detector or Distributor per pipe)");
        // The %s is the number of ticks the signal lasts after the last pass.
        lang.add(T + "detector.how", "Watches everything flowing through its pipe in any direction, on every channel; the pipe emits redstone for %s ticks after the last pass");
        lang.add(T + "detector.modes", "Modes: any resource, only filter matches, or inverted (signal while nothing matching passes)");
        lang.add(G + "detector.mode", "Detects: %s");
        lang.add(G + "detector.mode.any", "Anything");
        lang.add(G + "detector.mode.any.desc", "any passing resource; the filter is ignored");
        lang.add(G + "detector.mode.matching", "Filter matches");
        lang.add(G + "detector.mode.matching.desc", "only resources that pass the filter");
        lang.add(G + "detector.mode.inverted", "Inverted");
        lang.add(G + "detector.mode.inverted.desc", "signal while no matching resource passes");
        lang.add(I + "detector.on", "Emitting redstone");
        lang.add(I + "detector.off", "No signal");
        lang.add(I + "detector.comparator", "Comparator: %s");

        /* === Priority (attachment transfer order) === */
        lang.add(G + "priority", "Priority: %s");
        // The -100 to 100 range is also written out in the jei text below, so both texts must
        // change together if the limit changes.
        lang.add(G + "priority.desc", "Higher priority is served first (-100 to 100)");
        lang.add(T + "priority.filter", "Priority: containers behind higher-priority filters are filled first");
        lang.add(T + "priority.extractor", "Priority: higher-priority extractors are drained first when sources compete");
        lang.add(T + "priority.retriever", "Priority: higher-priority retrievers are served first");
        lang.add(J + "priority", "Priority (-100 to 100, settings tab): destinations are filled from the highest priority down, network-wide; distribution modes only decide between equal priorities. Containers without a Filter count as 0.");
        lang.add(I + "items.waiting", "Waiting for room in this pipe: %s");
        lang.add(T + "pipe.universal_joins", "Also connects to item, fluid, gas and energy pipes (only that channel joins)");
    }

    /**
     * Each craft gives two detectors. The rows form a 3x3 grid with an observer on top, iron,
     * redstone and iron across the middle, and quartz below; the blanks are empty slots. I, R and
     * Q are common tags, so any iron ingot, redstone dust or quartz gem fits. save is called
     * without a name, so the recipe id comes from the result item, and a second unnamed recipe for
     * the same item would clash.
     */
    @Override
    public void recipes(RecipeOutput output, HolderLookup.Provider registries) {
        /* Two detectors per craft, unlocked by an observer. */
        ShapedRecipeBuilder.shaped(RecipeCategory.TRANSPORTATION,
                        ModItems.attachment(PipeAttachments.DETECTOR).get(), 2)
                .pattern(" O ")
                .pattern("IRI")
                .pattern(" Q ")
                .define('O', Items.OBSERVER)
                .define('I', Tags.Items.INGOTS_IRON)
                .define('R', Tags.Items.DUSTS_REDSTONE)
                .define('Q', Tags.Items.GEMS_QUARTZ)
                .unlockedBy("has_observer", InventoryChangeTrigger.TriggerInstance.hasItems(Items.OBSERVER))
                .save(output);
    }
}
