// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerLevel: the server world, its tick, capability listeners and the client mirror.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.ICapabilityInvalidationListener;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    private final Map<BlockPos, List<ICapabilityInvalidationListener>> capabilityListeners = new HashMap<>();
    @Nullable
    private ClientLevel clientMirror;

    // Host-only: a fresh, empty server world; posts LevelEvent.Load.
    public ServerLevel() {
        super(false);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(this));
    }

    // Host-only: pairs this world with the client world that UPDATE_CLIENTS and sendBlockUpdated mirror into.
    public void setClientMirror(@Nullable ClientLevel clientLevel) {
        this.clientMirror = clientLevel;
    }

    @Nullable
    public ClientLevel getClientMirror() {
        return clientMirror;
    }

    public List<ServerPlayer> players() {
        return getEntitiesOfClass(ServerPlayer.class, EVERYWHERE);
    }

    private static final net.minecraft.world.phys.AABB EVERYWHERE = new net.minecraft.world.phys.AABB(
            -3.0E7, -3.0E7, -3.0E7, 3.0E7, 3.0E7, 3.0E7);

    public void tick(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(this));
        tickEntities();
        tickBlockEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
        gameTime++;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        if (clientMirror != null) {
            clientMirror.receiveFromServer(this, pos);
        }
    }

    public void registerCapabilityListener(BlockPos pos, ICapabilityInvalidationListener listener) {
        capabilityListeners.computeIfAbsent(pos.immutable(), p -> new ArrayList<>()).add(listener);
    }

    @Override
    public void invalidateCapabilities(BlockPos pos) {
        List<ICapabilityInvalidationListener> listeners = capabilityListeners.remove(pos);
        if (listeners == null) {
            return;
        }
        List<ICapabilityInvalidationListener> kept = new ArrayList<>();
        for (ICapabilityInvalidationListener listener : listeners) {
            if (listener.onInvalidate()) {
                kept.add(listener);
            }
        }
        // Listeners registered while the old ones ran are kept after the surviving ones.
        List<ICapabilityInvalidationListener> added = capabilityListeners.remove(pos);
        if (added != null) {
            kept.addAll(added);
        }
        if (!kept.isEmpty()) {
            capabilityListeners.put(pos.immutable(), kept);
        }
    }
}
