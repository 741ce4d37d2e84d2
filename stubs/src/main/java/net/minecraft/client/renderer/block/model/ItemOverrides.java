// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.block.model.ItemOverrides: per-item model overrides (the stand-in only has none).
package net.minecraft.client.renderer.block.model;

public class ItemOverrides {
    public static final ItemOverrides EMPTY = new ItemOverrides();

    protected ItemOverrides() {
    }
}
