// Stand-in for NeoForge 21.1's net.neoforged.neoforge.network.handling.IPayloadContext: only the members this mod calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player on the receiving side: the sender on the server, the local player on the client. */
    Player player();
}
