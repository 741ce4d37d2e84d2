/*
 * Registers the mod's four payloads on one registrar tied to VERSION. Two go server to client
 * (item travel and channel sync) and two go client to server (attachment actions and ghost slots),
 * each with its type, stream codec and handler.
 */
package com.belronix.shr00mspipes.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Registers this mod's payloads under one version string. */
public final class ModNetwork {

    /** Network protocol version of this mod's payloads. */
    public static final String VERSION = "1";

    private ModNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload here shares VERSION, and client and server must agree on it during
        // connection negotiation.
        PayloadRegistrar registrar = event.registrar(VERSION);

        // The handle methods are package-private, so registration has to stay in this package.
        registrar.playToClient(ItemTravelSyncPayload.TYPE, ItemTravelSyncPayload.STREAM_CODEC,
                ItemTravelSyncPayload::handle);
        registrar.playToClient(ChannelSyncPayload.TYPE, ChannelSyncPayload.STREAM_CODEC,
                ChannelSyncPayload::handle);
        registrar.playToServer(AttachmentActionPayload.TYPE, AttachmentActionPayload.STREAM_CODEC,
                AttachmentActionPayload::handle);
        registrar.playToServer(GhostSlotPayload.TYPE, GhostSlotPayload.STREAM_CODEC,
                GhostSlotPayload::handle);
    }
}
