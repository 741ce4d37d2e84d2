// Stand-in for NeoForge 21.1's net.neoforged.neoforge.capabilities.BlockCapabilityCache: only the members this mod calls.
package net.neoforged.neoforge.capabilities;

import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import org.jetbrains.annotations.Nullable;

public final class BlockCapabilityCache<T, C> {
    private final BlockCapability<T, C> capability;
    private final ServerLevel level;
    private final BlockPos pos;
    private final C context;
    private final BooleanSupplier isValid;
    private final Runnable invalidationListener;
    private boolean cacheValid;
    @Nullable
    private T cached;

    private BlockCapabilityCache(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos, C context,
            BooleanSupplier isValid, Runnable invalidationListener) {
        this.capability = capability;
        this.level = level;
        this.pos = pos;
        this.context = context;
        this.isValid = isValid;
        this.invalidationListener = invalidationListener;
    }

    public static <T, C> BlockCapabilityCache<T, C> create(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos,
            C context, BooleanSupplier isValid, Runnable invalidationListener) {
        BlockCapabilityCache<T, C> cache = new BlockCapabilityCache<>(capability, level, pos.immutable(), context,
                isValid, invalidationListener);
        level.registerCapabilityListener(cache.pos, cache::onInvalidate);
        return cache;
    }

    /** The capability at the position, asked from the level once and kept until the position is invalidated. */
    @Nullable
    public T getCapability() {
        // NeoForge caches null without asking the level while the position is not loaded; this
        // stub always asks.
        if (!cacheValid) {
            cached = level.getCapability(capability, pos, context);
            cacheValid = true;
        }
        return cached;
    }

    private boolean onInvalidate() {
        // A cache whose owner is gone drops its listener.
        if (!isValid.getAsBoolean()) return false;
        cacheValid = false;
        cached = null;
        invalidationListener.run();
        return true;
    }
}
