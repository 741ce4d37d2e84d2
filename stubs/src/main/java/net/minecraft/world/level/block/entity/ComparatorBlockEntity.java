// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.entity.ComparatorBlockEntity: keeps the comparator's output signal.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ComparatorBlockEntity extends BlockEntity {
    /**
     * Never saved or loaded, unlike Minecraft's OutputSignal tag.
     */
    private int output;

    public ComparatorBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.COMPARATOR, pos, state);
    }

    public int getOutputSignal() {
        return output;
    }

    public void setOutputSignal(int output) {
        this.output = output;
    }
}
