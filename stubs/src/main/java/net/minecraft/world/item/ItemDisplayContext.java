// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.ItemDisplayContext: only the members this mod calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    GROUND
}
