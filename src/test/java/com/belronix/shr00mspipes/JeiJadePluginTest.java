/*
 * Checks the mod's JEI and Jade integration against the JEI and Jade hosts loaded with it. It
 * covers information pages for every item, ghost-ingredient drops onto filter slots, the extra
 * screen areas JEI is told to avoid, the dev-show helper, and Jade's lines for a pipe. The helpers
 * build a pipe with attachments, open its screen through TestWorld, and render components as
 * key[args] strings so that whole lines compare as text. Jade's detail setting is switched by
 * rewriting the client config file and reloading it. Each test that turns it on turns it off again
 * in a finally block, so the short form is back for other tests.
 */
package com.belronix.shr00mspipes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belronix.shr00mspipes.attachment.AttachmentFilter;
import com.belronix.shr00mspipes.attachment.AttachmentType;
import com.belronix.shr00mspipes.attachment.PipeAttachments;
import com.belronix.shr00mspipes.client.screen.AttachmentScreen;
import com.belronix.shr00mspipes.compat.jei.PipesJeiPlugin;
import com.belronix.shr00mspipes.config.ServerConfig;
import com.belronix.shr00mspipes.init.ModItems;
import com.belronix.shr00mspipes.util.ItemDocs;

import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.neoforge.NeoForgeTypes;
import mezz.jei.library.JeiHost;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.fluids.FluidStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import snownee.jade.impl.JadeHost;

/** The JEI and Jade plug-ins, found and called by the stand-in JEI and Jade started with the mod. */
class JeiJadePluginTest {
    static final BlockPos PIPE = new BlockPos(2, 1, 0);

    @BeforeAll
    static void load() throws IOException {
        // The server config is written before loading. It sets the advanced item tier to 20 items
        // per pulse, which the advanced pipe's information page must show.
        TestWorld.configFile("shr00mspipes-server.toml", "[item.advanced]\nitems_per_pulse = 20\n");
        TestWorld.load("jei", "jade");
    }

    /** LoadingTest's rendering, followed by the siblings of a translatable component. */
    static String text(Component component) {
        // Siblings are appended only after a translatable component. For example,
        // "info.shr00mspipes.attachments[]" followed by a gate sibling, a ", " text sibling and a
        // filter sibling renders as one string joined in that order.
        String own = LoadingTest.text(component);
        return component.getContents() instanceof TranslatableContents
                ? own + component.getSiblings().stream().map(JeiJadePluginTest::text).collect(Collectors.joining()) : own;
    }

    static List<String> lines(List<Component> lines) {
        return lines.stream().map(JeiJadePluginTest::text).toList();
    }

    /** A basic item pipe with an attachment of the type on its west side, whose screen the player opens. */
    static AttachmentScreen open(TestWorld world, AttachmentType<?> type) {
        // The first use, holding the attachment item, fits it on the west side; the second use,
        // with an empty hand, opens that attachment's screen, which is then read from the client.
        world.place(PIPE, TestWorld.block("basic_item_pipe"));
        world.useSide(PIPE, Direction.WEST, new ItemStack(ModItems.attachment(type).get()), false);
        world.useSide(PIPE, Direction.WEST, ItemStack.EMPTY, false);
        return (AttachmentScreen) Minecraft.getInstance().screen;
    }

    static <I> void drop(AttachmentScreen screen, ITypedIngredient<I> ingredient, int slot) {
        // The target is picked by its index in JEI's list. The drop point is 8 pixels right and 8
        // down from the target's top-left corner, and dropGhost must report that it accepted the
        // drop.
        Rect2i area = JeiHost.get().ghostTargets(screen, ingredient, true).get(slot).getArea();
        assertTrue(JeiHost.get().dropGhost(screen, ingredient, area.getX() + 8, area.getY() + 8));
    }

    @Test
    void everyItemGetsItsInformationPage() {
        Map<Item, List<String>> pages = new HashMap<>();
        // Pages are keyed by item, so a second page for the same item would replace the first; the
        // count check further down catches that case.
        for (JeiHost.InfoRecipe page : JeiHost.get().infoRecipes()) {
            pages.put(((ItemStack) page.ingredient().getIngredient()).getItem(), lines(page.lines()));
        }
        Map<Item, List<String>> expected = new HashMap<>();
        ModItems.pipes().forEach((variant, item) -> expected.put(item.get(), lines(ItemDocs.pipePage(variant))));
        ModItems.pipeUpgrades().forEach((tier, item) -> expected.put(item.get(), lines(ItemDocs.kitPage(tier))));
        ModItems.attachments().forEach((type, item) -> expected.put(item.get(), lines(ItemDocs.attachmentPage(type))));
        // Attachment upgrade pages are looked up by the tier's ordinal, not by the tier itself.
        ModItems.attachmentUpgrades().forEach((tier, item) -> expected.put(item.get(), lines(ItemDocs.upgradePage(tier.ordinal()))));
        expected.put(ModItems.WRENCH.get(), lines(ItemDocs.wrenchPage()));
        assertEquals(expected, pages);
        // One information page for each item id the mod registers.
        assertEquals(LoadingTest.ids(BuiltInRegistries.ITEM).size(), JeiHost.get().infoRecipes().size());
        // The advanced item pipe's page gives its tier's rate from the server config, and the same in the tier table.
        List<String> advanced = pages.get(TestWorld.item("advanced_item_pipe"));
        assertTrue(advanced.get(1).contains("tooltip.shr00mspipes.stat.items_per_pulse[20]"), advanced.get(1));
        assertTrue(advanced.get(3).contains("tier.shr00mspipes.advanced 20,"), advanced.get(3));
    }

    @Test
    void droppingOnAFilterSlotSetsAOneItemGhostOnTheServer() {
        TestWorld world = new TestWorld();
        AttachmentScreen screen = open(world, PipeAttachments.FILTER);
        // A stack of 16 paper is offered; the ghost stored on the server holds only 1, whatever
        // the stack size.
        ITypedIngredient<ItemStack> paper = JeiHost.typed(VanillaTypes.ITEM_STACK, new ItemStack(Items.PAPER, 16));
        // Each filter slot is a target, so the target count must equal the slot count given by
        // ServerConfig.filterSlots.
        assertEquals(ServerConfig.filterSlots(0), JeiHost.get().ghostTargets(screen, paper, true).size());
        drop(screen, paper, 1);
        // A water fluid stack dropped into slot 2 is stored as a water bucket item; slot 0, which
        // got no drop, stays empty.
        drop(screen, JeiHost.typed(NeoForgeTypes.FLUID_STACK, new FluidStack(Fluids.WATER, 250)), 2);
        AttachmentFilter filter = world.pipe(PIPE).getAttachment(Direction.WEST).getFilter();
        assertTrue(filter.getEntry(0).isEmpty());
        assertEquals(Items.PAPER, filter.getEntry(1).getItem());
        assertEquals(1, filter.getEntry(1).getCount());
        assertEquals(Items.WATER_BUCKET, filter.getEntry(2).getItem());
    }

    @Test
    void noDropTargetsForOtherIngredientsOrAScreenWithoutFilter() {
        AttachmentScreen filter = open(new TestWorld(), PipeAttachments.FILTER);
        // An ingredient type for plain strings stands for any ingredient that is neither an item
        // nor a fluid.
        IIngredientType<String> text = () -> String.class;
        // An empty fluid stack gets no targets, even on a filter screen.
        assertTrue(JeiHost.get().ghostTargets(filter, JeiHost.typed(NeoForgeTypes.FLUID_STACK, FluidStack.EMPTY), true).isEmpty());
        assertTrue(JeiHost.get().ghostTargets(filter, JeiHost.typed(text, "paper"), true).isEmpty());
        // A gate's screen has no filter, so even an item stack gets no targets there.
        AttachmentScreen gate = open(new TestWorld(), PipeAttachments.GATE);
        assertTrue(JeiHost.get().ghostTargets(gate, JeiHost.typed(VanillaTypes.ITEM_STACK, new ItemStack(Items.PAPER)), true).isEmpty());
    }

    @Test
    void jeiKeepsClearOfTheScreenAndItsOpenedTab() throws InterruptedException {
        AttachmentScreen screen = open(new TestWorld(), PipeAttachments.FILTER);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.renderFrame(0);
        // The info tab hangs closed off the panel's left edge; the player clicks it open.
        Rect2i tab = leftTab(screen);
        // Closed, the tab is 24 pixels wide.
        assertEquals(24, tab.getWidth());
        // The mouse moves in window pixels, so GUI coordinates are multiplied by the GUI scale. At
        // scale 2, the tab's centre at x+12 becomes (x+12)*2.
        double scale = minecraft.getWindow().getGuiScale();
        minecraft.mouseHandler.moveTo((tab.getX() + 12) * scale, (tab.getY() + 12) * scale);
        minecraft.mouseHandler.press(0);
        minecraft.mouseHandler.release(0);
        minecraft.renderFrame(0);
        // The wait between two frames gives the tab time to grow to its open size before it is
        // measured again.
        Thread.sleep(200);
        minecraft.renderFrame(0);
        Rect2i open = leftTab(screen);
        assertTrue(open.getWidth() > 24 && open.getHeight() > 24, open.toString());
        // The panel's own area must also be reported: it starts at the screen's top-left corner
        // and covers a point 100 pixels into the panel.
        assertTrue(JeiHost.get().guiExtraAreas(screen).stream().anyMatch(area -> area.getX() == screen.getGuiLeft()
                && area.getY() == screen.getGuiTop() && area.contains(screen.getGuiLeft() + 100, screen.getGuiTop() + 100)));
    }

    static Rect2i leftTab(AttachmentScreen screen) {
        // The left tab is the area whose right edge meets the panel's left edge; orElseThrow fails
        // the test if no such area is reported.
        return JeiHost.get().guiExtraAreas(screen).stream()
                .filter(area -> area.getX() + area.getWidth() == screen.getGuiLeft()).findFirst().orElseThrow();
    }

    @Test
    void devShowOpensThePageOfAnItemThatHasOne() {
        JeiHost jei = JeiHost.get();
        // Paper has no page, so nothing opens and false is returned.
        assertFalse(PipesJeiPlugin.devShow(new ItemStack(Items.PAPER)));
        // A stack of 3 wrenches still opens the wrench's single page.
        assertTrue(PipesJeiPlugin.devShow(new ItemStack(ModItems.WRENCH.get(), 3)));
        assertEquals(1, jei.shown().size());
        JeiHost.Shown<?> shown = jei.shown().get(0);
        assertEquals(RecipeTypes.INFORMATION, shown.category().getRecipeType());
        assertEquals(1, shown.recipes().size());
        assertEquals(lines(ItemDocs.wrenchPage()), lines(((JeiHost.InfoRecipe) shown.recipes().get(0)).lines()));
        // Once JEI's runtime is gone (leaving the world), nothing opens.
        jei.unload();
        assertFalse(PipesJeiPlugin.devShow(new ItemStack(ModItems.WRENCH.get())));
        assertEquals(1, jei.shown().size());
    }

    /** Two basic universal pipes; the first has a filter west, a gate north, a distributor in the centre, south switched off. */
    static TestWorld universalPipes() {
        // The two pipes sit side by side, so they form one network of size 2. The wrench used on
        // the south side switches that side off.
        TestWorld world = new TestWorld();
        world.place(PIPE, TestWorld.block("basic_universal_pipe"));
        world.place(PIPE.relative(Direction.EAST), TestWorld.block("basic_universal_pipe"));
        world.useSide(PIPE, Direction.WEST, new ItemStack(ModItems.attachment(PipeAttachments.FILTER).get()), false);
        world.useSide(PIPE, Direction.NORTH, new ItemStack(ModItems.attachment(PipeAttachments.GATE).get()), false);
        world.useCentre(PIPE, Direction.UP, new ItemStack(ModItems.attachment(PipeAttachments.DISTRIBUTOR).get()), false);
        world.useSide(PIPE, Direction.SOUTH, new ItemStack(ModItems.WRENCH.get()), false);
        world.tick(1);
        return world;
    }

    static List<String> jade(Direction side) {
        // Jade is asked what it shows for a hit on the given face of the first pipe.
        return lines(JadeHost.get().lookAt(TestWorld.sideHit(PIPE, side)).lines());
    }

    /** As the player editing the client config file, which the game then reloads. */
    static void detailedJade(boolean on) throws IOException {
        // The whole client config file is replaced with just the jade section.
        Files.writeString(ModLoader.get().gameDir().resolve("config/shr00mspipes-client.toml"), "[jade]\ndetailed_info = " + on + "\n");
        ModLoader.get().reloadConfigs();
    }

    static final String FILTER_WEST = "info.shr00mspipes.attachment_short[item.shr00mspipes.filter[],gui.shr00mspipes.direction.west[]]";
    static final String GATE_NORTH = "info.shr00mspipes.attachment_short[item.shr00mspipes.gate[],gui.shr00mspipes.direction.north[]]";
    static final String DISTRIBUTOR = "info.shr00mspipes.centre_component[item.shr00mspipes.distributor[]]";

    @Test
    void jadeShowsThePipeAndWithDetailsItsNetworkAndAttachments() throws IOException {
        universalPipes();
        // Without details, Jade shows two lines: the pipe's type and tier, and the network size.
        assertEquals(List.of("info.shr00mspipes.jade.summary[info.shr00mspipes.type.universal[],tier.shr00mspipes.basic[]]",
                "info.shr00mspipes.network_size[2]"), jade(Direction.WEST));
        detailedJade(true);
        try {
            List<String> west = jade(Direction.WEST);
            assertEquals(List.of("info.shr00mspipes.items", "info.shr00mspipes.fluid.empty", "info.shr00mspipes.fluid.flow",
                    "info.shr00mspipes.energy.flow", "info.shr00mspipes.network_size"),
                    west.subList(2, 7).stream().map(line -> line.substring(0, line.indexOf('['))).toList());
            assertEquals("info.shr00mspipes.attachment[item.shr00mspipes.filter[],gui.shr00mspipes.direction.west[]]", west.get(7));
            // The filter's contents appear as an indented line; with no entries set, it reads
            // none.
            assertTrue(west.contains("  info.shr00mspipes.filter.none"), west.toString());
            assertTrue(west.contains(DISTRIBUTOR), west.toString());
            // The last line lists the other attachments: looking at the west filter leaves only
            // the gate.
            assertEquals("info.shr00mspipes.attachments[]" + GATE_NORTH, west.get(west.size() - 1));
            List<String> south = jade(Direction.SOUTH);
            assertEquals("info.shr00mspipes.disabled[gui.shr00mspipes.direction.south[]]", south.get(7));
            assertEquals("info.shr00mspipes.attachments[]" + GATE_NORTH + ", " + FILTER_WEST, south.get(south.size() - 1));
        } finally {
            detailedJade(false);
        }
    }

    @Test
    void jadeDescribesTheCentreLookedAtOnce() throws IOException {
        universalPipes();
        detailedJade(true);
        try {
            // The hit is at the block's centre, not on a side, so the distributor there must be
            // described in exactly one line.
            List<String> centre = lines(JadeHost.get().lookAt(new BlockHitResult(Vec3.atCenterOf(PIPE), Direction.UP, PIPE, false)).lines());
            assertEquals(1, centre.stream().filter(DISTRIBUTOR::equals).count(), centre.toString());
            assertEquals("info.shr00mspipes.attachments[]" + GATE_NORTH + ", " + FILTER_WEST, centre.get(centre.size() - 1));
        } finally {
            detailedJade(false);
        }
    }
}
