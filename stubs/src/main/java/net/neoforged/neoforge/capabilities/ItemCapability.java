// Stand-in for NeoForge 21.1's net.neoforged.neoforge.capabilities.ItemCapability: only the members this mod calls.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public final class ItemCapability<T, C> {
    // One capability object per (name, type, context), so every create with the same key shares providers.
    private static final Map<List<Object>, ItemCapability<?, ?>> CREATED = new HashMap<>();

    private final ResourceLocation name;
    private final Class<T> typeClass;
    private final Map<Item, List<ICapabilityProvider<ItemStack, C, T>>> providers = new HashMap<>();

    private ItemCapability(ResourceLocation name, Class<T> typeClass) {
        this.name = name;
        this.typeClass = typeClass;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T, C> ItemCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return (ItemCapability<T, C>) CREATED.computeIfAbsent(List.of(name, typeClass, contextClass),
                key -> new ItemCapability<>(name, typeClass));
    }

    public static <T> ItemCapability<T, @Nullable Void> createVoid(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, Void.class);
    }

    /** Asks the providers registered for the stack's item; null when none answers or the stack is empty. */
    @Nullable
    public T getCapability(ItemStack stack, C context) {
        if (stack.isEmpty()) return null;
        for (ICapabilityProvider<ItemStack, C, T> provider : providers.getOrDefault(stack.getItem(), List.of())) {
            T found = provider.getCapability(stack, context);
            if (found != null) return found;
        }
        return null;
    }

    void addProvider(Item item, ICapabilityProvider<ItemStack, C, T> provider) {
        providers.computeIfAbsent(item, key -> new ArrayList<>()).add(provider);
    }

    @Override
    public String toString() {
        return "ItemCapability[" + name + ", " + typeClass.getSimpleName() + "]";
    }
}
