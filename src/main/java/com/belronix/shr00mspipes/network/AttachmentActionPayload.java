/*
 * Carries a client's request to change an open attachment menu as three var-ints: container id,
 * action code and value. On the server, handle drops the message unless the sender is a server
 * player and AttachmentMenu.validated returns a menu for that id. It then passes the action and
 * value to that menu's handleAction.
 */
package com.belronix.shr00mspipes.network;

import com.belronix.shr00mspipes.Shr00msPipes;
import com.belronix.shr00mspipes.menu.AttachmentMenu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Serverbound action for {@link AttachmentMenu}. Only applied when the
 * container id matches the player's validated open menu.
 */
public record AttachmentActionPayload(int containerId, int action, int value)
        implements CustomPacketPayload {

    public static final Type<AttachmentActionPayload> TYPE =
            new Type<>(Shr00msPipes.id("attachment_action"));

    /**
     * Fields are written in record order (containerId, action, value), and the decoder reads them
     * back in that order into the canonical constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, AttachmentActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, AttachmentActionPayload::containerId,
                    ByteBufCodecs.VAR_INT, AttachmentActionPayload::action,
                    ByteBufCodecs.VAR_INT, AttachmentActionPayload::value,
                    AttachmentActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    static void handle(AttachmentActionPayload msg, IPayloadContext ctx) {
        // Any context whose player is not a ServerPlayer ends the handler quietly.
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // A null result means no matching menu, so the action is discarded without any reply.
        AttachmentMenu menu = AttachmentMenu.validated(player, msg.containerId());
        if (menu != null) menu.handleAction(player, msg.action(), msg.value());
    }
}
