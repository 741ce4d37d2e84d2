// Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.MultiPlayerGameMode: the client's actions, handed to the paired server player as the server would receive them.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    public MultiPlayerGameMode(Minecraft minecraft) {
    }

    // The server runs the use; the client sees the result through the level mirror.
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult result) {
        ServerPlayer server = player.serverPlayer();
        return server.gameMode.useItemOn(server, server.level(), server.getItemInHand(hand), hand, result);
    }

    // The client menu predicts the click, then the server menu performs it and sends its changes back.
    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (containerId != menu.containerId) {
            return;
        }
        menu.clicked(slotId, mouseButton, clickType, player);
        if (player instanceof LocalPlayer local) {
            ServerPlayer server = local.serverPlayer();
            if (server.containerMenu.containerId == containerId) {
                server.containerMenu.clicked(slotId, mouseButton, clickType, server);
                server.containerMenu.broadcastChanges();
            }
        }
    }
}
