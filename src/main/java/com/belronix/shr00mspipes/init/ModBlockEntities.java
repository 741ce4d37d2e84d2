/*
 * Registers the single pipe block entity type, which every registered pipe block shares.
 */
package com.belronix.shr00mspipes.init;

import com.belronix.shr00mspipes.block.PipeBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "shr00mspipes");

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PipeBlockEntity>> PIPE =
            BLOCK_ENTITIES.register("pipe", () ->
                    BlockEntityType.Builder.of(PipeBlockEntity::new, ModBlocks.allPipeBlocks()).build(null));

    private ModBlockEntities() {
    }
}
