// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.ComparatorBlock: on a neighbour update it reads the block on its FACING side (its analog output, else its signal) into its block entity; no side inputs, no subtract mode.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ComparatorBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * No getSignal override, so the block itself gives 0 on every side, unlike Minecraft's comparator,
 * which outputs its stored signal.
 */
public class ComparatorBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public ComparatorBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   BlockPos neighborPos, boolean movedByPiston) {
        Direction facing = state.getValue(FACING);
        BlockPos inputPos = pos.relative(facing);
        BlockState input = level.getBlockState(inputPos);
        int signal = input.hasAnalogOutputSignal() ? input.getAnalogOutputSignal(level, inputPos)
                : level.getSignal(inputPos, facing);
        if (level.getBlockEntity(pos) instanceof ComparatorBlockEntity comparator) {
            // Set at once, unlike Minecraft, which schedules a tick for the change.
            comparator.setOutputSignal(signal);
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ComparatorBlockEntity(pos, state);
    }
}
