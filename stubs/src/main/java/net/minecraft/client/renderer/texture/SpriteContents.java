// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.SpriteContents: a sprite's texture name and size.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class SpriteContents {
    private final ResourceLocation name;
    private final int width;
    private final int height;

    // Host-only.
    public SpriteContents(ResourceLocation name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public ResourceLocation name() {
        return name;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
