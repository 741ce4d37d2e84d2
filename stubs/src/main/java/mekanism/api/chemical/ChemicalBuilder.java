// Stand-in for Mekanism 10.7 API's mekanism.api.chemical.ChemicalBuilder: what a test needs to define chemicals.
package mekanism.api.chemical;

import net.minecraft.resources.ResourceLocation;

public class ChemicalBuilder {
    private final ResourceLocation texture;
    private int tint = 0xFFFFFF;

    protected ChemicalBuilder(ResourceLocation texture) {
        this.texture = texture;
    }

    public static ChemicalBuilder builder(ResourceLocation texture) {
        return new ChemicalBuilder(texture);
    }

    public ChemicalBuilder tint(int tint) {
        this.tint = tint;
        return this;
    }

    public ResourceLocation getTexture() {
        return texture;
    }

    public int getTint() {
        return tint;
    }
}
