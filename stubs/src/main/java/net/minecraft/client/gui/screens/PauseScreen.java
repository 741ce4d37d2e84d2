// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.screens.PauseScreen: the game menu, with no buttons in the stand-in.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    public PauseScreen(boolean showPauseMenu) {
        super(Component.translatable(showPauseMenu ? "menu.game" : "menu.paused"));
    }
}
