// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.VertexConsumer: the vertex sink the mod writes to.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setUv1(int u, int v);

    VertexConsumer setUv2(int u, int v);

    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return setColor((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    default VertexConsumer setColor(int argb) {
        return setColor((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, (argb >>> 24) & 0xFF);
    }

    default VertexConsumer setLight(int packedLight) {
        return setUv2(packedLight & 0xFFFF, (packedLight >> 16) & 0xFFFF);
    }

    default VertexConsumer setOverlay(int packedOverlay) {
        return setUv1(packedOverlay & 0xFFFF, (packedOverlay >> 16) & 0xFFFF);
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        Vector4f p = pose.pose().transform(new Vector4f(x, y, z, 1.0F));
        return addVertex(p.x, p.y, p.z);
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        // The transformed normal is not normalized here, while Minecraft's Pose.transformNormal
        // normalizes it unless the pose's normals are trusted.
        Vector3f n = pose.normal().transform(new Vector3f(x, y, z));
        return setNormal(n.x, n.y, n.z);
    }

    // Writes the quad's four vertices (layout of BakedQuad.getVertices) through the pose, tinted.
    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float red, float green, float blue, float alpha,
                             int packedLight, int packedOverlay) {
        int[] data = quad.getVertices();
        Vector3f normal = quad.getDirection() == null ? new Vector3f(0, 1, 0)
                : new Vector3f(quad.getDirection().getStepX(), quad.getDirection().getStepY(), quad.getDirection().getStepZ());
        for (int v = 0; v < 4; v++) {
            int o = v * BakedQuad.VERTEX_STRIDE;
            // This stub tints each vertex by the quad's baked color, while Minecraft's putBulkData
            // overload with single color floats ignores the quad's own color.
            int color = data[o + 3];
            float r = ((color >> 16) & 0xFF) / 255.0F * red;
            float g = ((color >> 8) & 0xFF) / 255.0F * green;
            float b = (color & 0xFF) / 255.0F * blue;
            float a = ((color >>> 24) & 0xFF) / 255.0F * alpha;
            addVertex(pose, Float.intBitsToFloat(data[o]), Float.intBitsToFloat(data[o + 1]), Float.intBitsToFloat(data[o + 2]))
                    .setColor(r, g, b, a)
                    .setUv(Float.intBitsToFloat(data[o + 4]), Float.intBitsToFloat(data[o + 5]))
                    .setOverlay(packedOverlay)
                    .setLight(Math.max(packedLight, data[o + 6]))
                    .setNormal(pose, normal.x, normal.y, normal.z);
        }
    }
}
