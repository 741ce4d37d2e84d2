// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.FlowingFluid: source and flowing states of a liquid (it does not flow in the stand-in host).
package net.minecraft.world.level.material;

public abstract class FlowingFluid extends Fluid {
    private final FluidState source = new FluidState(this, 8, true, false);
    private final FluidState fallingSource = new FluidState(this, 8, true, true);

    @Override
    protected FluidState createDefaultState() {
        return source;
    }

    public FluidState getSource(boolean falling) {
        return falling ? fallingSource : source;
    }

    public FluidState getFlowing(int amount, boolean falling) {
        return new FluidState(this, amount, false, falling);
    }
}
