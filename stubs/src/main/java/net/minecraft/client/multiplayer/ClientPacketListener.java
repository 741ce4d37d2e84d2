// Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.ClientPacketListener: the client's connection; a command goes to the in-process server as the player's.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final LocalPlayer player;

    // Host-only.
    public ClientPacketListener(Minecraft minecraft, LocalPlayer player) {
        this.minecraft = minecraft;
        this.player = player;
    }

    public void sendCommand(String command) {
        MinecraftServer server = minecraft.getSingleplayerServer();
        if (server != null) {
            server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player.serverPlayer()), command);
        }
    }
}
