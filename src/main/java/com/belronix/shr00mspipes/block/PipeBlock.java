/*
 * Block shared by all pipe variants. Its state carries only the waterlogged flag; shape, redstone
 * output, comparator output and neighbour and removal handling are all read from or forwarded to
 * the pipe block entity at the position. The client and server tickers are picked by side.
 * Right-clicks are sorted by which part of the pipe was hit and what the player holds:
 * dismantling, removing a component, opening its menu, toggling a side, dyeing, or passing to the
 * item's own use.
 */
package com.belronix.shr00mspipes.block;

import com.belronix.shr00mspipes.attachment.PipeAttachment;
import com.belronix.shr00mspipes.init.ModBlockEntities;
import com.belronix.shr00mspipes.init.ModTags;
import com.belronix.shr00mspipes.menu.AttachmentMenu;
import com.belronix.shr00mspipes.pipe.PipeVariant;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The block of every pipe. The state holds only WATERLOGGED; connections, colour and attachments
 * live in the {@link PipeBlockEntity}.
 */
public class PipeBlock extends Block implements EntityBlock {

    /**
     * The vanilla waterlogged property, so water handling follows the usual block rules.
     */
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /**
     * Fixed per block instance; each variant has its own block.
     */
    private final PipeVariant variant;

    public PipeBlock(Properties properties, PipeVariant variant) {
        super(properties);
        this.variant = variant;
        // The default state is dry; placement decides whether it starts waterlogged.
        registerDefaultState(stateDefinition.any().setValue(WATERLOGGED, false));
    }

    public PipeVariant getVariant() {
        return variant;
    }

    // ---- state and water ----

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(WATERLOGGED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Only a water source counts, since flowing water reports a different fluid type than
        // Fluids.WATER.
        return defaultBlockState().setValue(WATERLOGGED,
                context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // A waterlogged pipe reports a still water source, so it behaves like a water block to
        // fluids.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (state.getValue(WATERLOGGED)) {
            // Scheduling a water tick lets the contained water flow out after a neighbour changes.
            level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Drawn through the block model.
        return RenderShape.MODEL;
    }

    // ---- block entity ----

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PipeBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // Any other block entity type gets no ticker, which is also what makes the unchecked cast
        // below hold.
        if (type != ModBlockEntities.PIPE.get()) {
            return null;
        }
        // The two sides run different tick methods on the same block entity.
        BlockEntityTicker<PipeBlockEntity> ticker = level.isClientSide
                ? PipeBlockEntity::clientTick : PipeBlockEntity::serverTick;
        return (BlockEntityTicker<T>) ticker;
    }

    // ---- shape ----

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Without a pipe block entity at the position, the bare node shape is used.
        return level.getBlockEntity(pos) instanceof PipeBlockEntity pipe
                ? PipeShapes.shape(pipe) : PipeShapes.nodeShape();
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos,
                                           CollisionContext context) {
        // Collision matches the outline, so connections and attachments are solid where they are
        // drawn.
        return getShape(state, level, pos, context);
    }

    // ---- neighbours, removal and redstone ----

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   BlockPos neighborPos, boolean movedByPiston) {
        // Neighbour updates are passed on only if the pipe block entity is present.
        if (level.getBlockEntity(pos) instanceof PipeBlockEntity pipe) {
            pipe.onNeighborChanged();
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState,
                            boolean movedByPiston) {
        // Only a change of block breaks the pipe; the pipe's own item drops as a block drop.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof PipeBlockEntity pipe) {
            // A state-only change, such as toggling WATERLOGGED, keeps the same block and so skips
            // onBroken.
            pipe.onBroken();
        }
        // The super call runs last, because that is where the block entity can be removed, so the
        // pipe is read before then.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        // Always a signal source, so neighbours ask getSignal; the level comes from the detector,
        // or 0 without a block entity.
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return level.getBlockEntity(pos) instanceof PipeBlockEntity pipe ? pipe.getDetectorSignal() : 0;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Comparators read the pipe's own output value, 0 without a block entity.
        return level.getBlockEntity(pos) instanceof PipeBlockEntity pipe ? pipe.getComparatorOutput() : 0;
    }

    // ---- interaction ----

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        // The checks below run in a fixed order: a sneaking wrench, then a component with a wrench
        // or an empty hand, then a plain wrench, then a colour item, and finally the item's own
        // use.
        if (!(level.getBlockEntity(pos) instanceof PipeBlockEntity pipe)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        PipeShapes.Hit hit = PipeShapes.resolve(pipe, pos, hitResult);
        // A component hit is either an attachment or the centre; any other part counts as a plain
        // pipe side.
        boolean component = hit.part() == PipeShapes.Part.ATTACHMENT || hit.part() == PipeShapes.Part.CENTRE;
        boolean wrench = stack.is(ModTags.Items.WRENCHES);
        if (wrench && player.isShiftKeyDown()) {
            // Changes happen only on the server; both sides still return success so the hand
            // swings.
            if (!level.isClientSide) {
                if (component) {
                    give(player, pipe.removeAttachment(hit.side()));
                } else {
                    // Dismantle: the attachments go to the player first, then the pipe breaks.
                    for (Direction side : Direction.values()) {
                        // All six sides are emptied, and a side with no attachment gives nothing.
                        give(player, pipe.removeAttachment(side));
                    }
                    give(player, pipe.removeCentre());
                    // The flag is set before destroyBlock, so it is already in place when the
                    // resulting removal calls onBroken.
                    pipe.setAttachmentsTaken(true);
                    // Passing true makes the pipe drop as a normal block drop.
                    level.destroyBlock(pos, true, player);
                }
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Also reached by a sneaking player without a wrench, since only a sneaking wrench
        // returned above.
        if (component && (wrench || stack.isEmpty())) {
            // Only the server player opens the menu; the client just reports success.
            if (player instanceof ServerPlayer serverPlayer) {
                PipeAttachment attachment = pipe.getAttachment(hit.side());
                // A wrench first gets the attachment's own use (the one-way guard flips).
                if (attachment != null && !(wrench && attachment.onWrench(serverPlayer))) {
                    AttachmentMenu.open(serverPlayer, pipe, hit.side());
                }
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        if (wrench) {
            if (!level.isClientSide) {
                // A wrench on a plain side flips that side between connected and disconnected.
                pipe.setDisabled(hit.side(), !pipe.isDisabled(hit.side()));
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // MIN_VALUE marks "not a colour item", because -1 already means removing the dye and dye
        // ids are 0 or more.
        int colour = colourOf(stack);
        if (colour != Integer.MIN_VALUE) {
            if (!level.isClientSide) {
                pipe.setColour(colour);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Anything else is the item's own use (attachments, upgrade kits, block placement).
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /** The colour a stack sets: a dye's id, -1 for a water bottle or a sponge, else MIN_VALUE. */
    private static int colourOf(ItemStack stack) {
        if (stack.getItem() instanceof DyeItem dye) {
            // Dye ids run from 0 to 15.
            return dye.getDyeColor().getId();
        }
        PotionContents potion = stack.get(DataComponents.POTION_CONTENTS);
        // Because && binds tighter than ||, a sponge is enough on its own, while a potion clears
        // the dye only if it holds water.
        if (stack.is(Items.SPONGE) || stack.is(Items.POTION) && potion != null && potion.is(Potions.WATER)) {
            return -1;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * A null attachment gives nothing. Each drop goes back into the player's inventory, and
     * whatever does not fit is dropped at the player.
     */
    private static void give(Player player, @Nullable PipeAttachment attachment) {
        if (attachment != null) {
            for (ItemStack drop : attachment.getDrops()) {
                player.getInventory().placeItemBackInInventory(drop);
            }
        }
    }
}
