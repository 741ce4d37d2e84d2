// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.pipeline.RenderTarget: a frame buffer's size (it holds no pixels).
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    public int width;
    public int height;

    protected RenderTarget() {
    }

    public void resize(int width, int height, boolean clearError) {
        this.width = width;
        this.height = height;
    }
}
