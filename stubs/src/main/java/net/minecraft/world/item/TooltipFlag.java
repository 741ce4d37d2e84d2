// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.TooltipFlag: only the members this mod calls.
package net.minecraft.world.item;

public interface TooltipFlag {
    Default NORMAL = new Default(false, false);

    record Default(boolean advanced, boolean creative) implements TooltipFlag {
    }
}
