/*
 * Registers the menu type that attachment screens open, through a deferred register for the menu
 * registry.
 */
package com.belronix.shr00mspipes.init;

import com.belronix.shr00mspipes.menu.AttachmentMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "shr00mspipes");

    /**
     * IMenuTypeExtension.create lets the opening side send extra buffer data, which
     * AttachmentMenu's constructor receives along with the window id and inventory.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<AttachmentMenu>> ATTACHMENT =
            MENUS.register("attachment",
                    () -> IMenuTypeExtension.create(AttachmentMenu::new));

    private ModMenus() {}
}
