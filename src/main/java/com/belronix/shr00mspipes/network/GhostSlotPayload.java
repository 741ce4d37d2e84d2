package com.belronix.shr00mspipes.network;

import com.belronix.shr00mspipes.Shr00msPipes;
import com.belronix.shr00mspipes.menu.AttachmentMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Serverbound: sets filter entry {@code index} of the open {@link AttachmentMenu}
 * (as JEI's ghost ingredient drag sends it); an empty stack clears it.
 */
public record GhostSlotPayload(int containerId, int index, ItemStack stack)
        implements CustomPacketPayload {

    public static final Type<GhostSlotPayload> TYPE =
            new Type<>(Shr00msPipes.id("ghost_slot"));

    /**
     * Field order here is the wire order. The optional codec lets an empty stack through.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GhostSlotPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, GhostSlotPayload::containerId,
                    ByteBufCodecs.VAR_INT, GhostSlotPayload::index,
                    ItemStack.OPTIONAL_STREAM_CODEC, GhostSlotPayload::stack,
                    GhostSlotPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    static void handle(GhostSlotPayload msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        AttachmentMenu menu = AttachmentMenu.validated(player, msg.containerId());
        if (menu != null) menu.setGhostSlot(msg.index(), msg.stack());
    }
}
