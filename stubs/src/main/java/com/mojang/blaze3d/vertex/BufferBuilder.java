// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.BufferBuilder: records the vertices written to it, for the host to count and inspect.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    private final List<Vertex> vertices = new ArrayList<>();

    // Host-only: an empty recording buffer.
    public BufferBuilder() {
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        Vertex v = new Vertex();
        v.x = x;
        v.y = y;
        v.z = z;
        vertices.add(v);
        return this;
    }

    private Vertex current() {
        if (vertices.isEmpty()) {
            throw new IllegalStateException("Not building a vertex");
        }
        return vertices.get(vertices.size() - 1);
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        current().color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        current().u = u;
        current().v = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        current().overlay = (u & 0xFFFF) | (v & 0xFFFF) << 16;
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        current().light = (u & 0xFFFF) | (v & 0xFFFF) << 16;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        current().nx = x;
        current().ny = y;
        current().nz = z;
        return this;
    }

    // Host-only: what was written, in order.
    public List<Vertex> vertices() {
        return Collections.unmodifiableList(vertices);
    }

    // Host-only: one recorded vertex.
    public static final class Vertex {
        public float x, y, z, u, v, nx, ny, nz;
        /**
         * Fields never set keep these defaults (opaque white, zeros), and no vertex is checked for
         * completeness, whereas Minecraft's BufferBuilder throws when a vertex lacks an element
         * its format requires.
         */
        public int color = 0xFFFFFFFF, light, overlay;

        @Override
        public String toString() {
            return "Vertex[" + x + ", " + y + ", " + z + " color=" + Integer.toHexString(color) + " uv=" + u + "," + v
                    + " light=" + Integer.toHexString(light) + "]";
        }
    }
}
