// Stand-in for NeoForge 21.1's net.neoforged.neoforge.fluids.FluidStack: only the members this mod calls.
package net.neoforged.neoforge.fluids;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import org.jetbrains.annotations.Nullable;

// This stand-in's fluid stacks carry no data components: nothing in the mod sets any.
public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(null, 0, false);

    @Nullable
    private final Fluid fluid;
    /**
     * Fields are final: NeoForge's FluidStack is mutable, with setAmount, grow and shrink, none of
     * which this stub has.
     */
    private final int amount;

    public FluidStack(Fluid fluid, int amount) {
        this(fluid, amount, true);
    }

    private FluidStack(@Nullable Fluid fluid, int amount, boolean check) {
        if (check && fluid == null) throw new NullPointerException("fluid");
        this.fluid = fluid;
        this.amount = amount;
    }

    public Fluid getFluid() {
        return fluid == null ? Fluids.EMPTY : fluid;
    }

    /**
     * Looks the holder up by the fluid's registry key and throws IllegalStateException for an
     * unregistered fluid, where NeoForge uses the fluid's built-in registry holder.
     */
    public Holder<Fluid> getFluidHolder() {
        ResourceLocation id = BuiltInRegistries.FLUID.getKey(getFluid());
        return BuiltInRegistries.FLUID.getHolder(id)
                .orElseThrow(() -> new IllegalStateException("Fluid not registered: " + getFluid()));
    }

    public FluidType getFluidType() {
        return getFluid().getFluidType();
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public boolean isEmpty() {
        return amount <= 0 || getFluid() == Fluids.EMPTY;
    }

    public FluidStack copy() {
        return copyWithAmount(amount);
    }

    public FluidStack copyWithAmount(int amount) {
        return isEmpty() ? EMPTY : new FluidStack(getFluid(), amount);
    }

    public Component getHoverName() {
        return getFluidType().getDescription(this);
    }

    public static boolean isSameFluid(FluidStack first, FluidStack second) {
        return first.getFluid() == second.getFluid();
    }

    public static boolean isSameFluidSameComponents(FluidStack first, FluidStack second) {
        // No components are carried, so the fluid alone decides.
        return isSameFluid(first, second);
    }

    /** Writes {id, amount}; an empty stack cannot be saved. */
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty FluidStack");
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.FLUID.getKey(getFluid()).toString());
        tag.putInt("amount", amount);
        return tag;
    }

    /** Reads what save wrote; an empty tag, an unknown fluid or a non-positive amount give EMPTY. */
    public static FluidStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty()) return EMPTY;
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null) return EMPTY;
        Fluid found = BuiltInRegistries.FLUID.getOptional(id).orElse(Fluids.EMPTY);
        int amount = tag.getInt("amount");
        return found == Fluids.EMPTY || amount <= 0 ? EMPTY : new FluidStack(found, amount);
    }

    @Override
    public String toString() {
        return isEmpty() ? "FluidStack.EMPTY" : amount + " " + BuiltInRegistries.FLUID.getKey(getFluid());
    }
}
