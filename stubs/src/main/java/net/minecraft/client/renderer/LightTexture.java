// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.LightTexture: packing of block and sky light levels.
package net.minecraft.client.renderer;

public class LightTexture {
    public static final int FULL_BRIGHT = pack(15, 15);

    // Block light in bits 4..7, sky light in bits 20..23.
    public static int pack(int blockLight, int skyLight) {
        return (blockLight & 0xF) << 4 | (skyLight & 0xF) << 20;
    }

    public static int block(int packedLight) {
        return (packedLight >> 4) & 0xF;
    }

    public static int sky(int packedLight) {
        return (packedLight >> 20) & 0xF;
    }
}
