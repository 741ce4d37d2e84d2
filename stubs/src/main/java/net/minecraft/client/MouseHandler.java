// Stand-in for Minecraft 1.21.1's net.minecraft.client.MouseHandler: the cursor in window pixels; the host's button, move and scroll input reach the open screen in GUI coordinates, as the game sends them.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.screens.Screen;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private boolean mouseGrabbed;
    private int activeButton = -1;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public boolean isMouseGrabbed() {
        return mouseGrabbed;
    }

    public void releaseMouse() {
        mouseGrabbed = false;
    }

    // The game takes the cursor while no screen is open.
    public void grabMouse() {
        mouseGrabbed = true;
    }

    // Host-only: the cursor in GUI coordinates.
    public double guiX() {
        Window window = minecraft.getWindow();
        return xpos * window.getGuiScaledWidth() / window.getScreenWidth();
    }

    // Host-only.
    public double guiY() {
        Window window = minecraft.getWindow();
        return ypos * window.getGuiScaledHeight() / window.getScreenHeight();
    }

    // Host-only: moves the cursor to window pixels; with a button held the open screen gets a drag.
    public void moveTo(double x, double y) {
        double oldX = guiX();
        double oldY = guiY();
        xpos = x;
        ypos = y;
        Screen screen = minecraft.screen;
        if (screen != null && activeButton != -1) {
            screen.mouseDragged(guiX(), guiY(), activeButton, guiX() - oldX, guiY() - oldY);
        }
    }

    // Host-only: a button goes down at the cursor. Returns whether the screen took it.
    public boolean press(int button) {
        activeButton = button;
        Screen screen = minecraft.screen;
        return screen != null && screen.mouseClicked(guiX(), guiY(), button);
    }

    // Host-only: a button comes up at the cursor.
    public boolean release(int button) {
        activeButton = -1;
        Screen screen = minecraft.screen;
        return screen != null && screen.mouseReleased(guiX(), guiY(), button);
    }

    // Host-only: the wheel turns at the cursor.
    public boolean scroll(double horizontal, double vertical) {
        Screen screen = minecraft.screen;
        return screen != null && screen.mouseScrolled(guiX(), guiY(), horizontal, vertical);
    }
}
