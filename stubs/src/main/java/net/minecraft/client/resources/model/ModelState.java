// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.model.ModelState: a model's rotation and uv lock.
package net.minecraft.client.resources.model;

public interface ModelState {
}
