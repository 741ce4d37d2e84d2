// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.MapColor: only the colours this mod and the stand-in blocks name (nothing is drawn).
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor FIRE = new MapColor("fire");
    public static final MapColor WATER = new MapColor("water");
    public static final MapColor STONE = new MapColor("stone");
    public static final MapColor WOOD = new MapColor("wood");
    public static final MapColor METAL = new MapColor("metal");
    public static final MapColor COLOR_YELLOW = new MapColor("color_yellow");

    private final String name;

    private MapColor(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "MapColor{" + name + "}";
    }
}
