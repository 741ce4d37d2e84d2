// Stand-in for Minecraft 1.21.1's net.minecraft.client.player.LocalPlayer: the client's player, paired by the host with its ServerPlayer.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    private final ServerPlayer serverPlayer;

    // Host-only: the client side of the given server player.
    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level);
        this.serverPlayer = serverPlayer;
        this.connection = new ClientPacketListener(Minecraft.getInstance(), this);
    }

    // Host-only.
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    // Tells the server the menu is closed, then closes it here.
    @Override
    public void closeContainer() {
        if (serverPlayer.containerMenu != serverPlayer.inventoryMenu) {
            serverPlayer.closeContainer();
        }
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        super.closeContainer();
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof AbstractContainerScreen<?>) {
            minecraft.setScreen(null);
        }
    }
}
