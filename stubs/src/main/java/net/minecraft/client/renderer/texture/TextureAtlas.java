// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.texture.TextureAtlas: places each texture found on the classpath in its own 16x16 cell; unknown ones get the missing sprite.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");

    private static final int CELL = 16;
    private static final int CELLS_PER_ROW = 64;
    private static final int SIZE = CELL * CELLS_PER_ROW;
    // Host-only: the name every missing texture resolves to.
    public static final ResourceLocation MISSING = ResourceLocation.withDefaultNamespace("missingno");

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
        place(MISSING);
    }

    // The sprite of a texture id (assets/<ns>/textures/<path>.png); the missing sprite when there is no such file.
    public synchronized TextureAtlasSprite getSprite(ResourceLocation name) {
        TextureAtlasSprite sprite = sprites.get(name);
        if (sprite != null) {
            return sprite;
        }
        String file = "assets/" + name.getNamespace() + "/textures/" + name.getPath() + ".png";
        if (!exists(file)) {
            return sprites.get(MISSING);
        }
        return place(name);
    }

    private static boolean exists(String file) {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return TextureAtlas.class.getClassLoader().getResource(file) != null
                || (context != null && context.getResource(file) != null);
    }

    private TextureAtlasSprite place(ResourceLocation name) {
        int index = sprites.size();
        if (index >= CELLS_PER_ROW * CELLS_PER_ROW) {
            throw new IllegalStateException("Atlas " + location + " is full");
        }
        TextureAtlasSprite sprite = new TextureAtlasSprite(location, new SpriteContents(name, CELL, CELL), SIZE, SIZE,
                (index % CELLS_PER_ROW) * CELL, (index / CELLS_PER_ROW) * CELL);
        sprites.put(name, sprite);
        return sprite;
    }
}
