// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.block.model.ItemTransforms: how a model is placed per display context (the stand-in keeps only the identity set).
package net.minecraft.client.renderer.block.model;

public class ItemTransforms {
    public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms();

    private ItemTransforms() {
    }
}
