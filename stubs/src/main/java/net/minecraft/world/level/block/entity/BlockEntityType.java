// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.entity.BlockEntityType: a block entity factory and the blocks it is valid for.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import com.mojang.datafixers.types.Type;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> CHEST = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            ResourceLocation.withDefaultNamespace("chest"), Builder.of(ChestBlockEntity::new, Blocks.CHEST).build(null));

    public static final BlockEntityType<ComparatorBlockEntity> COMPARATOR = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            ResourceLocation.withDefaultNamespace("comparator"), Builder.of(ComparatorBlockEntity::new, Blocks.COMPARATOR).build(null));

    private final BlockEntitySupplier<? extends T> factory;

    /**
     * The valid blocks and data type are dropped, so no check ties a type to its blocks, unlike
     * Minecraft.
     */
    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks, @Nullable Type<?> dataType) {
        this.factory = factory;
    }

    @Nullable
    public T create(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... validBlocks) {
            // Set.of throws on a block listed twice, which Minecraft's builder accepts.
            return new Builder<>(factory, Set.of(validBlocks));
        }

        public BlockEntityType<T> build(@Nullable Type<?> dataType) {
            return new BlockEntityType<>(factory, validBlocks, dataType);
        }
    }
}
