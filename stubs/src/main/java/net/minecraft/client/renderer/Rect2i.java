// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.Rect2i: an integer screen rectangle.
package net.minecraft.client.renderer;

public class Rect2i {
    /**
     * These are final here, whereas Minecraft's Rect2i can move and resize through setters.
     */
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public Rect2i(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean contains(int px, int py) {
        return px >= x && px <= x + width && py >= y && py <= y + height;
    }

    @Override
    public String toString() {
        return "Rect2i[" + x + ", " + y + ", " + width + "x" + height + "]";
    }
}
