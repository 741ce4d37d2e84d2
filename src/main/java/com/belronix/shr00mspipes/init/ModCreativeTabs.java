/*
 * Registers the mod's single creative tab with a translated title. Its icon is the clear elite
 * item pipe, and its contents list the wrench, then every pipe, then pipe upgrades, attachments
 * and attachment upgrades. The icon and contents suppliers read ModItems lazily, so they run only
 * after items exist.
 */
package com.belronix.shr00mspipes.init;

import com.belronix.shr00mspipes.pipe.PipeTier;
import com.belronix.shr00mspipes.pipe.PipeType;
import com.belronix.shr00mspipes.pipe.PipeVariant;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "shr00mspipes");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN =
            TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.shr00mspipes"))
                    .icon(() -> {
                        var elite = ModItems.pipes().get(new PipeVariant(PipeType.ITEM, PipeTier.ELITE, true));
                        // If no item is registered for that variant, the icon falls back to an
                        // empty stack.
                        return elite == null ? ItemStack.EMPTY : new ItemStack(elite.get());
                    })
                    .displayItems((params, output) -> {
                        output.accept(ModItems.WRENCH.get());
                        // Pipes are listed by type, then by tier, with the opaque variant before
                        // the clear one; a combination with no registered item is skipped.
                        for (PipeType type : PipeType.values()) {
                            for (PipeTier tier : PipeTier.values()) {
                                for (boolean clear : new boolean[] {false, true}) {
                                    var pipe = ModItems.pipes().get(new PipeVariant(type, tier, clear));
                                    if (pipe != null) {
                                        output.accept(pipe.get());
                                    }
                                }
                            }
                        }
                        // These groups appear in the iteration order of the maps ModItems returns.
                        ModItems.pipeUpgrades().values().forEach(item -> output.accept(item.get()));
                        ModItems.attachments().values().forEach(item -> output.accept(item.get()));
                        ModItems.attachmentUpgrades().values().forEach(item -> output.accept(item.get()));
                    })
                    .build());

    private ModCreativeTabs() {
    }
}
