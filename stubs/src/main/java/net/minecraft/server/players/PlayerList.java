// Stand-in for Minecraft 1.21.1's net.minecraft.server.players.PlayerList: the server's players, in joining order.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    // Host-only: a player joins.
    public void add(ServerPlayer player) {
        players.add(player);
    }
}
