package com.belronix.shr00mspipes.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.channel.flow.ContentsView;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Renders the fluid (or gas) passing a pipe as translucent boxes: a centre box plus an arm toward
 * each connection, or a centred column for a purely vertical run. Sized and tinted from the
 * channel's {@link ContentsView}; luminous fluids raise the block light, and gases fill the whole
 * pipe with an opacity that follows the fill.
 */
final class ContentsRenderer {
    /**
     * Box coordinates are in pixels (0 to 16 across the block). Contents occupy the core from 5.25
     * to 10.75, so SIZE is 5.5.
     */
    private static final float MIN = 5.25f, MAX = 10.75f, SIZE = MAX - MIN;
    private static final float EPS = 0.01f;

    private ContentsRenderer() {}

    static void render(PipeBlockEntity pipe, ContentsView view, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // The fill is clamped to at least 0.02, so a nearly empty channel still shows a sliver:
        // top = 5.25 + 5.5 * 0.02 = 5.36, which is above EPS.
        float fill = Math.max(0.02f, Math.min(1.0f, view.fill()));

        TextureAtlasSprite sprite;
        int argb;
        int emissiveLight = 0;
        if (view.fluid() != null) {
            FluidStack stack = view.fluid();
            IClientFluidTypeExtensions ext = IClientFluidTypeExtensions.of(stack.getFluid());
            ResourceLocation still = ext.getStillTexture(stack);
            // A fluid with no still texture draws nothing.
            if (still == null) return;
            sprite = atlas(still);
            argb = ext.getTintColor(stack);
            emissiveLight = stack.getFluidType().getLightLevel(stack);
        } else {
            if (view.sprite() == null) return;
            sprite = atlas(view.sprite());
            int tint = view.tint();
            // A tint without alpha is treated as opaque.
            argb = (tint >>> 24) == 0 ? (tint | 0xFF000000) : tint;
        }

        int light = packedLight;
        // Luminous fluids only raise the block light, never lower it, and sky light is kept as it
        // is.
        if (emissiveLight > 0) {
            int block = Math.max(LightTexture.block(light), emissiveLight);
            light = LightTexture.pack(block, LightTexture.sky(light));
        }

        boolean gaseous = view.gaseous();
        if (gaseous) {
            // Gas opacity scales with the fill so a thin draw reads translucent.
            int alpha = (int) (((argb >>> 24) & 0xFF) * (0.25f + 0.6f * fill));
            argb = (argb & 0x00FFFFFF) | (alpha << 24);
        }

        // Faces that would sit inside the pipe are skipped through the draw masks rather than left
        // to backface culling.
        var consumer = buffer.getBuffer(Sheets.translucentCullBlockSheet());
        PoseStack.Pose pose = poseStack.last();
        var box = new Box(consumer, pose, sprite, argb, light, packedOverlay);

        // Which directions are pipe, and which of those terminate into a block (not another pipe).
        boolean[] face = new boolean[6];
        boolean[] toBlock = new boolean[6];
        boolean horizontal = false, vertical = false;
        for (Direction dir : Direction.values()) {
            PipeBlockEntity.Connection connection = pipe.getConnection(dir);
            face[dir.ordinal()] = connection.connected();
            toBlock[dir.ordinal()] = connection == PipeBlockEntity.Connection.BLOCK;
            if (connection.connected()) {
                if (dir.getAxis().isHorizontal()) horizontal = true; else vertical = true;
            }
        }
        if (gaseous) {
            // Gas spreads through the whole pipe regardless of fill. An arm reaching a block
            // stops short of the block face.
            renderFull(box, face, toBlock);
            return;
        }

        float top = MIN + SIZE * fill;
        // A purely vertical run draws as a centred column whose width follows the fill.
        boolean log = vertical && !horizontal;
        // The column is at least one pixel wide. At fill 0.5 the half width is 1.375, so it spans
        // 6.625 to 9.375.
        float logHalf = Math.max(0.5f, SIZE * fill / 2f);
        float logMin = 8f - logHalf, logMax = 8f + logHalf;

        // Centre box: a full-height column for a vertical run, otherwise filled up to the top.
        if (log) {
            // Only the up and down faces toward connections are skipped. A log has no horizontal
            // connections.
            box.draw(logMin, MIN, logMin, logMax, MAX, logMax, skipMask(face, true));
        } else {
            // Skip the horizontal faces toward connections.
            int centreSkip = 0;
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                if (face[dir.ordinal()]) centreSkip |= (1 << dir.ordinal());
            }
            // Only horizontal faces are masked, so the fill surface (top) and the floor are always
            // drawn.
            box.draw(MIN, MIN, MIN, MAX, top, MAX, centreSkip);
        }

        // Each connected arm runs from the centre to its face; horizontal arms share the fill height.
        // The centre-facing end is always skipped, the outer end unless the arm stops at a block.
        for (Direction dir : Direction.values()) {
            if (!face[dir.ordinal()]) continue;
            // An arm into a block stops 3 pixels short of that face. An arm into a pipe reaches
            // the face so it meets the neighbour's arm.
            float inset = toBlock[dir.ordinal()] ? 3f : 0f;
            // Skip bit i is the face whose Direction ordinal is i. This is the same order that
            // Box.draw tests.
            int armSkip = (1 << dir.getOpposite().ordinal());                  // the butted centre end
            if (!toBlock[dir.ordinal()]) armSkip |= (1 << dir.ordinal());      // open toward the next pipe
            switch (dir) {
                case NORTH -> box.draw(MIN, MIN, inset, MAX, top, MIN, armSkip);
                case SOUTH -> box.draw(MIN, MIN, MAX, MAX, top, 16f - inset, armSkip);
                case WEST -> box.draw(inset, MIN, MIN, MIN, top, MAX, armSkip);
                case EAST -> box.draw(MAX, MIN, MIN, 16f - inset, top, MAX, armSkip);
                // Vertical arms always use the fill-scaled column width, even when the centre is a
                // full box.
                case DOWN -> box.draw(logMin, inset, logMin, logMax, MIN, logMax, armSkip);
                // On a log the up arm starts above the full-height column. Otherwise it starts at
                // the fill surface.
                case UP -> box.draw(logMin, log ? MAX : top, logMin, logMax,
                        16f - inset, logMax, armSkip);
            }
        }
    }

    /**
     * When verticalOnly is set, only the DOWN and UP bits are ever set.
     */
    private static int skipMask(boolean[] face, boolean verticalOnly) {
        int skip = 0;
        for (Direction dir : Direction.values()) {
            if (face[dir.ordinal()] && (!verticalOnly || dir.getAxis() == Direction.Axis.Y)) {
                skip |= (1 << dir.ordinal());
            }
        }
        return skip;
    }

    /** Gas: a centre box and a full-height arm out each connection, so it fills the whole pipe. */
    private static void renderFull(Box box, boolean[] face, boolean[] toBlock) {
        // Centre box open toward every connection.
        int centreSkip = skipMask(face, false);
        // Gas ignores the fill, so the centre box is the whole core.
        box.draw(MIN, MIN, MIN, MAX, MAX, MAX, centreSkip);
        for (Direction dir : Direction.values()) {
            if (!face[dir.ordinal()]) continue;
            float inset = toBlock[dir.ordinal()] ? 3f : 0f;
            int armSkip = (1 << dir.getOpposite().ordinal());
            if (!toBlock[dir.ordinal()]) armSkip |= (1 << dir.ordinal());
            switch (dir) {
                case NORTH -> box.draw(MIN, MIN, inset, MAX, MAX, MIN, armSkip);
                case SOUTH -> box.draw(MIN, MIN, MAX, MAX, MAX, 16f - inset, armSkip);
                case WEST -> box.draw(inset, MIN, MIN, MIN, MAX, MAX, armSkip);
                case EAST -> box.draw(MAX, MIN, MIN, 16f - inset, MAX, MAX, armSkip);
                case DOWN -> box.draw(MIN, inset, MIN, MAX, MIN, MAX, armSkip);
                case UP -> box.draw(MIN, MAX, MIN, MAX, 16f - inset, MAX, armSkip);
            }
        }
    }

    /**
     * Fluid textures are looked up on the block atlas. Sheets.translucentCullBlockSheet draws from
     * that same atlas.
     */
    private static TextureAtlasSprite atlas(ResourceLocation texture) {
        return Minecraft.getInstance()
                .getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                .apply(texture);
    }

    /** A cuboid emitted as up to six quads, with caller-controlled per-face culling. */
    private record Box(VertexConsumer consumer, PoseStack.Pose pose, TextureAtlasSprite sprite,
                       int argb, int light, int overlay) {

        /**
         * Takes pixel coordinates. Any box thinner than EPS on some axis is dropped entirely. Skip
         * bits, from low to high, are down, up, north, south, west, east.
         */
        void draw(float x0, float y0, float z0, float x1, float y1, float z1, int skip) {
            if (x1 - x0 < EPS || y1 - y0 < EPS || z1 - z0 < EPS) return;
            float a0 = x0 / 16f, a1 = y0 / 16f, a2 = z0 / 16f;
            float b0 = x1 / 16f, b1 = y1 / 16f, b2 = z1 / 16f;
            if ((skip & 0b000001) == 0) quad(0, -1, 0, a0, a1, b2, a0, a1, a2, b0, a1, a2, b0, a1, b2, x0, z1, x0, z0, x1, z0, x1, z1);
            if ((skip & 0b000010) == 0) quad(0, 1, 0, a0, b1, a2, a0, b1, b2, b0, b1, b2, b0, b1, a2, x0, z0, x0, z1, x1, z1, x1, z0);
            // The north face is mirrored (16 - x) so the texture reads the same way when viewed
            // from outside.
            if ((skip & 0b000100) == 0) quad(0, 0, -1, b0, b1, a2, b0, a1, a2, a0, a1, a2, a0, b1, a2, 16 - x1, 16 - y1, 16 - x1, 16 - y0, 16 - x0, 16 - y0, 16 - x0, 16 - y1);
            if ((skip & 0b001000) == 0) quad(0, 0, 1, a0, b1, b2, a0, a1, b2, b0, a1, b2, b0, b1, b2, x0, 16 - y1, x0, 16 - y0, x1, 16 - y0, x1, 16 - y1);
            if ((skip & 0b010000) == 0) quad(-1, 0, 0, a0, b1, a2, a0, a1, a2, a0, a1, b2, a0, b1, b2, z0, 16 - y1, z0, 16 - y0, z1, 16 - y0, z1, 16 - y1);
            if ((skip & 0b100000) == 0) quad(1, 0, 0, b0, b1, b2, b0, a1, b2, b0, a1, a2, b0, b1, a2, 16 - z1, 16 - y1, 16 - z1, 16 - y0, 16 - z0, 16 - y0, 16 - z0, 16 - y1);
        }

        private void quad(float nx, float ny, float nz,
                          float x1, float y1, float z1, float x2, float y2, float z2,
                          float x3, float y3, float z3, float x4, float y4, float z4,
                          float u1, float v1, float u2, float v2, float u3, float v3, float u4, float v4) {
            vertex(x1, y1, z1, u1, v1, nx, ny, nz);
            vertex(x2, y2, z2, u2, v2, nx, ny, nz);
            vertex(x3, y3, z3, u3, v3, nx, ny, nz);
            vertex(x4, y4, z4, u4, v4, nx, ny, nz);
        }

        private void vertex(float x, float y, float z, float u, float v, float nx, float ny, float nz) {
            consumer.addVertex(pose, x, y, z)
                    .setColor(argb)
                    .setUv(sprite.getU(clamp(u) / 16f), sprite.getV(clamp(v) / 16f))
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(pose, nx, ny, nz);
        }

        /**
         * Keeps UVs inside the sprite's 16-pixel span so the lookup never samples a neighbouring
         * atlas entry.
         */
        private static float clamp(float value) {
            return Math.max(0f, Math.min(16f, value));
        }
    }
}
