package com.belronix.shr00mspipes.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.attachment.gate.GateAttachment;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.InventoryMenu;

/**
 * The gate's frame, and its dynamic half: a blade that is raised when the gate is open and
 * lowered over the passage when it closes.
 */
public final class GateVisual {
    /** The fully-open blade's lift, in pixels. */
    private static final float LIFT = 5;
    /**
     * The blade spans z -0.5..0.5 px around its plane, before render shifts it by 2 px (0.125
     * block).
     */
    private static final float BLADE_HALF_THICKNESS = 0.5f;
    private static final float BLADE_Z = 2;

    /**
     * The cache is rebuilt whenever the atlas yields a different sprite instance.
     */
    private static TextureAtlasSprite cachedSprite;
    private static List<BakedQuad> cachedBlade;

    private GateVisual() {}

    /** One frame, texture row by state. */
    public static void frame(AttachmentVisuals.Context c) {
        boolean closed = c.state() == 1;
        AttachmentVisuals.box(c.e(), c.sprite("gate"), closed ? 1 : 0);
    }

    /** The blade, interpolated between open and closed. */
    public static void render(
        PipeAttachment attachment, float partialTick, PoseStack pose, MultiBufferSource buffers,
        int light, int overlay
    ) {
        if (!(attachment instanceof GateAttachment gate)) {
            return;
        }
        // Smoothstep easing.
        float progress = gate.animation(partialTick);
        // For progress in 0..1: 0.25 eases to about 0.156, and 0.5 stays 0.5.
        float eased = progress * progress * (3 - 2 * progress);

        // The cutout block sheet draws from the block atlas, which is where blade() takes its
        // sprite.
        VertexConsumer consumer = buffers.getBuffer(Sheets.cutoutBlockSheet());
        pose.pushPose();
        rotateToSide(pose, attachment.getSide());
        // Raised when open; lowered when closed.
        pose.translate(0, LIFT * (1 - eased) / 16, BLADE_Z / 16);

        PoseStack.Pose last = pose.last();
        for (BakedQuad quad : blade()) {
            // White colour with full alpha leaves the quad's texture untinted.
            consumer.putBulkData(last, quad, 1, 1, 1, 1, light, overlay);
        }
        pose.popPose();
    }

    /** Rotates pose space about the block centre so the north face maps onto {@code side}. */
    public static void rotateToSide(PoseStack pose, Direction side) {
        // The translates must wrap the rotation so that it turns about the block centre, not its
        // corner.
        pose.translate(0.5, 0.5, 0.5);
        switch (side) {
            case DOWN -> pose.mulPose(Axis.XP.rotationDegrees(-90));
            case UP -> pose.mulPose(Axis.XP.rotationDegrees(90));
            case EAST -> pose.mulPose(Axis.YP.rotationDegrees(-90));
            case WEST -> pose.mulPose(Axis.YP.rotationDegrees(90));
            case SOUTH -> pose.mulPose(Axis.YP.rotationDegrees(180));
            case NORTH -> {}
        }
        pose.translate(-0.5, -0.5, -0.5);
    }

    /**
     * The blade's quads, cached per sprite: a 5.1..10.9 pane, 1 px thick, UV'd with the default
     * mapping. The lift is applied in pose space.
     */
    private static List<BakedQuad> blade() {
        TextureAtlasSprite sprite = Minecraft.getInstance()
            .getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
            .apply(AttachmentVisuals.texture("gate_blade"));
        if (sprite != cachedSprite || cachedBlade == null) {
            List<BakedQuad> quads = new ArrayList<>();
            new QuadEmitter(quads).box(
                5.1f, 5.1f, -BLADE_HALF_THICKNESS, 10.9f, 10.9f, BLADE_HALF_THICKNESS,
                sprite, QuadEmitter.DEFAULT, QuadEmitter.ALL_FACES
            );
            // Immutable, so the shared list cannot change between frames.
            cachedBlade = List.copyOf(quads);
            cachedSprite = sprite;
        }
        return cachedBlade;
    }
}
