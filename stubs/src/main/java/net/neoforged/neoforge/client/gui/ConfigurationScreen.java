// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.gui.ConfigurationScreen: lists a mod's config files; closing returns to the parent screen.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;

public class ConfigurationScreen extends Screen {
    protected final ModContainer mod;

    /**
     * The parent argument is dropped in this stub, so closing falls back to Screen's default of
     * clearing the screen. NeoForge's screen keeps the parent and returns to it.
     */
    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.translatable("neoforge.configuration.uititle", mod.getModId()));
        this.mod = mod;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawString(font, title, (width - font.width(title)) / 2, 15, 0xFFFFFF, true);
        int y = 40;
        for (ModConfig config : mod.getConfigs()) {
            guiGraphics.drawString(font, config.getType() + ": " + config.getFileName(), 20, y, 0xFFFFFF, true);
            y += font.lineHeight + 3;
        }
    }
}
