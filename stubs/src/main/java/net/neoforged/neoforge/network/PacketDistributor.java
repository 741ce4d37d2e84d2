// Stand-in for NeoForge 21.1's net.neoforged.neoforge.network.PacketDistributor: only the members this mod calls.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

// Client and server share one process: the only connection is the local player's, linked to its ServerPlayer.
public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        LocalPlayer local = Minecraft.getInstance().player;
        ServerPlayer server = local == null ? null : local.serverPlayer();
        if (server == null) throw new IllegalStateException("No connection to a server");
        NetworkRegistry.deliver(payload, true, local, server);
        for (CustomPacketPayload more : payloads) NetworkRegistry.deliver(more, true, local, server);
    }

    /** Delivered to the local player when its server side stands in the given level; the whole level counts as tracked. */
    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunkPos, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        NetworkRegistry.checkRegistered(payload, false);
        for (CustomPacketPayload more : payloads) NetworkRegistry.checkRegistered(more, false);
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer local = minecraft.player;
        ServerPlayer server = local == null ? null : local.serverPlayer();
        if (minecraft.level == null || server == null || server.level() != level) return;
        NetworkRegistry.deliver(payload, false, server, local);
        for (CustomPacketPayload more : payloads) NetworkRegistry.deliver(more, false, server, local);
    }
}
