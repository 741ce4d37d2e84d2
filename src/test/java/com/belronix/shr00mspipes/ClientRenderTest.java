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
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource.Batch;
import net.minecraft.client.renderer.entity.ItemRenderer.Rendered;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * What the stand-in client draws in the world each frame: pipe contents and gate blades through the pipe block
 * entity renderer, and the vacuum's wind particles and (with a wrench in hand) range boxes.
 */
class ClientRenderTest {
    static final Minecraft MC = Minecraft.getInstance();
    final TestWorld w = new TestWorld();
    final BlockPos pos = new BlockPos(2, 1, 0);

    @BeforeAll
    static void load() {
        TestWorld.load();
    }

    /** The batches of one frame of the given render type ("fluid", "solid" for the cutout block sheet, "lines"). */
    static List<Batch> batches(String kind, float partialTick) {
        MC.renderBuffers().bufferSource().clearDrawn();
        MC.getItemRenderer().clearRendered();
        MC.renderFrame(partialTick);
        String type = kind.equals("fluid") ? "entity_translucent_cull/blocks" : kind.equals("solid") ? "entity_cutout/blocks" : kind;
        return MC.renderBuffers().bufferSource().drawn().stream().filter(b -> b.renderType().toString().equals(type)).toList();
    }

    /** The client config file as the player wrote it, read again by the game ("" for the defaults). */
    static void clientConfig(String toml) throws Exception {
        Files.writeString(ModLoader.get().gameDir().resolve("config/shr00mspipes-client.toml"), toml);
        ModLoader.get().reloadConfigs();
    }

    /** The highest vertex of the given batches, in pixels above the floor of the block at pos. */
    float top(List<Batch> batches) {
        double cameraY = MC.camera().getPosition().y;
        float top = Float.NEGATIVE_INFINITY;
        for (Batch batch : batches) {
            for (var v : batch.vertices()) top = Math.max(top, (float) ((v.y + cameraY - pos.getY()) * 16));
        }
        return top;
    }

    /** A neighbour pushes water into the pipe at pos from the west; the level settles on the client. */
    void pour(int amount) {
        IFluidHandler pipe = w.level.getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.WEST);
        for (int i = 0; i < 10; i++) {
            pipe.fill(new FluidStack(Fluids.WATER, amount), FluidAction.EXECUTE);
            w.tick(1);
        }
        w.tick(60);
    }

    @Test
    void fluidInAClearPipeIsDrawnAtItsFillLevel() {
        w.place(pos, TestWorld.block("elite_clear_fluid_pipe"));
        w.place(pos.relative(Direction.EAST), TestWorld.block("elite_fluid_pipe"));
        w.tick(2);
        pour(20);
        float low = top(batches("fluid", 0));
        assertTrue(low > 5.25F && low < 6.5F, "a little water: " + low);
        pour(1_000_000);
        assertEquals(10.75F, top(batches("fluid", 0)), 0.01F, "a full pipe");
        // The opaque pipe beside it is full too, but shows nothing.
        w.level.removeBlock(pos, false);
        w.tick(1);
        assertEquals(List.of(), batches("fluid", 0));
    }

    /** A chest with paper, three clear item pipes with an extractor at the chest, and a chest at the end. */
    void itemLine() {
        BlockPos chest = pos.offset(-1, 0, 2);
        w.place(chest, Blocks.CHEST);
        for (int i = 1; i <= 3; i++) w.place(chest.offset(i, 0, 0), TestWorld.block("basic_clear_item_pipe"));
        w.place(chest.offset(4, 0, 0), Blocks.CHEST);
        ((ChestBlockEntity) w.level.getBlockEntity(chest)).setItem(0, new ItemStack(Items.PAPER, 8));
        w.tick(1);
        w.useSide(chest.offset(1, 0, 0), Direction.WEST, new ItemStack(ModItems.attachment(PipeAttachments.EXTRACTOR).get()), false);
        w.tick(3);
    }

    @Test
    void travellingItemsAreDrawnMovingBetweenTicks() {
        itemLine();
        batches("fluid", 0);
        List<Rendered> now = List.copyOf(MC.getItemRenderer().rendered());
        batches("fluid", 0.5F);
        Rendered later = MC.getItemRenderer().rendered().get(0);
        assertEquals(Items.PAPER, now.get(0).stack().getItem());
        assertTrue(now.size() == 1 && later.origin().x > now.get(0).origin().x, now + " then " + later);
    }

    @Test
    void gateBladeSlidesDownWhenTheGateShuts() {
        w.place(pos, TestWorld.block("basic_item_pipe"));
        w.useSide(pos, Direction.NORTH, new ItemStack(ModItems.attachment(PipeAttachments.GATE).get()), false);
        w.tick(3);
        float open = top(batches("solid", 0));
        w.place(pos.relative(Direction.UP), Blocks.REDSTONE_BLOCK);
        w.tick(2);
        float sliding = top(batches("solid", 0));
        float between = top(batches("solid", 0.5F));
        w.tick(10);
        float shut = top(batches("solid", 0));
        assertTrue(open > sliding && sliding > between && between > shut, open + " " + sliding + " " + between + " " + shut);
        assertEquals(5, open - shut, 0.01F);
    }

    @Test
    void renderOptionsOffDrawNoContents() throws Exception {
        w.place(pos, TestWorld.block("elite_clear_fluid_pipe"));
        w.tick(2);
        pour(1_000);
        itemLine();
        try {
            clientConfig("[rendering]\nrender_items_in_clear_pipes = false\nrender_fluids_in_clear_pipes = false\n");
            assertEquals(List.of(), batches("fluid", 0));
            assertEquals(List.of(), MC.getItemRenderer().rendered());
        } finally {
            clientConfig("");
        }
        assertEquals(1, batches("fluid", 0).size());
        assertEquals(1, MC.getItemRenderer().rendered().size());
    }

    void vacuum(BlockPos at) {
        w.place(at, TestWorld.block("basic_item_pipe"));
        w.useSide(at, Direction.EAST, new ItemStack(ModItems.attachment(PipeAttachments.VACUUM).get()), false);
        w.tick(1);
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
            clientConfig("[vfx]\nparticle_density = 4.0\n");
            int dense = wind();
            assertTrue(dense >= 40 && dense <= 60, "density 4: " + dense);
            clientConfig("[vfx]\nparticles_enabled = false\n");
            assertEquals(0, wind());
        } finally {
            clientConfig("");
        }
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
        assertEquals(List.of(), batches("lines", 0));

        w.localPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TestWorld.item("wrench")));
        // Two boxes of twelve edges: the active one green, the idle one grey.
        Batch first = batches("lines", 0).get(0);
        int green = 0x8CF259, grey = 0x999999;
        w.tick(5);
        Batch later = batches("lines", 0).get(0);
        assertNotEquals(box(first, green), box(later, green), "the active box pulses");
        assertEquals(box(first, grey), box(later, grey), "the idle box does not");
    }
}
