// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerLevel: the server world, its tick, capability listeners and the client mirror.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.capabilities.ICapabilityInvalidationListener;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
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

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        if (clientMirror != null) {
            clientMirror.receiveFromServer(this, pos);
        }
    }

    // Host-only: the chunk unloads and loads again from what it saved, as when its players leave and come back.
    // Its block entities are saved and removed; new ones are read back from the saved data, and once all are in
    // the level each gets onLoad, as NeoForge calls it for freshly loaded block entities.
    public void reloadChunk(ChunkPos chunkPos) {
        LevelChunk chunk = getChunk(chunkPos.x, chunkPos.z);
        List<CompoundTag> saved = new ArrayList<>();
        for (BlockEntity blockEntity : List.copyOf(chunk.getBlockEntities().values())) {
            saved.add(blockEntity.saveWithFullMetadata(registryAccess()));
            chunk.removeBlockEntity(blockEntity.getBlockPos());
            blockEntity.setRemoved();
            invalidateCapabilities(blockEntity.getBlockPos());
        }
        List<BlockEntity> loaded = new ArrayList<>();
        for (CompoundTag tag : saved) {
            BlockPos pos = new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
            BlockEntity blockEntity = BlockEntity.loadStatic(pos, getBlockState(pos), tag, registryAccess());
            if (blockEntity != null) {
                blockEntity.setLevel(this);
                chunk.setBlockEntity(blockEntity);
                loaded.add(blockEntity);
            }
        }
        for (BlockEntity blockEntity : loaded) {
            blockEntity.onLoad();
            invalidateCapabilities(blockEntity.getBlockPos());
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
