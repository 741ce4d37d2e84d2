// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.model.Material: a texture on an atlas.
package net.minecraft.client.resources.model;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public class Material {
    private final ResourceLocation atlasLocation;
    private final ResourceLocation texture;

    public Material(ResourceLocation atlasLocation, ResourceLocation texture) {
        this.atlasLocation = atlasLocation;
        this.texture = texture;
    }

    public ResourceLocation atlasLocation() {
        return atlasLocation;
    }

    public ResourceLocation texture() {
        return texture;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Material m && m.atlasLocation.equals(atlasLocation) && m.texture.equals(texture);
    }

    @Override
    public int hashCode() {
        return 31 * atlasLocation.hashCode() + texture.hashCode();
    }

    @Override
    public String toString() {
        return "Material{atlasLocation=" + atlasLocation + ", texture=" + texture + "}";
    }
}
