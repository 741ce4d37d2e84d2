// Stand-in for NeoForge 21.1's net.neoforged.neoforge.network.registration.NetworkRegistry: the host's in-process payload table and delivery.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {
    }

    private record Context(Player player) implements IPayloadContext {
    }

    /**
     * The stored version is never compared here; NeoForge negotiates payload versions with the
     * other side on connection.
     */
    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new HashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new HashMap<>();

    private NetworkRegistry() {
    }

    static synchronized <T extends CustomPacketPayload> void register(boolean toServer, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {
        Map<ResourceLocation, Registration<?>> table = toServer ? TO_SERVER : TO_CLIENT;
        if (table.containsKey(type.id())) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered " + (toServer ? "to the server" : "to the client"));
        }
        table.put(type.id(), new Registration<>(type, codec, handler, version));
    }

    /** Host-only: throws when the payload's type is not registered for that direction. */
    public static synchronized void checkRegistered(CustomPacketPayload payload, boolean toServer) {
        find(payload, toServer);
    }

    /**
     * Host-only: writes the payload with its registered codec on the sender's registries, reads it back
     * on the receiver's, and hands the copy to the handler with the receiving player.
     */
    public static void deliver(CustomPacketPayload payload, boolean toServer, Player sender, Player receiver) {
        deliverTyped(find(payload, toServer), payload, sender, receiver);
    }

    private static synchronized Registration<?> find(CustomPacketPayload payload, boolean toServer) {
        Registration<?> registration = (toServer ? TO_SERVER : TO_CLIENT).get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered "
                    + (toServer ? "to the server" : "to the client"));
        }
        return registration;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliverTyped(Registration<T> registration, CustomPacketPayload payload,
            Player sender, Player receiver) {
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf(Unpooled.buffer(), sender.level().registryAccess());
        registration.codec().encode(out, (T) payload);
        byte[] bytes = new byte[out.readableBytes()];
        out.readBytes(bytes);
        RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), receiver.level().registryAccess());
        T copy = registration.codec().decode(in);
        if (in.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + registration.type().id() + " left " + in.readableBytes() + " bytes unread");
        }
        // The handler runs at once on the calling thread; NeoForge by default queues play payload
        // handling on the main thread.
        registration.handler().handle(copy, new Context(receiver));
    }
}
