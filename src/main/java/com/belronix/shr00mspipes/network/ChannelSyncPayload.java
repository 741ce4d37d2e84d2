/*
 * Pushes one channel's state for a pipe, as an NBT compound, from the server to every player
 * tracking that pipe's chunk. send encodes the channel by its ordinal. On the client, handle turns
 * that ordinal back into a channel with TransferChannel.byIndex and passes the tag to the matching
 * PipeUnit's handleClientSync.
 */
package com.belronix.shr00mspipes.network;

import com.belronix.shr00mspipes.Shr00msPipes;
import com.belronix.shr00mspipes.block.PipeBlockEntity;
import com.belronix.shr00mspipes.grid.PipeUnit;
import com.belronix.shr00mspipes.pipe.TransferChannel;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server to client: channel state update for a pipe unit, sent as NBT to
 * players tracking the pipe's chunk.
 */
public record ChannelSyncPayload(BlockPos pos, int channel, CompoundTag tag)
        implements CustomPacketPayload {

    public static final Type<ChannelSyncPayload> TYPE =
            new Type<>(Shr00msPipes.id("channel_sync"));

    public static final StreamCodec<FriendlyByteBuf, ChannelSyncPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, ChannelSyncPayload::pos,
                    ByteBufCodecs.VAR_INT, ChannelSyncPayload::channel,
                    ByteBufCodecs.COMPOUND_TAG, ChannelSyncPayload::tag,
                    ChannelSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The channel goes out as its ordinal, so TransferChannel's constant order must match on both
     * ends.
     */
    public static void send(ServerLevel level, BlockPos pos, TransferChannel channel,
                            CompoundTag tag) {
        PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos),
                new ChannelSyncPayload(pos, channel.ordinal(), tag));
    }

    /**
     * Runs on the receiving client and uses that player's level; its registry access is handed to
     * the unit for reading the tag.
     */
    static void handle(ChannelSyncPayload msg, IPayloadContext ctx) {
        Level level = ctx.player().level();
        if (!level.isLoaded(msg.pos())) return; // ignore packets for unloaded positions
        if (level.getBlockEntity(msg.pos()) instanceof PipeBlockEntity entity) {
            // byIndex wraps rather than throws, so an index of 5 resolves to FLUID. When getUnit
            // returns null, the tag is simply dropped.
            PipeUnit unit = entity.getUnit(TransferChannel.byIndex(msg.channel()));
            if (unit != null) unit.handleClientSync(msg.tag(), level.registryAccess());
        }
    }
}
