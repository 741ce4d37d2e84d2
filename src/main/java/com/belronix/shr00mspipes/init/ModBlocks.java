/*
 * Registers one block for each entry of PipeVariant.all(), under the variant's id, and records the
 * holders in registration order. All variants share one set of block properties, differing only in
 * sound. The accessors expose the holders or resolved blocks, and the ones that resolve blocks are
 * only usable once block registration has run.
 */
package com.belronix.shr00mspipes.init;

import com.belronix.shr00mspipes.block.PipeBlock;
import com.belronix.shr00mspipes.pipe.PipeVariant;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {

    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("shr00mspipes");

    /**
     * Insertion order follows PipeVariant.all(), which sets the order seen by pipes() and
     * allPipeBlocks().
     */
    private static final Map<PipeVariant, DeferredBlock<PipeBlock>> PIPES = new LinkedHashMap<>();

    static {
        // Runs at class load, so every variant is queued for registration before the register is
        // attached to the event bus.
        for (PipeVariant variant : PipeVariant.all()) {
            PIPES.put(variant, BLOCKS.register(variant.id(),
                    () -> new PipeBlock(properties(variant), variant)));
        }
    }

    private ModBlocks() {
    }

    private static BlockBehaviour.Properties properties(PipeVariant variant) {
        // Clear variants use the copper grate sound; no pipe conducts redstone, suffocates or
        // blocks vision, and pistons cannot push one.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(0.6F, 6.0F)
                .sound(variant.clear() ? SoundType.COPPER_GRATE : SoundType.METAL)
                .noOcclusion()
                .dynamicShape()
                .forceSolidOn()
                .isRedstoneConductor((state, level, pos) -> false)
                .isSuffocating((state, level, pos) -> false)
                .isViewBlocking((state, level, pos) -> false)
                .pushReaction(PushReaction.BLOCK);
    }

    public static Map<PipeVariant, DeferredBlock<PipeBlock>> pipes() {
        return Collections.unmodifiableMap(PIPES);
    }

    public static Optional<PipeBlock> pipe(PipeVariant variant) {
        var holder = PIPES.get(variant);
        // Empty for a variant that was never registered; get on the holder needs registration to
        // have finished.
        return holder == null ? Optional.empty() : Optional.of(holder.get());
    }

    public static Block[] allPipeBlocks() {
        // Resolves every holder, so calling this before block registration fails; the block entity
        // type uses it to list valid blocks.
        return PIPES.values().stream().map(DeferredHolder::get).toArray(Block[]::new);
    }
}
