// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.screens.Overlay: a full-window layer over the screen (such as the loading overlay).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Renderable;

public abstract class Overlay implements Renderable {
}
