/*
 * Draws each frame's moving parts of a pipe block. render first calls renderChannels, which
 * returns at once for non-clear variants. Otherwise it passes every unit exposing a ContentsView
 * to ContentsRenderer when fluid rendering is enabled, then places each client-side travelling
 * item along its path. After that, each side's attachment goes to its registered dynamic renderer,
 * if the registry has one.
 */
package com.belronix.shr00mspipes.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.channel.flow.ContentsView;
import com.belronix.shr00mspipes.channel.item.ItemPipeUnit;
import com.belronix.shr00mspipes.client.model.AttachmentDynamicRenderer;
import com.belronix.shr00mspipes.client.model.AttachmentVisuals;
import com.belronix.shr00mspipes.config.ClientConfig;
import com.belronix.shr00mspipes.grid.PipeUnit;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.AABB;

/**
 * Renders what travels through a pipe — fluids, gases and items — and any
 * {@linkplain PipeAttachment attachment's} dynamic part through the
 * {@link AttachmentDynamicRenderer} registry.
 */
public class PipeBlockEntityRenderer implements BlockEntityRenderer<PipeBlockEntity> {
    private final ItemRenderer itemRenderer;

    public PipeBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(PipeBlockEntity pipe, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Channel contents are drawn before attachments, with the same pose stack and light
        // values.
        renderChannels(pipe, partialTick, poseStack, buffer, packedLight, packedOverlay);
        // Attachments with a dynamic renderer draw their moving parts here.
        for (Direction dir : Direction.values()) {
            PipeAttachment attachment = pipe.getAttachment(dir);
            if (attachment == null) continue;
            AttachmentDynamicRenderer dynamic = AttachmentVisuals.getDynamic(attachment.getType());
            if (dynamic != null) {
                dynamic.render(attachment, partialTick, poseStack, buffer, packedLight, packedOverlay);
            }
        }
    }

    /** Fluids, gases and items flowing through the pipe. */
    protected void renderChannels(PipeBlockEntity pipe, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Contents are only visible through a clear pipe variant.
        if (!pipe.getVariant().clear()) {
            return;
        }
        if (ClientConfig.renderFluids()) {
            for (PipeUnit unit : pipe.getUnits()) {
                // Any unit that exposes a contents view is drawn.
                if (unit instanceof ContentsView.Source source) {
                    ContentsView contents = source.contentsView();
                    if (contents != null) {
                        ContentsRenderer.render(pipe, contents, poseStack, buffer, packedLight, packedOverlay);
                    }
                }
            }
        }
        if (!ClientConfig.renderItems()) {
            return;
        }
        // Items are drawn only when the item channel's unit is an ItemPipeUnit holding at least
        // one client item.
        if (!(pipe.getUnit(TransferChannel.ITEM) instanceof ItemPipeUnit item)
                || item.getClientItems().isEmpty()) {
            return;
        }
        // With no level the time stays 0, so items keep a fixed rotation instead of spinning.
        long time = pipe.getLevel() == null ? 0 : pipe.getLevel().getGameTime();
        // The seed comes from the block position and is incremented per item, so items in one pipe
        // get distinct seeds.
        int seed = (int) pipe.getBlockPos().asLong();
        for (ItemPipeUnit.ClientItem travelling : item.getClientItems()) {
            // Progress is extrapolated between ticks and capped at 1. For example, progress 0.4
            // with speed 0.05 and partialTick 0.5 gives 0.425.
            float progress = Math.min(1.0f, travelling.progress + travelling.speed * partialTick);
            boolean firstHalf = progress < 0.5f;
            Direction side = firstHalf ? travelling.from : travelling.to;
            // Below 0.5 the item moves inward from its source side, above it outward toward its
            // target. Progress 0.2 puts it 0.3 blocks from the centre toward from, and 0.8 puts it
            // 0.3 blocks toward to.
            float distance = firstHalf ? 0.5f - progress : progress - 0.5f;
            double x = 0.5 + side.getStepX() * distance;
            double y = 0.5 + side.getStepY() * distance;
            double z = 0.5 + side.getStepZ() * distance;

            poseStack.pushPose();
            // The item is lowered slightly and shrunk to fit inside the pipe bore.
            poseStack.translate(x, y - 0.06, z);
            poseStack.scale(0.55f, 0.55f, 0.55f);
            // The spin repeats every 90 ticks at 4 degrees per tick. For example, game time 100
            // gives 10 plus partialTick, so 40 to 44 degrees.
            poseStack.mulPose(Axis.YP.rotationDegrees((time % 90 + partialTick) * 4.0f % 360.0f));
            itemRenderer.renderStatic(travelling.stack, ItemDisplayContext.GROUND, packedLight,
                    packedOverlay, poseStack, buffer, pipe.getLevel(), seed++);
            poseStack.popPose();
        }
    }

    @Override
    public AABB getRenderBoundingBox(PipeBlockEntity pipe) {
        // Culling uses only the pipe's own block cell.
        return new AABB(pipe.getBlockPos());
    }
}
