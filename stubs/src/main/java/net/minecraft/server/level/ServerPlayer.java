// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerPlayer: the server's player, opening menus and syncing them to the paired client player.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode;
    private int containerCounter;

    // Sends a server menu's changes to the client menu with the same container id.
    private final ContainerSynchronizer synchronizer = new ContainerSynchronizer() {
        @Override
        public void sendInitialData(AbstractContainerMenu menu, NonNullList<ItemStack> items, ItemStack carried, int[] data) {
            // Rather than sending packets as Minecraft does, the stub writes each change straight
            // into the paired client's menu with the same container id; with no paired client or
            // no matching menu the change is dropped.
            AbstractContainerMenu client = clientMenu(menu);
            if (client == null) return;
            client.initializeContents(menu.getStateId(), items, carried);
            for (int i = 0; i < data.length; i++) client.setData(i, data[i]);
        }

        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            AbstractContainerMenu client = clientMenu(menu);
            if (client != null) client.setItem(slot, menu.getStateId(), stack);
        }

        @Override
        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            AbstractContainerMenu client = clientMenu(menu);
            if (client != null) client.setCarried(stack);
        }

        @Override
        public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
            AbstractContainerMenu client = clientMenu(menu);
            if (client != null) client.setData(id, value);
        }
    };

    // Host-only: a player standing in the given level.
    public ServerPlayer(ServerLevel level) {
        super(level);
        this.gameMode = new ServerPlayerGameMode(this);
        inventoryMenu.setSynchronizer(synchronizer);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    // Creates the server menu, writes the extra data, builds the client menu from it through the
    // menu type, then sends the menu's contents to the client.
    public OptionalInt openMenu(@Nullable MenuProvider provider, @Nullable Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        // Minecraft also shows a spectator who gets no menu a message that they cannot open it;
        // this stub just returns empty.
        if (menu == null) return OptionalInt.empty();
        LocalPlayer client = client();
        if (client != null) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level().registryAccess());
            if (extraDataWriter != null) extraDataWriter.accept(buf);
            client.containerMenu = extraDataWriter == null
                    ? menu.getType().create(menu.containerId, client.getInventory())
                    : menu.getType().create(menu.containerId, client.getInventory(), buf);
            buf.release();
            MenuScreens.open(client.containerMenu, provider.getDisplayName());
        }
        containerMenu = menu;
        menu.setSynchronizer(synchronizer);
        return OptionalInt.of(menu.containerId);
    }

    @Override
    public void closeContainer() {
        containerMenu.removed(this);
        super.closeContainer();
        LocalPlayer client = client();
        if (client != null) client.closeContainer();
    }

    // One server tick: the open menu sends its changes; an invalid menu closes.
    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
        if (!containerMenu.stillValid(this)) closeContainer();
    }

    @Nullable
    private LocalPlayer client() {
        LocalPlayer local = Minecraft.getInstance().player;
        return local != null && local.serverPlayer() == this ? local : null;
    }

    @Nullable
    private AbstractContainerMenu clientMenu(AbstractContainerMenu menu) {
        LocalPlayer client = client();
        if (client == null) return null;
        if (client.containerMenu.containerId == menu.containerId) return client.containerMenu;
        return client.inventoryMenu.containerId == menu.containerId ? client.inventoryMenu : null;
    }
}
