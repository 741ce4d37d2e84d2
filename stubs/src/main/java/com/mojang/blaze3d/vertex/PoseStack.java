// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.PoseStack: a real stack of JOML pose and normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        stack.peek().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        Pose top = stack.peek();
        top.pose.scale(x, y, z);
        // For unequal factors Minecraft just scales normals by 1/x, 1/y, 1/z; this stub also
        // divides out the volume's cube root, and leaves normals alone when any factor is zero.
        if (x != 0 && y != 0 && z != 0) {
            top.normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
            float cube = (float) Math.cbrt(Math.abs(1.0F / (x * y * z)));
            top.normal.scale(1.0F / cube);
        }
    }

    public void mulPose(Quaternionf rotation) {
        Pose top = stack.peek();
        top.pose.rotate(rotation);
        top.normal.rotate(rotation);
    }

    public void pushPose() {
        Pose top = stack.peek();
        stack.push(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    public void popPose() {
        if (stack.size() == 1) {
            throw new IllegalStateException("PoseStack underflow");
        }
        stack.pop();
    }

    public Pose last() {
        return stack.peek();
    }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Matrix3f normal() {
            return normal;
        }
    }
}
