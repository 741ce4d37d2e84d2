// Stand-in for Minecraft 1.21.1's net.minecraft.commands.CommandSourceStack: who runs a command (the server, or a player).
package net.minecraft.commands;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

public class CommandSourceStack {
    // Host-only.
    public CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player) {
    }
}
