package com.belronix.shr00mspipes.channel.flow;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/**
 * What a buffered pipe puts on screen: a fluid or sprite, a tint, a fill level and whether
 * the contents are gaseous.
 */
public record ContentsView(@Nullable FluidStack fluid, @Nullable ResourceLocation sprite, int tint, float fill,
                           boolean gaseous) {
    /** Something that provides a contents view for rendering. */
    public interface Source {
        /** What this pipe exposes for drawing, or null where it holds nothing worth drawing. */
        @Nullable
        ContentsView contentsView();
    }
}
