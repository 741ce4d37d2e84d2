// Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.game.ClientGamePacketListener: only the members this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
