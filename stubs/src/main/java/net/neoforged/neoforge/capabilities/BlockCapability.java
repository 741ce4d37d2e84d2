// Stand-in for NeoForge 21.1's net.neoforged.neoforge.capabilities.BlockCapability: only the members this mod calls.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public final class BlockCapability<T, C> {
    // One capability object per (name, type, context), so every create with the same key shares providers.
    private static final Map<List<Object>, BlockCapability<?, ?>> CREATED = new HashMap<>();

    private final ResourceLocation name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;
    // Providers in registration order; the first non-null answer wins.
    private final List<IBlockCapabilityProvider<T, C>> providers = new ArrayList<>();

    private BlockCapability(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return (BlockCapability<T, C>) CREATED.computeIfAbsent(List.of(name, typeClass, contextClass),
                key -> new BlockCapability<>(name, typeClass, contextClass));
    }

    public static <T> BlockCapability<T, @Nullable Direction> createSided(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, Direction.class);
    }

    /** Asks the registered providers for the block or block entity at pos; null state/entity are read from the level. */
    @Nullable
    public T getCapability(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, C context) {
        if (state == null) state = level.getBlockState(pos);
        if (blockEntity == null) blockEntity = level.getBlockEntity(pos);
        // NeoForge looks up providers by the state's block, takes the state from a given block
        // entity, and loads the entity only when the state has one; here a single list serves
        // every block, and the state always comes from the level.
        for (IBlockCapabilityProvider<T, C> provider : providers) {
            T found = provider.getCapability(level, pos, state, blockEntity, context);
            if (found != null) return found;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    <BE extends BlockEntity> void addBlockEntityProvider(BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        providers.add((level, pos, state, blockEntity, context) ->
                blockEntity != null && blockEntity.getType() == type ? provider.getCapability((BE) blockEntity, context) : null);
    }

    @Override
    public String toString() {
        return "BlockCapability[" + name + ", " + typeClass.getSimpleName() + ", " + contextClass.getSimpleName() + "]";
    }
}
