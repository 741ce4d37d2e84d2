// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext: what the model JSON around a custom geometry says.
package net.neoforged.neoforge.client.model.geometry;

import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.resources.model.Material;

public interface IGeometryBakingContext {
    boolean hasMaterial(String name);

    Material getMaterial(String name);

    boolean useAmbientOcclusion();

    ItemTransforms getTransforms();
}
