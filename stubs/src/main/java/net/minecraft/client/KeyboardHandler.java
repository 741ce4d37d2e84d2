// Stand-in for Minecraft 1.21.1's net.minecraft.client.KeyboardHandler: the host's key presses reach the open screen as the game sends them.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    // Host-only: a GLFW key code goes down. Shift (bit 1) and control (bit 2) in the modifiers also set what
    // Screen.hasShiftDown/hasControlDown answer while the key is handled.
    public boolean keyPress(int keyCode, int scanCode, int modifiers) {
        Screen.setModifiers((modifiers & 1) != 0, (modifiers & 2) != 0);
        Screen screen = minecraft.screen;
        return screen != null && screen.keyPressed(keyCode, scanCode, modifiers);
    }
}
