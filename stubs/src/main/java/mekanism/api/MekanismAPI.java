// Stand-in for Mekanism 10.7 API's mekanism.api.MekanismAPI: only the members this mod calls.
package mekanism.api;

import mekanism.api.chemical.Chemical;
import mekanism.api.chemical.ChemicalBuilder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Mekanism, which builds its chemical registry with the empty chemical as its default key,
 * this stub builds a plain MappedRegistry with no default key.
 */
public final class MekanismAPI {
    public static final String MEKANISM_MODID = "mekanism";

    public static final ResourceKey<Registry<Chemical>> CHEMICAL_REGISTRY_NAME =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath(MEKANISM_MODID, "chemical"));
    /** Chemicals of Mekanism or of a test register here with Registry.register. */
    public static final Registry<Chemical> CHEMICAL_REGISTRY = new MappedRegistry<>(CHEMICAL_REGISTRY_NAME);

    public static final ResourceLocation EMPTY_CHEMICAL_NAME = ResourceLocation.fromNamespaceAndPath(MEKANISM_MODID, "empty");
    public static final ResourceKey<Chemical> EMPTY_CHEMICAL_KEY = ResourceKey.create(CHEMICAL_REGISTRY_NAME, EMPTY_CHEMICAL_NAME);
    public static final Chemical EMPTY_CHEMICAL = Registry.register(CHEMICAL_REGISTRY, EMPTY_CHEMICAL_NAME,
            new Chemical(ChemicalBuilder.builder(ResourceLocation.fromNamespaceAndPath(MEKANISM_MODID, "empty")).tint(0)));

    private MekanismAPI() {
    }
}
