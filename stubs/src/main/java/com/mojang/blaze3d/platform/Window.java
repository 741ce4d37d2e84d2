// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.platform.Window: a window of a set size with the game's GUI scale; the GLFW window itself is created (hidden) only when its handle is asked for.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class Window {
    private int width;
    private int height;
    private int guiScaledWidth;
    private int guiScaledHeight;
    private double guiScale;
    private long handle;
    private Runnable resizeListener = () -> {
    };

    // Host-only: a window of the given size in pixels.
    public Window(int width, int height) {
        setSize(width, height);
    }

    private void setSize(int width, int height) {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
        setGuiScale(calculateScale(0, false));
    }

    // The largest scale (up to the given one, 0 = no limit) that keeps at least 320x240 GUI pixels.
    public int calculateScale(int guiScale, boolean forceUnicode) {
        int scale = 1;
        while (scale != guiScale && scale < width && scale < height && width / (scale + 1) >= 320
                && height / (scale + 1) >= 240) {
            scale++;
        }
        return scale;
    }

    public void setGuiScale(double scale) {
        this.guiScale = scale;
        int w = (int) (width / scale);
        int h = (int) (height / scale);
        this.guiScaledWidth = width / scale > w ? w + 1 : w;
        this.guiScaledHeight = height / scale > h ? h + 1 : h;
    }

    // The GLFW handle; the hidden window is made the first time it is asked for.
    public long getWindow() {
        if (handle == 0L) {
            if (!GLFW.glfwInit()) {
                throw new IllegalStateException("GLFW cannot start here, so there is no window handle");
            }
            GLFW.glfwDefaultWindowHints();
            GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
            GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
            handle = GLFW.glfwCreateWindow(width, height, "Minecraft* 1.21.1", 0L, 0L);
            if (handle == 0L) {
                throw new IllegalStateException("GLFW could not create the window");
            }
        }
        return handle;
    }

    public void setWindowed(int width, int height) {
        setSize(width, height);
        if (handle != 0L) {
            GLFW.glfwSetWindowSize(handle, this.width, this.height);
        }
        resizeListener.run();
    }

    // Host-only: what the game does when the window's size changes.
    public void setResizeListener(Runnable listener) {
        this.resizeListener = listener;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }

    public double getGuiScale() {
        return guiScale;
    }
}
