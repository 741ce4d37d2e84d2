// Stand-in for Minecraft 1.21.1's net.minecraft.core.component.DataComponentType: only the members this mod calls.
package net.minecraft.core.component;

// Identifies one kind of value an ItemStack can carry; compared by identity.
public interface DataComponentType<T> {
}
