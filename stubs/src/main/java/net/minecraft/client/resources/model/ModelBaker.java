// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.model.ModelBaker: what a geometry may ask while baking (the mod asks nothing of it).
package net.minecraft.client.resources.model;

public interface ModelBaker {
}
