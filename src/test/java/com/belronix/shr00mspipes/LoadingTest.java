/*
 * Loads the mod on the client distribution without Mekanism, after writing an elite fluid rate of
 * 5000 to the server config. It then checks the registries, the creative tab order, both configs,
 * tooltips and number formatting. The helpers reduce registry entries in the mod's namespace to
 * their paths and render components as key[args] strings, so tooltips compare as plain text. Other
 * tests reuse ids and text. The tooltip test switches shift on with Screen.setModifiers and leaves
 * it off at the end.
 */
package com.belronix.shr00mspipes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belronix.shr00mspipes.attachment.PipeAttachments;
import com.belronix.shr00mspipes.block.PipeBlock;
import com.belronix.shr00mspipes.config.ClientConfig;
import com.belronix.shr00mspipes.config.ServerConfig;
import com.belronix.shr00mspipes.init.ModItems;
import com.belronix.shr00mspipes.pipe.PipeTier;
import com.belronix.shr00mspipes.pipe.PipeType;
import com.belronix.shr00mspipes.util.Tooltips;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod loaded on the stand-in client without Mekanism: registration, configs and hover text. */
class LoadingTest {

    @BeforeAll
    static void load() throws Exception {
        // Only the elite fluid rate is overridden; the improved rate checked later still has its
        // unchanged value.
        TestWorld.configFile("shr00mspipes-server.toml", "[fluid.elite]\nrate = 5000\n");
        ModLoader.load(Dist.CLIENT);
    }

    static List<String> ids(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals("shr00mspipes"))
                .map(ResourceLocation::getPath).toList();
    }

    /** A component as key[args] (translatable) or its text, with nested arguments rendered the same way. */
    static String text(Component component) {
        // A translatable component renders as its key followed by its arguments in brackets.
        // Component arguments are rendered recursively, so the tier line becomes
        // "tooltip.shr00mspipes.tier[tier.shr00mspipes.elite[]]". Other arguments go through
        // String.valueOf, such as an already formatted "5,000"; a component without arguments gets
        // an empty "[]".
        if (component.getContents() instanceof TranslatableContents t) {
            return t.getKey() + Arrays.stream(t.getArgs())
                    .map(a -> a instanceof Component c ? text(c) : String.valueOf(a))
                    .collect(Collectors.joining(",", "[", "]"));
        }
        return component.getString();
    }

    static List<String> tooltip(Item item) {
        List<Component> lines = new ArrayList<>();
        // Tooltips are built with an empty context and the normal flag, so only the Screen
        // modifiers decide the detailed form.
        item.appendHoverText(new ItemStack(item), Item.TooltipContext.EMPTY, lines, TooltipFlag.Default.NORMAL);
        return lines.stream().map(LoadingTest::text).toList();
    }

    @Test
    void registersContentInTabOrder() {
        List<String> blocks = ids(BuiltInRegistries.BLOCK);
        assertEquals(30, blocks.size());
        assertTrue(blocks.containsAll(List.of("basic_item_pipe", "elite_clear_fluid_pipe", "ultimate_universal_pipe")));
        assertFalse(blocks.stream().anyMatch(id -> id.contains("gas")));
        assertTrue(BuiltInRegistries.BLOCK.stream().filter(b -> blocks.contains(BuiltInRegistries.BLOCK.getKey(b).getPath()))
                .allMatch(b -> b instanceof PipeBlock));
        // The expected count is 47 items: one for each of the 30 blocks, plus 1, 4, 8 and 4 more,
        // matching the creative tab's wrench, pipe upgrades, attachments and attachment upgrades.
        assertEquals(30 + 1 + 4 + 8 + 4, ids(BuiltInRegistries.ITEM).size());
        assertEquals(List.of("pipe"), ids(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertEquals(List.of("attachment"), ids(BuiltInRegistries.MENU));
        assertEquals(List.of("vacuum_wind"), ids(BuiltInRegistries.PARTICLE_TYPE));
        assertEquals(List.of("main"), ids(BuiltInRegistries.CREATIVE_MODE_TAB));

        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(Shr00msPipes.id("main"));
        // The tab's contents only exist after buildContents runs.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(null, false, null));
        List<String> shown = tab.getDisplayItems().stream()
                .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath()).toList();
        List<String> expected = new ArrayList<>(List.of("wrench"));
        // The expected order: for each type, each tier gives its plain pipe, then its clear pipe
        // if the type has one, as with elite_fluid_pipe followed by elite_clear_fluid_pipe.
        for (PipeType type : List.of(PipeType.ITEM, PipeType.FLUID, PipeType.ENERGY, PipeType.UNIVERSAL)) {
            for (PipeTier tier : PipeTier.values()) {
                expected.add(tier.id() + "_" + type.id() + "_pipe");
                if (type.hasClearVariant()) expected.add(tier.id() + "_clear_" + type.id() + "_pipe");
            }
        }
        for (String tier : List.of("improved", "advanced", "elite", "ultimate")) expected.add(tier + "_pipe_upgrade");
        PipeAttachments.all().forEach(type -> expected.add(type.id().getPath()));
        for (String tier : List.of("improved", "advanced", "elite", "ultimate")) expected.add(tier + "_attachment_upgrade");
        assertEquals(expected, shown);
    }

    @Test
    void configsLoadFromTheirFiles() {
        assertTrue(ServerConfig.SPEC.isLoaded());
        assertTrue(ClientConfig.SPEC.isLoaded());
        // 5000 comes from the config file; the improved rate of 300 is the untouched entry.
        assertEquals(5000, ServerConfig.fluidRate(PipeTier.ELITE, PipeType.FLUID));
        assertEquals(300, ServerConfig.fluidRate(PipeTier.IMPROVED, PipeType.FLUID));
        assertTrue(Files.exists(ModLoader.get().gameDir().resolve("config/shr00mspipes-client.toml")));
    }

    @Test
    void hoverTextShowsTierStatsAndDetailsOnlyWithShift() {
        Item pipe = BuiltInRegistries.ITEM.get(Shr00msPipes.id("elite_fluid_pipe"));
        // Shift off: the tooltip ends with the hold-shift hint.
        Screen.setModifiers(false, false);
        List<String> plain = tooltip(pipe);
        assertEquals("tooltip.shr00mspipes.tier[tier.shr00mspipes.elite[]]", plain.get(0));
        // The configured rate appears with a thousands separator, 5000 as "5,000".
        assertTrue(plain.contains("tooltip.shr00mspipes.stat.fluid[5,000]"), plain.toString());
        assertEquals("tooltip.shr00mspipes.hold_shift[tooltip.shr00mspipes.shift[]]", plain.getLast());
        // Shift on: the hint goes away and more lines appear.
        Screen.setModifiers(true, false);
        List<String> detailed = tooltip(pipe);
        assertFalse(detailed.getLast().startsWith("tooltip.shr00mspipes.hold_shift"));
        assertTrue(detailed.size() > plain.size());

        List<String> attachment = tooltip(ModItems.attachment(PipeAttachments.EXTRACTOR).get());
        assertTrue(attachment.size() > 1, attachment.toString());
        List<String> upgrade = tooltip(ModItems.attachmentUpgrades().get(PipeTier.ELITE).get());
        assertTrue(upgrade.size() > 1, upgrade.toString());
        Screen.setModifiers(false, false);
        assertTrue(tooltip(ModItems.attachmentUpgrades().get(PipeTier.ELITE).get()).getLast()
                .startsWith("tooltip.shr00mspipes.hold_shift"));
    }

    @Test
    void numbersAreFormattedForTooltips() {
        // number adds grouping separators. decimal drops a trailing ".0" and floating-point noise,
        // so 5.0 gives "5" and 3.2000000000000006 gives "3.2". seconds(10) gives "0.5", the value
        // divided by 20, the game's ticks per second.
        assertEquals("16,000", Tooltips.number(16000));
        assertEquals("5", Tooltips.decimal(5.0));
        assertEquals("3.2", Tooltips.decimal(3.2000000000000006));
        assertEquals("1.25", Tooltips.decimal(1.25));
        assertEquals("0.5", Tooltips.seconds(10));
    }
}
