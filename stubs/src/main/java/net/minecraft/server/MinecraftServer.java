// Stand-in for Minecraft 1.21.1's net.minecraft.server.MinecraftServer: the players and the command line of the in-process server; tasks run at once.
package net.minecraft.server;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.players.PlayerList;

public abstract class MinecraftServer {
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();

    protected MinecraftServer() {
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null);
    }

    // The stand-in runs in one thread, so a task handed to the server runs straight away.
    public void execute(Runnable task) {
        task.run();
    }
}
