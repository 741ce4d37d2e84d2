// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.model.pipeline.QuadBakingVertexConsumer: collects four vertices into a BakedQuad.
package net.neoforged.neoforge.client.model.pipeline;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public class QuadBakingVertexConsumer implements VertexConsumer {
    private static final int STRIDE = BakedQuad.VERTEX_STRIDE;

    private int[] vertices = new int[STRIDE * 4];
    private int vertexIndex = -1;
    private int tintIndex = -1;
    private Direction direction = Direction.DOWN;
    private TextureAtlasSprite sprite;
    private boolean shade = true;
    private boolean hasAmbientOcclusion = true;

    public QuadBakingVertexConsumer() {
    }

    private int offset() {
        if (vertexIndex < 0) {
            throw new IllegalStateException("No vertex started");
        }
        return vertexIndex * STRIDE;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (++vertexIndex >= 4) {
            throw new IllegalStateException("A quad has only four vertices");
        }
        int o = offset();
        vertices[o] = Float.floatToRawIntBits(x);
        vertices[o + 1] = Float.floatToRawIntBits(y);
        vertices[o + 2] = Float.floatToRawIntBits(z);
        vertices[o + 3] = 0xFFFFFFFF;
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        // Packs the colour as ARGB, with red in bits 16 to 23. NeoForge's consumer and vanilla
        // quad data store it as ABGR, with red in the low byte, so a colour set here has red and
        // blue swapped compared with the game.
        vertices[offset() + 3] = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        int o = offset();
        vertices[o + 4] = Float.floatToRawIntBits(u);
        vertices[o + 5] = Float.floatToRawIntBits(v);
        return this;
    }

    // Quads carry no overlay.
    @Override
    public VertexConsumer setUv1(int u, int v) {
        offset();
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        vertices[offset() + 6] = (u & 0xFFFF) | (v & 0xFFFF) << 16;
        return this;
    }

    // Packed as three signed bytes.
    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        vertices[offset() + 7] = ((byte) (x * 127) & 0xFF) | ((byte) (y * 127) & 0xFF) << 8 | ((byte) (z * 127) & 0xFF) << 16;
        return this;
    }

    public void setTintIndex(int tintIndex) {
        this.tintIndex = tintIndex;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    public void setShade(boolean shade) {
        this.shade = shade;
    }

    public void setHasAmbientOcclusion(boolean hasAmbientOcclusion) {
        this.hasAmbientOcclusion = hasAmbientOcclusion;
    }

    // The quad of the four vertices given since the last bake; the consumer then starts a new one.
    public BakedQuad bakeQuad() {
        if (vertexIndex != 3) {
            throw new IllegalStateException("A quad needs four vertices, got " + (vertexIndex + 1));
        }
        BakedQuad quad = new BakedQuad(vertices, tintIndex, direction, sprite, shade, hasAmbientOcclusion);
        vertices = new int[STRIDE * 4];
        vertexIndex = -1;
        return quad;
    }
}
