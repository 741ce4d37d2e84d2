// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.RenderTypeHelper: the item/entity render type matching a chunk layer.
package net.neoforged.neoforge.client;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;

public final class RenderTypeHelper {
    private RenderTypeHelper() {
    }

    public static RenderType getEntityRenderType(RenderType chunkRenderType, boolean cull) {
        if (chunkRenderType == RenderType.translucent()) {
            return cull ? Sheets.translucentCullBlockSheet() : RenderType.named("entity_translucent/blocks");
        }
        if (chunkRenderType == RenderType.cutout()) {
            return Sheets.cutoutBlockSheet();
        }
        // NeoForge returns the cutout block sheet for every non-translucent layer, solid included;
        // this stub gives solid layers their own type.
        return RenderType.named("entity_solid/blocks");
    }
}
