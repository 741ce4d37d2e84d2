// Stand-in for Minecraft 1.21.1's net.minecraft.core.registries.BuiltInRegistries: only the members this mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

// Empty at start; vanilla content (Blocks, Items, Fluids, Potions, SoundEvents) registers itself when its class loads.
public final class BuiltInRegistries {
    /**
     * Nothing here ever freezes these registries, so entries can be added at any time; Minecraft's
     * bootstrap freezes the built-in registries, and registering after that throws.
     */
    private static final MappedRegistry<Registry<?>> WRITABLE_REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(Registries.ROOT_REGISTRY_NAME));
    public static final Registry<? extends Registry<?>> REGISTRY = WRITABLE_REGISTRY;

    public static final DefaultedRegistry<Block> BLOCK = add(new DefaultedMappedRegistry<>("air", Registries.BLOCK));
    public static final DefaultedRegistry<Item> ITEM = add(new DefaultedMappedRegistry<>("air", Registries.ITEM));
    public static final DefaultedRegistry<Fluid> FLUID = add(new DefaultedMappedRegistry<>("empty", Registries.FLUID));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE));
    public static final Registry<MenuType<?>> MENU = add(new MappedRegistry<>(Registries.MENU));
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(new MappedRegistry<>(Registries.PARTICLE_TYPE));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(new MappedRegistry<>(Registries.CREATIVE_MODE_TAB));
    public static final Registry<SoundEvent> SOUND_EVENT = add(new MappedRegistry<>(Registries.SOUND_EVENT));
    public static final Registry<Potion> POTION = add(new MappedRegistry<>(Registries.POTION));

    private BuiltInRegistries() {}

    private static <R extends Registry<?>> R add(R registry) {
        Registry.register(WRITABLE_REGISTRY, registry.key().location(), registry);
        return registry;
    }
}
