// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.ChestBlock: a 27-slot chest; two side-by-side chests facing the same way pair as LEFT and RIGHT halves.
package net.minecraft.world.level.block;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

public class ChestBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<ChestType> TYPE = BlockStateProperties.CHEST_TYPE;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    private static final VoxelShape SHAPE = Shapes.box(1.0 / 16, 0, 1.0 / 16, 15.0 / 16, 14.0 / 16, 15.0 / 16);

    /**
     * The supplier is ignored here; the game's chest keeps it as its block entity type.
     */
    public ChestBlock(Properties properties, Supplier<BlockEntityType<? extends ChestBlockEntity>> blockEntityType) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(TYPE, ChestType.SINGLE).setValue(WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, TYPE, WATERLOGGED);
    }

    // The side the other half of a double chest is on, seen from this half.
    public static Direction getConnectedDirection(BlockState state) {
        Direction facing = state.getValue(FACING);
        return state.getValue(TYPE) == ChestType.LEFT ? clockWise(facing) : counterClockWise(facing);
    }

    private static Direction clockWise(Direction facing) {
        return switch (facing) {
            case NORTH -> Direction.EAST;
            case EAST -> Direction.SOUTH;
            case SOUTH -> Direction.WEST;
            case WEST -> Direction.NORTH;
            default -> facing;
        };
    }

    private static Direction counterClockWise(Direction facing) {
        return switch (facing) {
            case NORTH -> Direction.WEST;
            case WEST -> Direction.SOUTH;
            case SOUTH -> Direction.EAST;
            case EAST -> Direction.NORTH;
            default -> facing;
        };
    }

    /**
     * Sneaking always gives a single chest here; in the game, sneaking against a single chest's
     * side joins that chest.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = context.getHorizontalDirection().getOpposite();
        BlockPos pos = context.getClickedPos();
        ChestType type = ChestType.SINGLE;
        if (!context.isSecondaryUseActive()) {
            if (isSingleChestFacing(context.getLevel(), pos.relative(clockWise(facing)), facing)) {
                type = ChestType.LEFT;
            } else if (isSingleChestFacing(context.getLevel(), pos.relative(counterClockWise(facing)), facing)) {
                type = ChestType.RIGHT;
            }
        }
        boolean water = context.getLevel().getFluidState(pos).getType() == Fluids.WATER;
        return defaultBlockState().setValue(FACING, facing).setValue(TYPE, type).setValue(WATERLOGGED, water);
    }

    private boolean isSingleChestFacing(BlockGetter level, BlockPos pos, Direction facing) {
        BlockState state = level.getBlockState(pos);
        return state.is(this) && state.getValue(TYPE) == ChestType.SINGLE && state.getValue(FACING) == facing;
    }

    // A single chest joins a half that now points at it; a half whose partner went away becomes single.
    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        boolean pointsHere = neighborState.is(this) && neighborState.getValue(TYPE) != ChestType.SINGLE
                && neighborState.getValue(FACING) == state.getValue(FACING)
                && getConnectedDirection(neighborState) == direction.getOpposite();
        // Any neighbour that does not point back splits a pair here; the game splits only once
        // that neighbour is no longer a chest, and it also schedules a water tick when the chest
        // is waterlogged.
        if (state.getValue(TYPE) == ChestType.SINGLE) {
            if (pointsHere) {
                return state.setValue(TYPE, neighborState.getValue(TYPE).getOpposite());
            }
        } else if (getConnectedDirection(state) == direction && !pointsHere) {
            return state.setValue(TYPE, ChestType.SINGLE);
        }
        return state;
    }

    // A chest broken or replaced by another block spills what it holds.
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // No comparator update follows the drop here, unlike the game's dropContentsOnDestroy.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof Container container) {
            Containers.dropContents(level, pos, container);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    /**
     * Every chest gets one shape here; in the game, the halves of a double chest have shapes that
     * reach toward each other.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }
}
