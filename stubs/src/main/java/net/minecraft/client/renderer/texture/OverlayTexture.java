// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.OverlayTexture: the packed "no overlay" value handed to renderers.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    // u = 0 (no white flash), v = 10 (no red hurt tint).
    public static final int NO_OVERLAY = 10 << 16;
}
