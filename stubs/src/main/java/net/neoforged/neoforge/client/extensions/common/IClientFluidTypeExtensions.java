// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions: a fluid's textures and tint on the client (water and lava known, others plain).
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import org.jetbrains.annotations.Nullable;

public interface IClientFluidTypeExtensions {
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {
    };

    static IClientFluidTypeExtensions of(Fluid fluid) {
        return of(fluid.getFluidType());
    }

    /**
     * Only water and lava get their own looks here, and every other fluid type gets DEFAULT, even
     * one a mod registered client extensions for. NeoForge instead returns whatever extensions
     * were registered for the type.
     */
    static IClientFluidTypeExtensions of(FluidType type) {
        if (type == Fluids.WATER.getFluidType()) {
            return Builtin.WATER;
        }
        if (type == Fluids.LAVA.getFluidType()) {
            return Builtin.LAVA;
        }
        return DEFAULT;
    }

    default int getTintColor() {
        return 0xFFFFFFFF;
    }

    @Nullable
    default ResourceLocation getStillTexture() {
        return null;
    }

    default int getTintColor(FluidStack stack) {
        return getTintColor();
    }

    @Nullable
    default ResourceLocation getStillTexture(FluidStack stack) {
        return getStillTexture();
    }

    // Host-only: the vanilla fluids' looks.
    final class Builtin implements IClientFluidTypeExtensions {
        static final Builtin WATER = new Builtin(ResourceLocation.withDefaultNamespace("block/water_still"), 0xFF3F76E4);
        static final Builtin LAVA = new Builtin(ResourceLocation.withDefaultNamespace("block/lava_still"), 0xFFFFFFFF);

        private final ResourceLocation still;
        private final int tint;

        private Builtin(ResourceLocation still, int tint) {
            this.still = still;
            this.tint = tint;
        }

        @Override
        public int getTintColor() {
            return tint;
        }

        @Override
        public ResourceLocation getStillTexture() {
            return still;
        }
    }
}
