/*
 * Generates English translations and crafting recipes for the data generator through the two
 * ModDataContributor hooks. lang() writes four groups of keys in turn: fixed tooltip and JEI
 * strings, info strings including one name per PipeType, and config names found by walking the
 * ServerConfig and ClientConfig specs recursively. Config names without a hand-written label in
 * the pretty map are turned into titles by title(), which info() also uses for pipe type ids.
 * recipes() emits one shapeless recipe per clear pipe variant, and routes gas variants through an
 * output that carries a Mekanism-loaded condition.
 */
package com.belronix.shr00mspipes.datagen;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.belronix.shr00mspipes.Shr00msPipes;
import com.belronix.shr00mspipes.config.ClientConfig;
import com.belronix.shr00mspipes.config.ServerConfig;
import com.belronix.shr00mspipes.init.ModItems;
import com.belronix.shr00mspipes.pipe.PipeType;
import com.belronix.shr00mspipes.pipe.PipeVariant;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.conditions.ModLoadedCondition;

/**
 * Tooltip, JEI, info and config lang entries, plus the recipes that turn
 * a solid pipe and a colourless glass block into its clear variant.
 *
 * <p>Config names are collected from both config specs, so every entry
 * gets a translation.
 */
@DataContributor
public class HelpTextDataContributor implements ModDataContributor {

    /**
     * Key prefixes shared by every entry of a group; OneWayGuardDataContributor writes under the
     * same prefixes, so a suffix used in both classes would name the same translation key.
     */
    private static final String T = "tooltip.shr00mspipes.";
    private static final String J = "jei.shr00mspipes.";
    private static final String I = "info.shr00mspipes.";

    @Override
    public void lang(LangSink lang) {
        // The four groups only add keys and never read one another's output, so their order does
        // not change which keys are produced.
        tooltips(lang);
        jei(lang);
        info(lang);
        config(lang);
    }

    private static void tooltips(LangSink lang) {
        // Each %s is filled positionally by whatever formats the key at runtime, so the number of
        // placeholders in a value has to match the arguments supplied there.
        lang.add(T + "hold_shift", "Hold %s for details");
        lang.add(T + "shift", "Shift");

        // Stat lines.
        lang.add(T + "stat.item_speed", "Item speed: %s blocks/s");
        lang.add(T + "stat.items_per_pulse", "Items per extraction: %s");
        lang.add(T + "stat.fluid", "Fluid throughput: %s mB/t");
        lang.add(T + "stat.gas", "Gas throughput: %s mB/t");
        lang.add(T + "stat.energy", "Energy throughput: %s FE/t");
        lang.add(T + "stat.extract_interval", "Extractors pulse every %s s (faster with upgrades)");
        lang.add(T + "stat.fluid_buffer", "Fluid buffer: %s mB per pipe");
        lang.add(T + "stat.gas_buffer", "Gas buffer: %s mB per pipe");

        // Pipe families.
        lang.add(T + "pipe.item", "Moves items between containers. Put an Extractor on a side facing a container to start.");
        lang.add(T + "pipe.fluid", "Moves fluids. The pipes of a network share one buffer.");
        lang.add(T + "pipe.gas", "Moves Mekanism chemicals. The pipes of a network share one buffer.");
        lang.add(T + "pipe.energy", "Moves energy (FE/RF) instantly; nothing is stored. Generators can push straight in.");
        lang.add(T + "pipe.universal", "Carries items, fluids and energy at once, each on its own channel.");
        lang.add(T + "pipe.universal_gas", "Carries items, fluids, energy and Mekanism chemicals at once, each on its own channel.");
        lang.add(T + "pipe.connects", "Connects to pipes of the same type and to containers");
        lang.add(T + "pipe.dye", "Right-click with a dye: dyed pipes only join the same colour or undyed pipes");
        lang.add(T + "pipe.upgrade", "Upgrade in place with: %s");

        // Attachments: placement and operation rules.
        lang.add(T + "extractor.place", "Place on a pipe side that faces a container (only between a pipe and a container)");
        lang.add(T + "retriever.place", "Place on a pipe side that faces the container to fill (only between a pipe and a container)");
        lang.add(T + "filter.place", "Place on a container side or between two pipes");
        lang.add(T + "distributor.place", "Right-click any pipe: installs in its centre and makes it a junction (one Detector or Distributor per pipe)");
        lang.add(T + "gate.place", "Place on any side, including between two pipes");
        lang.add(T + "vacuum.place", "Place on a pipe side that faces open space");
        lang.add(T + "extractor.items", "Items: up to the pipe's items per extraction every %s s");
        lang.add(T + "extractor.flow", "Fluids, gas and energy: up to the pipe's throughput every tick");
        lang.add(T + "retriever.how", "Requests what its filter allows from the other containers in the network");
        lang.add(T + "filter.how", "Whitelist or blacklist of 3 entries (up to 24 with attachment upgrades), optionally by components, tag or mod; energy is never filtered");
        lang.add(T + "distributor.how", "Weight 0-%s per connected direction (up to six): weighted ratio, round robin or random");
        lang.add(T + "gate.how", "Open while its redstone mode is active (default: without signal); closed cuts the connection");
        lang.add(T + "vacuum.items", "Item pipes: pulls in dropped items within %s blocks (%s with the best upgrade)");
        lang.add(T + "vacuum.fluids", "Fluid pipes: picks up fluid source blocks in range");
        lang.add(T + "vacuum.gas", "Gas pipes: pulls chemicals out of Mekanism blocks in range");
        lang.add(T + "attachment.configure", "Right-click it with an empty hand or the wrench to configure");
        lang.add(T + "attachment.upgrade_slot", "Has a slot for an Attachment Upgrade (more speed and amount)");
        lang.add(T + "upgrade.where", "Goes into the upgrade slot of an Extractor, Retriever, Vacuum, Filter or Detector");
        lang.add(T + "upgrade.effects", "Speed shortens item pulses and vacuum scans; amount scales items, mB and FE per operation");
    }

    private static void jei(LangSink lang) {
        lang.add(J + "this_tier", "This pipe (%s):");
        lang.add(J + "tiers.item_speed", "Item speed by tier (blocks/s): %s");
        lang.add(J + "tiers.items_per_pulse", "Items per extraction by tier: %s");
        // Takes two arguments in this order: the pulse interval in seconds, then the re-route
        // limit; rewording the sentence so they swap would also swap the numbers unless positional
        // forms such as %1$s are used.
        lang.add(J + "item_rules", "Extractors pulse every %s s. Items that cannot be delivered are re-routed up to %s times, then sent back, then wait in the pipe until there is room.");
        lang.add(J + "tiers.fluid", "Fluid throughput by tier (mB/t): %s");
        lang.add(J + "tiers.fluid_buffer", "Fluid buffer per pipe by tier (mB): %s");
        lang.add(J + "tiers.gas", "Gas throughput by tier (mB/t): %s");
        lang.add(J + "tiers.gas_buffer", "Gas buffer per pipe by tier (mB): %s");
        lang.add(J + "tiers.energy", "Energy throughput by tier (FE/t): %s");
        lang.add(J + "universal_multiplier", "Every channel of a universal pipe uses the single-type value of its tier x%s.");
        lang.add(J + "clear", "Clear variant: a glass body that shows travelling items or the fluid/gas level. It transfers exactly like the solid variant; craft it from a solid pipe and glass.");
        lang.add(J + "solid", "Solid variant: transfers exactly like the clear variant, contents hidden.");
        lang.add(J + "solid_only", "Only available as a solid pipe.");
        lang.add(J + "connections", "Connects to pipes of the same type (any tier, clear or solid) and to blocks that accept what it carries. Dye pipes to run parallel lines that stay separate; a water bottle or sponge removes the dye.");
        lang.add(J + "wrench_hint", "Pipe Wrench: click a side to disconnect or reconnect it, click the centre component to configure it, sneak-click to dismantle the pipe.");
        lang.add(J + "upgrade_hint", "Pipe Upgrade Kits raise a placed pipe by one tier and keep its contents and attachments.");
        lang.add(J + "redstone", "Redstone mode (cycle button in the Settings tab): always active, active with signal, active without signal, never active. The pipe counts as powered when its block receives any signal or redstone dust right next to it is powered, even dust that runs past instead of pointing in.");
        lang.add(J + "distribution", "Distribution: nearest first, furthest first, round robin or random destination order.");
        lang.add(J + "universal_channel", "On universal pipes the attachment works on one channel (items, fluids, gas or energy), chosen in its settings.");
        lang.add(J + "upgrade_table", "With Attachment Upgrades:");
        lang.add(J + "no_upgrade", "None");
        lang.add(J + "upgrade_row", "%s: speed x%s, amount x%s");
        lang.add(J + "upgrade_row_range", "%s: speed x%s, amount x%s, vacuum range %s");
        lang.add(J + "this_upgrade", "%s Attachment Upgrade:");
        lang.add(J + "upgrade_crafting", "Each upgrade is crafted around the previous one; the Improved upgrade starts from redstone.");
        lang.add(J + "kit_keeps", "Contents, attachments, dye colour and disconnected sides are kept. A kit only works on pipes exactly one tier below it.");
        lang.add(J + "wrench_other", "Other mods' wrenches (tag c:tools/wrench) can toggle connections too.");
        lang.add(J + "wrench_vacuum", "While you hold a wrench, nearby Vacuums show their pick-up range.");
    }

    private static void info(LangSink lang) {
        lang.add(I + "type", "Type: %s, %s");
        // One key per PipeType constant, derived from its id, so a new constant gets a name
        // without editing this method; an id such as "universal_gas" would give the key
        // info.shr00mspipes.type.universal_gas with the value "Universal Gas".
        for (PipeType type : PipeType.values()) {
            lang.add(I + "type." + type.id(), title(type.id()));
        }
        lang.add(I + "variant.clear", "clear");
        lang.add(I + "variant.solid", "solid");
        lang.add(I + "colour", "Colour: %s");
        lang.add(I + "items", "Items in transit: %s (%s in this pipe)");
        lang.add(I + "fluid.empty", "Fluid: empty (buffer %s mB)");
        lang.add(I + "fluid.stored", "Fluid: %s / %s mB");
        lang.add(I + "fluid.flow", "Fluid flow: %s mB/t (pipe max %s mB/t)");
        lang.add(I + "gas.empty", "Gas: empty (buffer %s mB)");
        lang.add(I + "gas.stored", "Gas: %s / %s mB");
        lang.add(I + "gas.flow", "Gas flow: %s mB/t (pipe max %s mB/t)");
        lang.add(I + "kind", "  %s: %s mB");
        lang.add(I + "energy.flow", "Energy flow: %s FE/t (pipe max %s FE/t)");
        lang.add(I + "network_size", "Pipes in network: %s");
        lang.add(I + "jade.summary", "%s - %s");
        lang.add(I + "attachment", "%s (%s side)");
        lang.add(I + "attachment_short", "%s (%s)");
        lang.add(I + "attachments", "Attachments: ");
        lang.add(I + "disabled", "%s side disconnected with a wrench");
        lang.add(I + "active", "Active");
        lang.add(I + "idle", "Idle");
        lang.add(I + "gate", "Gate: %s");
        lang.add(I + "distributor.weights", "Weights: %s");
        lang.add(I + "filter.none", "Filter: none (everything passes)");
        lang.add(I + "filter.empty_whitelist", "Filter: empty whitelist (nothing passes)");
        lang.add(I + "filter.whitelist", "Filter: whitelist, %s entries");
        lang.add(I + "filter.blacklist", "Filter: blacklist, %s entries");
        lang.add(I + "upgrade", "Upgrade: %s");
        lang.add(I + "upgrade.none", "Upgrade: none");
        // Jade config-overlay category title.
        lang.add("config.jade.plugin_shr00mspipes.pipe", "Belronix's Pipes: pipe details");
    }

    private static void config(LangSink lang) {
        // Labels for the config screen are looked up under the mod id followed by
        // ".configuration." and the entry or section name.
        String prefix = "shr00mspipes.configuration.";
        lang.add(prefix + "title", "Belronix's Pipes Configuration");
        // Section keys are built from the config file names, each with a short label and a longer
        // ".title" variant.
        lang.add(prefix + "section.shr00mspipes.server.toml", "Server Settings (balance)");
        lang.add(prefix + "section.shr00mspipes.server.toml.title", "Belronix's Pipes Server Settings");
        lang.add(prefix + "section.shr00mspipes.client.toml", "Client Settings (rendering, effects)");
        lang.add(prefix + "section.shr00mspipes.client.toml.title", "Belronix's Pipes Client Settings");
        // Every config key gets a title-cased name; a few are hand-tuned.
        Set<String> names = new HashSet<>();
        // The set merges names that occur in both specs or in several sections, so each name is
        // written once; names are bare entry keys, not dotted paths, so equal keys in different
        // sections share one label.
        collect(ServerConfig.SPEC, names);
        collect(ClientConfig.SPEC, names);
        // Map.of rejects duplicate keys and cannot be changed later; an entry here replaces
        // title() for that name, e.g. no_upgrade would title-case to "No Upgrade" but is written
        // as "Without Upgrade".
        Map<String, String> pretty = Map.of(
                "vfx", "Visual Effects",
                "items_per_pulse", "Items Per Extraction",
                "no_upgrade", "Without Upgrade",
                "render_items_in_clear_pipes", "Render Items In Clear Pipes",
                "render_fluids_in_clear_pipes", "Render Fluids In Clear Pipes");
        // Sorting fixes the write order, because HashSet iteration order is unspecified; e.g. the
        // name vfx produces shr00mspipes.configuration.vfx = "Visual Effects", while a name
        // missing from pretty falls back to title().
        names.stream().sorted().forEach(name -> lang.add(prefix + name, pretty.getOrDefault(name, title(name))));
    }

    private static void collect(ModConfigSpec spec, Set<String> names) {
        // getSpec() exposes the spec as a tree whose entries are either values or nested sections.
        collect(spec.getSpec(), names);
    }

    private static void collect(UnmodifiableConfig config, Set<String> names) {
        for (UnmodifiableConfig.Entry entry : config.entrySet()) {
            names.add(entry.getKey());
            // A nested section is itself an UnmodifiableConfig, so its own key is kept as a
            // section label and the walk then descends into it; a plain value adds only its key.
            if (entry.getValue() instanceof UnmodifiableConfig child) {
                collect(child, names);
            }
        }
    }

    /** snake_case key as a title: every part capitalised. */
    private static String title(String id) {
        StringBuilder out = new StringBuilder();
        // Empty parts, left by a leading or doubled underscore, are skipped so no stray spaces
        // appear: "a__b" gives "A B", and an empty id gives an empty string.
        for (String part : id.split("_")) {
            if (part.isEmpty()) continue;
            if (!out.isEmpty()) out.append(' ');
            // Only the first character is upper-cased, using Locale.ROOT so the result does not
            // depend on the build machine's locale; the rest is left as written, so "fluidFlow"
            // becomes "FluidFlow".
            out.append(part.substring(0, 1).toUpperCase(Locale.ROOT)).append(part.substring(1));
        }
        return out.toString();
    }

    @Override
    public void recipes(RecipeOutput output, HolderLookup.Provider registries) {
        // Gas pipe recipes only load when Mekanism is present.
        RecipeOutput gasOutput = output.withConditions(new ModLoadedCondition("mekanism"));
        // Recipes saved through gasOutput are written with the Mekanism condition attached; all
        // other recipes go to the plain output.
        for (PipeVariant variant : PipeVariant.all()) {
            // Solid pipe + colourless glass -> clear pipe.
            if (!variant.clear()) continue;
            // Each clear variant is paired with the solid variant of the same type and tier; both
            // must be present in the ModItems.pipes() map, because the lookups are dereferenced
            // directly.
            Item clear = ModItems.pipes().get(variant).get();
            Item solid = ModItems.pipes().get(new PipeVariant(variant.type(), variant.tier(), false)).get();
            // Any block in the colourless glass tag is accepted, and the unlock advancement fires
            // once the player holds the solid pipe; the explicit id "<variant id>_from_solid"
            // gives each clear variant its own recipe id.
            ShapelessRecipeBuilder.shapeless(RecipeCategory.TRANSPORTATION, clear)
                    .requires(solid)
                    .requires(Tags.Items.GLASS_BLOCKS_COLORLESS)
                    .unlockedBy("has_pipe", InventoryChangeTrigger.TriggerInstance.hasItems(solid))
                    .save(variant.type() == PipeType.GAS ? gasOutput : output,
                            Shr00msPipes.id(variant.id() + "_from_solid"));
        }
    }
}
