// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.block.model.BakedQuad (with NeoForge's ambient occlusion flag): a quad's packed vertices.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public class BakedQuad {
    // Host-only: ints per vertex in getVertices(): x, y, z (float bits), ARGB colour, u, v (float bits), packed light, packed normal.
    public static final int VERTEX_STRIDE = 8;

    protected final int[] vertices;
    protected final int tintIndex;
    protected final Direction direction;
    protected final TextureAtlasSprite sprite;

    public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade,
                     boolean hasAmbientOcclusion) {
        this.vertices = vertices;
        this.tintIndex = tintIndex;
        this.direction = direction;
        this.sprite = sprite;
    }

    public int[] getVertices() {
        return vertices;
    }

    public int getTintIndex() {
        return tintIndex;
    }

    public TextureAtlasSprite getSprite() {
        return sprite;
    }

    public Direction getDirection() {
        return direction;
    }
}
