// Stand-in for Mekanism 10.7 API's mekanism.api.chemical.Chemical: only the members this mod calls.
package mekanism.api.chemical;

import mekanism.api.MekanismAPI;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Chemical {
    private final ResourceLocation icon;
    private final int tint;

    public Chemical(ChemicalBuilder builder) {
        this.icon = builder.getTexture();
        this.tint = builder.getTint();
    }

    public ResourceLocation getIcon() {
        return icon;
    }

    public int getTint() {
        return tint;
    }

    public boolean isEmptyType() {
        return this == MekanismAPI.EMPTY_CHEMICAL;
    }

    /** "chemical.<namespace>.<path>" of the registry name. */
    public String getTranslationKey() {
        ResourceLocation id = MekanismAPI.CHEMICAL_REGISTRY.getKey(this);
        return id == null ? "chemical.unregistered" : "chemical." + id.getNamespace() + "." + id.getPath();
    }

    public Component getTextComponent() {
        return Component.translatable(getTranslationKey());
    }

    @Override
    public String toString() {
        return "Chemical[" + MekanismAPI.CHEMICAL_REGISTRY.getKey(this) + "]";
    }
}
