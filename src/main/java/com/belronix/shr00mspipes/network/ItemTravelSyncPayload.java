/*
 * Sends the server's list of items moving through an item pipe to players tracking the pipe's
 * chunk. Each Entry holds one stack, the two faces it travels between, and its progress and speed
 * as floats. On the client, handle finds the pipe's ItemPipeUnit and gives it the whole list
 * through setClientItems.
 */
package com.belronix.shr00mspipes.network;

import com.belronix.shr00mspipes.Shr00msPipes;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.channel.item.ItemPipeUnit;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server&rarr;client: the items travelling through an item pipe, handed to the
 * client-side item unit.
 */
public record ItemTravelSyncPayload(BlockPos pos, List<Entry> entries)
        implements CustomPacketPayload {

    public static final Type<ItemTravelSyncPayload> TYPE =
            new Type<>(Shr00msPipes.id("item_travel_sync"));

    /** {@code from}/{@code to} are the two faces the item travels between;
     * {@code progress} and {@code speed} describe its movement. */
    public record Entry(ItemStack stack, Direction from, Direction to,
                        float progress, float speed) {
        /**
         * Wire order is stack, from, to, progress, speed. The ItemStack codec needs registry
         * access, which is why these codecs use RegistryFriendlyByteBuf.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Entry> STREAM_CODEC =
                StreamCodec.composite(
                        ItemStack.STREAM_CODEC, Entry::stack,
                        Direction.STREAM_CODEC, Entry::from,
                        Direction.STREAM_CODEC, Entry::to,
                        ByteBufCodecs.FLOAT, Entry::progress,
                        ByteBufCodecs.FLOAT, Entry::speed,
                        Entry::new);
    }

    /**
     * The list codec caps the entry count at 256, so a pipe's whole item list has to fit in that
     * limit to go in one payload.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemTravelSyncPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, ItemTravelSyncPayload::pos,
                    Entry.STREAM_CODEC.apply(ByteBufCodecs.list(256)),
                    ItemTravelSyncPayload::entries,
                    ItemTravelSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The list is wrapped as given, with no copy or trimming here.
     */
    public static void send(ServerLevel level, BlockPos pos, List<Entry> entries) {
        PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos),
                new ItemTravelSyncPayload(pos, entries));
    }

    static void handle(ItemTravelSyncPayload msg, IPayloadContext ctx) {
        Level level = ctx.player().level();
        // Positions that are not loaded on the client are skipped before any block entity lookup.
        if (!level.isLoaded(msg.pos())) return;
        // Both checks must pass. A missing block entity, or an ITEM unit that is not an
        // ItemPipeUnit, leaves the client state unchanged.
        if (level.getBlockEntity(msg.pos()) instanceof PipeBlockEntity entity
                && entity.getUnit(TransferChannel.ITEM) instanceof ItemPipeUnit unit) {
            unit.setClientItems(msg.entries());
        }
    }
}
