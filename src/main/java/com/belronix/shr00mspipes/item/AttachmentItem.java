/*
 * Places its attachment type on the pipe it is used on. useOn works out the side from the clicked
 * part for attachments that are not centred, then asks the type whether placement is allowed. Only
 * the server installs the attachment, plays a sound and takes one item. The tooltip names the type
 * and then appends the shared details.
 */
package com.belronix.shr00mspipes.item;

import com.belronix.shr00mspipes.attachment.AttachmentType;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.block.PipeShapes;
import com.belronix.shr00mspipes.util.ItemDocs;
import com.belronix.shr00mspipes.util.Tooltips;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/**
 * An item that installs a pipe attachment. Placing it on a pipe creates
 * the attachment and consumes one item (unless the player is in creative
 * mode).
 */
public class AttachmentItem extends Item {
    private final AttachmentType<?> type;

    public AttachmentItem(AttachmentType<?> type, Properties properties) {
        super(properties);
        this.type = type;
    }

    public AttachmentType<?> getAttachmentType() {
        return type;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Any block without a pipe block entity passes, so normal item and block handling
        // continues.
        if (!(level.getBlockEntity(pos) instanceof PipeBlockEntity pipe)) {
            return InteractionResult.PASS;
        }
        // Stays null for centre attachments, which are set with setCentre and created without a
        // side.
        Direction side = null;
        if (!type.isCentre()) {
            // The clicked part decides the side: a click on the centre
            // uses the clicked face, otherwise the side of the hit part.
            BlockHitResult hit = new BlockHitResult(context.getClickLocation(),
                    context.getClickedFace(), pos, context.isInside());
            PipeShapes.Hit part = PipeShapes.resolve(pipe, pos, hit);
            // For example, clicking the east face of the centre core targets east, while clicking
            // a part that belongs to the north side targets north whichever face was hit.
            side = part.part() == PipeShapes.Part.CENTRE
                    ? context.getClickedFace() : part.side();
        }
        // Checked on both sides, so the client also returns FAIL and predicts nothing; null means
        // placement is allowed.
        Component problem = type.placementProblem(pipe, side);
        if (problem != null) {
            // Feedback is only sent from the server.
            Player player = context.getPlayer();
            if (player != null && !level.isClientSide()) {
                // True shows the message above the hotbar instead of in chat.
                player.displayClientMessage(problem, true);
            }
            return InteractionResult.FAIL;
        }
        if (!level.isClientSide()) {
            if (type.isCentre()) {
                pipe.setCentre(type.create(pipe, null));
            } else {
                pipe.setAttachment(side, type.create(pipe, side));
            }
            level.playSound(null, pos, SoundEvents.IRON_TRAPDOOR_CLOSE,
                    SoundSource.BLOCKS, 0.6f, 1.4f);
            Player player = context.getPlayer();
            // With no player, as in automated use, the item is still consumed.
            if (player == null || !player.getAbilities().instabuild) {
                context.getItemInHand().shrink(1);
            }
        }
        // Gives SUCCESS on the client, so the hand swings, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        // Identify the attachment, then hand off to the shared docs helper.
        tooltip.add(Component.translatable("tooltip.shr00mspipes." + type.id().getPath())
                .withStyle(ChatFormatting.GRAY));
        Tooltips.details(tooltip, ItemDocs.attachmentDetails(type));
    }
}
