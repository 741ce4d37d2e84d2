package com.belronix.shr00mspipes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.attachment.PipeAttachments;
import com.belronix.shr00mspipes.attachment.RedstoneMode;
import com.belronix.shr00mspipes.client.vfx.WindParticle;
import com.belronix.shr00mspipes.init.ModItems;
import com.belronix.shr00mspipes.network.AttachmentActionPayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource.Batch;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The vacuum's wind particles and, while a wrench is held, its range box. */
class VacuumEffectsTest {
    static final Minecraft MC = Minecraft.getInstance();
    final TestWorld w = new TestWorld();
    final BlockPos pos = new BlockPos(2, 1, 0);

    @BeforeAll
    static void load() {
        TestWorld.load();
    }

    void vacuum(BlockPos at) {
        w.place(at, TestWorld.block("basic_item_pipe"));
        w.useSide(at, Direction.EAST, new ItemStack(ModItems.attachment(PipeAttachments.VACUUM).get()), false);
        w.tick(1);
    }

    /** The client config's vfx section as written by the player, read again by the game. */
    static void vfx(String toml) throws Exception {
        Path file = ModLoader.get().gameDir().resolve("config/shr00mspipes-client.toml");
        Files.writeString(file, "[vfx]\n" + toml);
        ModLoader.get().reloadConfigs();
    }

    /** Wind streaks spawned over 20 client ticks (the particles themselves do not tick meanwhile). */
    int wind() {
        MC.particleEngine.setLevel(w.client);
        w.tick(20);
        assertTrue(MC.particleEngine.particles().stream().allMatch(p -> p instanceof WindParticle));
        return MC.particleEngine.particles().size();
    }

    @Test
    void runningVacuumSpawnsWindAtTheConfiguredDensity() throws Exception {
        vacuum(pos);
        try {
            // Range 3 gives 0.57 streaks a tick at density 1: 0 or 1 each tick; at density 4, 2 or 3.
            int normal = wind();
            assertTrue(normal > 0 && normal <= 20, "density 1: " + normal);
            vfx("particle_density = 4.0\n");
            int dense = wind();
            assertTrue(dense >= 40 && dense <= 60, "density 4: " + dense);
            vfx("particles_enabled = false\n");
            assertEquals(0, wind());
        } finally {
            vfx("");
        }
    }

    /** The line batches of one frame at the given partial tick. */
    static List<Batch> lines() {
        MC.renderBuffers().bufferSource().clearDrawn();
        MC.renderFrame(0);
        return MC.renderBuffers().bufferSource().drawn().stream()
                .filter(b -> b.renderType().toString().equals("lines")).toList();
    }

    /** The colour (ARGB) of the box drawn in the given colour (RGB) in the frame's line batch. */
    static int box(Batch lines, int rgb) {
        List<Integer> colours = lines.vertices().stream().map(v -> v.color).filter(c -> (c & 0xFFFFFF) == rgb).toList();
        assertEquals(24, colours.size());
        return colours.get(0);
    }

    @Test
    void heldWrenchShowsEachRangeBoxActiveOnesPulsing() {
        BlockPos idle = pos.offset(0, 0, 3);
        vacuum(pos);
        vacuum(idle);
        // The player switches the second vacuum off (redstone: never) in its menu.
        w.useSide(idle, Direction.EAST, ItemStack.EMPTY, false);
        PacketDistributor.sendToServer(new AttachmentActionPayload(w.player.containerMenu.containerId,
                PipeAttachment.ACTION_REDSTONE, RedstoneMode.NEVER.ordinal()));
        w.localPlayer.closeContainer();
        w.tick(2);
        assertEquals(List.of(), lines());

        w.localPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TestWorld.item("wrench")));
        List<Batch> first = lines();
        assertEquals(1, first.size());
        // Two boxes of twelve edges: the active one green, the idle one grey.
        assertEquals(48, first.get(0).vertices().size());
        int green = 0x8CF259, grey = 0x999999;
        w.tick(5);
        Batch later = lines().get(0);
        assertNotEquals(box(first.get(0), green), box(later, green), "the active box pulses");
        assertEquals(box(first.get(0), grey), box(later, grey), "the idle box does not");
    }
}
