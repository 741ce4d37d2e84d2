/*
 * Extends the shared attachment screen for a detector, reading its state from the menu's extra
 * values: index 0 holds the mode, 1 whether it emits, and 2 the number shown in the comparator
 * line. It adds a mode cycle to the settings tab ahead of the priority value, lights the lamp from
 * the emitting flag, and reuses the same two signal lines for the lamp tooltip and the info tab.
 */
package com.belronix.shr00mspipes.client.screen;

import com.belronix.shr00mspipes.attachment.detector.DetectorAttachment;
import com.belronix.shr00mspipes.client.screen.tab.SectionTab;
import com.belronix.shr00mspipes.menu.AttachmentMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class DetectorScreen extends AttachmentScreen {

    public DetectorScreen(AttachmentMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }

    private DetectorAttachment.Mode mode() {
        return DetectorAttachment.Mode.byIndex(menu.getExtra(0));
    }

    private boolean emitting() {
        return menu.getExtra(1) != 0;
    }

    @Override
    protected void addSettings(SectionTab tab) {
        DetectorAttachment.Mode[] modes = DetectorAttachment.Mode.values();
        // Icons wrap by modulo, so modes beyond the icon count reuse icons instead of indexing out
        // of bounds.
        tab.cycle(Component.translatable("gui.shr00mspipes.section.detector"), modes.length,
                () -> mode().ordinal(),
                i -> GuiTextures.DETECTOR_MODES[i % GuiTextures.DETECTOR_MODES.length],
                i -> modes[i].displayName(),
                i -> send(DetectorAttachment.ACTION_MODE, i));
    }

    @Override
    protected boolean lampLit() {
        return emitting();
    }

    private List<Component> signalLines() {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable(emitting()
                ? "info.shr00mspipes.detector.on" : "info.shr00mspipes.detector.off"));
        lines.add(Component.translatable("info.shr00mspipes.detector.comparator",
                menu.getExtra(2)).withStyle(ChatFormatting.GRAY));
        return lines;
    }

    @Override
    protected List<Component> lampLines() {
        return signalLines();
    }

    @Override
    protected List<Component> infoLines() {
        List<Component> lines = super.infoLines();
        List<Component> signal = signalLines();
        // The comparator line is copied before restyling so the list's grey component stays
        // unchanged, and RESET drops that grey inside this joined line.
        lines.add(Component.translatable("gui.shr00mspipes.detector.mode", mode().displayName())
                .append(". ").append(signal.get(0)).append(", ")
                .append(signal.get(1).copy().withStyle(ChatFormatting.RESET)));
        return lines;
    }
}
