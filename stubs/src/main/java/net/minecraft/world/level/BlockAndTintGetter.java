// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.BlockAndTintGetter: a block view that tints can read.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
