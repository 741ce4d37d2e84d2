// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.LevelRenderer: only the line-box helper the mod draws with.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    // The twelve edges of the box, two vertices each, with the edge direction as the normal.
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box, float red, float green,
                                     float blue, float alpha) {
        double[] xs = {box.minX, box.maxX};
        double[] ys = {box.minY, box.maxY};
        double[] zs = {box.minZ, box.maxZ};
        PoseStack.Pose pose = poseStack.last();
        for (int a = 0; a < 2; a++) {
            for (int b = 0; b < 2; b++) {
                line(pose, consumer, xs[0], ys[a], zs[b], xs[1], ys[a], zs[b], red, green, blue, alpha);
                line(pose, consumer, xs[a], ys[0], zs[b], xs[a], ys[1], zs[b], red, green, blue, alpha);
                line(pose, consumer, xs[a], ys[b], zs[0], xs[a], ys[b], zs[1], red, green, blue, alpha);
            }
        }
    }

    private static void line(PoseStack.Pose pose, VertexConsumer consumer, double x0, double y0, double z0, double x1,
                             double y1, double z1, float r, float g, float b, float a) {
        // A zero-length edge gets a zero normal here, while Minecraft gives each edge a fixed unit
        // normal along its axis.
        float nx = (float) Math.signum(x1 - x0);
        float ny = (float) Math.signum(y1 - y0);
        float nz = (float) Math.signum(z1 - z0);
        consumer.addVertex(pose, (float) x0, (float) y0, (float) z0).setColor(r, g, b, a).setNormal(pose, nx, ny, nz);
        consumer.addVertex(pose, (float) x1, (float) y1, (float) z1).setColor(r, g, b, a).setNormal(pose, nx, ny, nz);
    }
}
