// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.systems.RenderSystem: keeps the blend switch the mod flips; nothing is rendered.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static boolean blend;

    private RenderSystem() {
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    // Host-only.
    public static boolean isBlendEnabled() {
        return blend;
    }
}
