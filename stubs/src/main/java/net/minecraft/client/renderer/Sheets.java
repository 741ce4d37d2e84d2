// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.Sheets: the block-atlas entity render types the mod draws with.
package net.minecraft.client.renderer;

public class Sheets {
    public static RenderType cutoutBlockSheet() {
        return RenderType.named("entity_cutout/blocks");
    }

    public static RenderType translucentCullBlockSheet() {
        return RenderType.named("entity_translucent_cull/blocks");
    }
}
