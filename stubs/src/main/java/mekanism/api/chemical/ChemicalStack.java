// Stand-in for Mekanism 10.7 API's mekanism.api.chemical.ChemicalStack: only the members this mod calls.
package mekanism.api.chemical;

import java.util.stream.Stream;

import mekanism.api.MekanismAPI;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class ChemicalStack {
    public static final ChemicalStack EMPTY = new ChemicalStack(
            MekanismAPI.CHEMICAL_REGISTRY.getHolder(MekanismAPI.EMPTY_CHEMICAL_NAME).orElseThrow(), 0);

    private final Holder<Chemical> chemical;
    private final long amount;

    public ChemicalStack(Holder<Chemical> chemical, long amount) {
        this.chemical = chemical;
        this.amount = amount;
    }

    public Holder<Chemical> getChemicalHolder() {
        return chemical;
    }

    public Chemical getChemical() {
        return chemical.value();
    }

    public long getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public boolean isEmpty() {
        return amount <= 0 || getChemical().isEmptyType();
    }

    public ChemicalStack copy() {
        return copyWithAmount(amount);
    }

    public ChemicalStack copyWithAmount(long amount) {
        return isEmpty() ? EMPTY : new ChemicalStack(chemical, amount);
    }

    public Stream<TagKey<Chemical>> getTags() {
        return chemical.tags();
    }

    public Component getTextComponent() {
        return getChemical().getTextComponent();
    }

    public static boolean isSameChemical(ChemicalStack first, ChemicalStack second) {
        return first.getChemical() == second.getChemical();
    }

    /** Writes {id, amount}; an empty stack cannot be saved. */
    public Tag save(HolderLookup.Provider provider) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ChemicalStack");
        // The provider is ignored here and the id comes from the stub's static registry, as in
        // parseOptional below; Mekanism encodes the stack through the provider's registry
        // serialization context.
        CompoundTag tag = new CompoundTag();
        tag.putString("id", MekanismAPI.CHEMICAL_REGISTRY.getKey(getChemical()).toString());
        tag.putLong("amount", amount);
        return tag;
    }

    /** Reads what save wrote; an empty tag, an unknown chemical or a non-positive amount give EMPTY. */
    public static ChemicalStack parseOptional(HolderLookup.Provider provider, CompoundTag tag) {
        if (tag.isEmpty()) return EMPTY;
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null) return EMPTY;
        long amount = tag.getLong("amount");
        return MekanismAPI.CHEMICAL_REGISTRY.getHolder(id)
                .<ChemicalStack>map(holder -> new ChemicalStack(holder, amount))
                .filter(stack -> !stack.isEmpty())
                .orElse(EMPTY);
    }

    @Override
    public String toString() {
        return isEmpty() ? "ChemicalStack.EMPTY" : amount + " " + MekanismAPI.CHEMICAL_REGISTRY.getKey(getChemical());
    }
}
