/*
 * Runs a scripted screenshot session from start to finish. The script goes into a system property
 * before the world loads. The test then drives server ticks, client ticks and frames until the
 * client stops on its own. Afterwards it checks three things: that there is one screenshot for
 * each semicolon-separated entry, that the single command entry reached the server, and that the
 * other entries changed the game state (pipe colour, open tab, redstone mode, JEI page, open
 * screen and mouse position).
 */
package com.belronix.shr00mspipes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belronix.shr00mspipes.attachment.PipeAttachments;
import com.belronix.shr00mspipes.attachment.RedstoneMode;
import com.belronix.shr00mspipes.client.screen.tab.SideTab;
import com.belronix.shr00mspipes.client.screen.tab.TabTracker;
import com.belronix.shr00mspipes.init.ModItems;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import mezz.jei.library.JeiHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A development run started with -Dshr00mspipes.devshots: the script runs once a world is loaded. */
class DevShotsTest {
    static final Minecraft MC = Minecraft.getInstance();
    // The settings tab's first control (redstone) sits at 350,95 on a 1000x600 window (GUI scale 2).
    static final String SCRIPT = "@settle 2;@prefix shot;/time set day;;@size 1000 600;@hud off;@use 2 1 0 down;"
            + "@gui 2 1 0 up;@tab settings;@press 350 95;@drag 350 95;@release 350 95;@close;@jei shr00mspipes:basic_item_pipe;"
            + "@inv;@hoverslot 9;@mouse 100 50";

    @BeforeAll
    static void load() {
        // The property is set before TestWorld.load, so it is already present when the mod and
        // world load; "jei" loads JEI as well, which the @jei entry needs.
        System.setProperty("shr00mspipes.devshots", SCRIPT);
        TestWorld.load("jei");
    }

    @Test
    void runsEachEntryTakesOneShotEachAndStopsTheClient() throws Exception {
        // The scene the script works on: a basic item pipe at 2,1,0 with a filter on its top side,
        // and red dye in hand for the @use entry to apply to the pipe.
        TestWorld w = new TestWorld();
        BlockPos pos = new BlockPos(2, 1, 0);
        w.place(pos, TestWorld.block("basic_item_pipe"));
        w.useSide(pos, Direction.UP, new ItemStack(ModItems.attachment(PipeAttachments.FILTER).get()), false);
        w.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.RED_DYE));
        // The player joins this server's player list, and the client is pointed at it, so the
        // script's "/time set day" entry is run through the server and recorded in its commands.
        IntegratedServer server = new IntegratedServer();
        server.getPlayerList().add(w.player);
        MC.setSingleplayerServer(server);

        // The game loop: server and client ticks, a frame each.
        for (int tick = 0; MC.isRunning() && tick < 1000; tick++) {
            w.tick(1);
            MC.tick();
            MC.renderFrame(0);
        }
        assertFalse(MC.isRunning());

        // The leading slash is stripped, and no other entry becomes a command.
        assertEquals(List.of("time set day"), server.getCommands().performed());
        File[] shots = new File(MC.gameDirectory, "screenshots").listFiles();
        // Splitting keeps the empty entry between ";;", so this script counts 17 entries. That
        // gives devshot_0.png, taken before @prefix runs, plus shot_1.png to shot_16.png: 17
        // files.
        int entries = SCRIPT.split(";").length;
        assertEquals(entries, shots.length);
        assertTrue(new File(MC.gameDirectory, "screenshots/devshot_0.png").exists());
        for (int i = 1; i < entries; i++) assertTrue(new File(MC.gameDirectory, "screenshots/shot_" + i + ".png").exists(), Arrays.toString(shots));
        // The last shot, shot_16.png, is checked against the 1000x600 window set by @size.
        BufferedImage last = ImageIO.read(new File(MC.gameDirectory, "screenshots/shot_" + (entries - 1) + ".png"));
        assertEquals(List.of(1000, 600), List.of(last.getWidth(), last.getHeight()));

        assertTrue(MC.options.hideGui);
        assertEquals(DyeColor.RED.getId(), w.pipe(pos).getColour());
        assertEquals("settings", TabTracker.getOpen(SideTab.Side.RIGHT));
        // The press, drag and release at 350,95 land on the redstone control of the filter's
        // settings tab.
        assertEquals(RedstoneMode.HIGH, w.pipe(pos).getAttachment(Direction.UP).getRedstoneMode());
        assertEquals(1, JeiHost.get().shown().size());
        assertInstanceOf(InventoryScreen.class, MC.screen);
        assertEquals(100, MC.mouseHandler.guiX(), 0.01);
        assertEquals(50, MC.mouseHandler.guiY(), 0.01);
    }
}
