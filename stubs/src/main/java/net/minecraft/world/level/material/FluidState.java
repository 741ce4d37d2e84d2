// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.FluidState: a fluid with its amount and whether it is a source.
package net.minecraft.world.level.material;

import java.util.Objects;

import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid fluid;
    private final int amount;
    private final boolean source;
    private final boolean falling;

    FluidState(Fluid fluid, int amount, boolean source, boolean falling) {
        this.fluid = fluid;
        this.amount = amount;
        this.source = source;
        this.falling = falling;
    }

    public Fluid getType() {
        return fluid;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isSource() {
        return source;
    }

    public boolean isFalling() {
        return falling;
    }

    public BlockState createLegacyBlock() {
        return fluid.createLegacyBlock(this);
    }

    @Override
    public boolean equals(Object o) {
        // Compares by value here; Minecraft's fluid states are shared instances compared by
        // identity.
        return o instanceof FluidState other && other.fluid == fluid && other.amount == amount
                && other.source == source && other.falling == falling;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fluid, amount, source, falling);
    }

    @Override
    public String toString() {
        return fluid + "{amount=" + amount + ", source=" + source + ", falling=" + falling + "}";
    }
}
