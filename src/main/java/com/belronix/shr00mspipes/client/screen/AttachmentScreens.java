/*
 * Picks the screen class for an attachment menu. Factories are registered by attachment type id,
 * and create looks up the menu's type id, falling back to the plain AttachmentScreen when none is
 * registered.
 */
package com.belronix.shr00mspipes.client.screen;

import com.belronix.shr00mspipes.menu.AttachmentMenu;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public final class AttachmentScreens {
    @FunctionalInterface
    public interface Factory {
        AttachmentScreen create(AttachmentMenu menu, Inventory inv, Component title);
    }

    private static final Map<ResourceLocation, Factory> FACTORIES =
            new HashMap<>();

    private AttachmentScreens() {
    }

    public static void register(ResourceLocation attachmentTypeId, Factory factory) {
        // Registering the same id again replaces the earlier factory.
        FACTORIES.put(attachmentTypeId, factory);
    }

    public static AttachmentScreen create(AttachmentMenu menu, Inventory inv, Component title) {
        return FACTORIES.getOrDefault(menu.getTypeId(), AttachmentScreen::new).create(menu, inv, title);
    }
}
