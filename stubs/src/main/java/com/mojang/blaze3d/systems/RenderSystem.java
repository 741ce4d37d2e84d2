// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.systems.RenderSystem: keeps the blend switch the mod flips; nothing is rendered.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }
}
