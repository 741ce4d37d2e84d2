// Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.ClientLevel: the client world, fed by its paired ServerLevel.
package net.minecraft.client.multiplayer;


import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

public class ClientLevel extends Level {

    // Host-only: a fresh, empty client world; posts LevelEvent.Load.
    public ClientLevel() {
        super(true);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(this));
    }

    // Spawns the particle through the client's particle engine (which follows the level it is used for).
    public void addParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed,
                            double zSpeed) {
        ParticleEngine engine = Minecraft.getInstance().particleEngine;
        if (engine.level() != this) {
            engine.setLevel(this);
        }
        engine.createParticle(options, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    // Host-only: what a block update and block entity data packet from the server do. The block state is
    // copied; a new client block entity reads the server's update tag, an existing one gets its update packet.
    public void receiveFromServer(ServerLevel server, BlockPos pos) {
        BlockState serverState = server.getBlockState(pos);
        BlockEntity before = getBlockEntity(pos);
        if (getBlockState(pos) != serverState) {
            setBlock(pos, serverState, Block.UPDATE_NEIGHBORS | Block.UPDATE_KNOWN_SHAPE);
        }
        BlockEntity serverEntity = server.getBlockEntity(pos);
        BlockEntity clientEntity = getBlockEntity(pos);
        if (serverEntity == null || clientEntity == null) {
            return;
        }
        HolderLookup.Provider registries = registryAccess();
        if (clientEntity != before) {
            clientEntity.handleUpdateTag(serverEntity.getUpdateTag(server.registryAccess()), registries);
        } else {
            Packet<?> packet = serverEntity.getUpdatePacket();
            if (packet instanceof ClientboundBlockEntityDataPacket data) {
                clientEntity.onDataPacket(null, data, registries);
            }
        }
    }
}
