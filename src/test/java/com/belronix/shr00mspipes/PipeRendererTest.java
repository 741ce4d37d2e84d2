package com.belronix.shr00mspipes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belronix.shr00mspipes.attachment.PipeAttachments;
import com.belronix.shr00mspipes.init.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource.Batch;
import net.minecraft.client.renderer.entity.ItemRenderer.Rendered;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The pipe block entity renderer, run by the stand-in client for each block entity in a frame. */
class PipeRendererTest {
    static final Minecraft MC = Minecraft.getInstance();
    final TestWorld w = new TestWorld();
    final BlockPos pos = new BlockPos(2, 1, 0);

    @BeforeAll
    static void load() {
        TestWorld.load();
    }

    /** The batches of one frame at the given partial tick. */
    static List<Batch> frame(float partialTick) {
        MC.renderBuffers().bufferSource().clearDrawn();
        MC.getItemRenderer().clearRendered();
        MC.renderFrame(partialTick);
        return List.copyOf(MC.renderBuffers().bufferSource().drawn());
    }

    static List<Batch> batches(String renderType, float partialTick) {
        return frame(partialTick).stream().filter(b -> b.renderType().toString().equals(renderType)).toList();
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
        float low = top(batches("entity_translucent_cull/blocks", 0));
        assertTrue(low > 5.25F && low < 6.5F, "a little water: " + low);
        pour(1_000_000);
        assertEquals(10.75F, top(batches("entity_translucent_cull/blocks", 0)), 0.01F, "a full pipe");
        // The opaque pipe beside it is full too, but shows nothing.
        w.level.removeBlock(pos, false);
        w.tick(1);
        assertEquals(List.of(), batches("entity_translucent_cull/blocks", 0));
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
        frame(0);
        List<Rendered> now = List.copyOf(MC.getItemRenderer().rendered());
        frame(0.5F);
        List<Rendered> later = List.copyOf(MC.getItemRenderer().rendered());
        assertEquals(1, now.size());
        assertEquals(Items.PAPER, now.get(0).stack().getItem());
        assertTrue(later.get(0).origin().x > now.get(0).origin().x, now + " then " + later);
    }

    @Test
    void gateBladeSlidesDownWhenTheGateShuts() {
        w.place(pos, TestWorld.block("basic_item_pipe"));
        w.useSide(pos, Direction.NORTH, new ItemStack(ModItems.attachment(PipeAttachments.GATE).get()), false);
        w.tick(3);
        float open = top(batches("entity_cutout/blocks", 0));
        w.place(pos.relative(Direction.UP), Blocks.REDSTONE_BLOCK);
        w.tick(2);
        float sliding = top(batches("entity_cutout/blocks", 0));
        float between = top(batches("entity_cutout/blocks", 0.5F));
        w.tick(10);
        float shut = top(batches("entity_cutout/blocks", 0));
        assertTrue(open > sliding && sliding > between && between > shut, open + " " + sliding + " " + between + " " + shut);
        assertEquals(5, open - shut, 0.01F);
    }

    @Test
    void renderOptionsOffDrawNoContents() throws Exception {
        w.place(pos, TestWorld.block("elite_clear_fluid_pipe"));
        w.tick(2);
        pour(1_000);
        itemLine();
        Path file = ModLoader.get().gameDir().resolve("config/shr00mspipes-client.toml");
        String before = Files.readString(file);
        try {
            Files.writeString(file, "[rendering]\nrender_items_in_clear_pipes = false\nrender_fluids_in_clear_pipes = false\n");
            ModLoader.get().reloadConfigs();
            assertEquals(List.of(), batches("entity_translucent_cull/blocks", 0));
            assertEquals(List.of(), MC.getItemRenderer().rendered());
        } finally {
            Files.writeString(file, before);
            ModLoader.get().reloadConfigs();
        }
        assertEquals(1, batches("entity_translucent_cull/blocks", 0).size());
        assertEquals(1, MC.getItemRenderer().rendered().size());
    }
}
