package com.belronix.shr00mspipes.datagen;

/**
 * GUI language keys: settings screen tabs and sections, filter and priority
 * widgets, upgrade slot hints and the information tab texts.
 */
@DataContributor
public class GuiDataContributor implements ModDataContributor {
    /**
     * Prefix for keys in the gui namespace. The two full tooltip and jei keys below
     * are not under this prefix.
     */
    private static final String G = "gui.shr00mspipes.";

    /**
     * Keys go into the single en_us file. Every key must be unique across all contributors,
     * because the language provider rejects a key that is added twice.
     */
    @Override
    public void lang(LangSink lang) {
        // Settings screen: tabs, sections and option widgets.
        lang.add(G + "tab.redstone", "Redstone Control");
        lang.add(G + "tab.settings", "Settings");
        lang.add(G + "tab.info", "Information");
        lang.add(G + "tab.split", "Split");
        lang.add(G + "section.filter", "Filter");
        lang.add(G + "section.distribution", "Distribution");
        lang.add(G + "section.channel", "Channel");
        lang.add(G + "section.priority", "Priority");
        lang.add(G + "section.detector", "Detects");
        lang.add(G + "section.split", "Split mode");
        lang.add(G + "cycle.hint", "Click: next option, right-click: previous");
        lang.add(G + "filter.mode", "Filter mode");
        lang.add(G + "filter.components", "Match components (NBT)");
        lang.add(G + "filter.tags", "Match by shared tag");
        lang.add(G + "filter.mod", "Match by mod");
        lang.add(G + "option.on", "On");
        lang.add(G + "option.off", "Off");
        lang.add(G + "priority.hint", "Click: ±1, Shift: ±10, right-click: reset, or scroll");
        lang.add(G + "upgrade_slot.hint", "Raises speed, amount per operation, range and filter slots");
        // Filter slots.
        lang.add(G + "filter_slot", "Filter entry %s / %s");
        lang.add(G + "filter_slot.hint", "Click with an item (or drag one from JEI) to set it, click empty-handed to clear");
        // The %s is the slot count. The tooltip key below uses the same count.
        lang.add(G + "info.filter_slots", "Filter slots: %s (attachment upgrades add more)");
        lang.add("tooltip.shr00mspipes.upgrade.filter_slots", "Filter slots: %s");
        lang.add("jei.shr00mspipes.upgrade_row_filter", ", %s filter slots");

        // Information tab descriptions of each attachment.
        lang.add(G + "info.extractor", "Pulls resources out of the container it faces and sends them into the pipe network. The filter decides what is taken.");
        lang.add(G + "info.retriever", "Requests matching resources from the other containers on the network and delivers them into the container it faces.");
        lang.add(G + "info.filter", "Only lets matching resources through this side: into the container behind it, or across a pipe junction.");
        // "Settings tab" names the tab labelled by tab.settings above. Keep the two wordings
        // matching.
        lang.add(G + "info.distributor", "Turns this pipe into a junction: splits everything that flows through it between its connected directions, by weight, in turn or at random (Settings tab). It needs no filter or upgrade.");
        lang.add(G + "info.gate", "Closes this side of the pipe while its redstone mode is not satisfied, splitting the network at that point.");
        lang.add(G + "info.vacuum", "Pulls dropped items or fluid sources in range into the pipe. On universal pipes it collects items, fluids and gas at once.");
        lang.add(G + "info.vacuum_gas", "On gas pipes it pulls chemicals out of Mekanism blocks in range.");
        lang.add(G + "info.detector", "Makes the pipe emit redstone while matching resources flow through it in any direction; comparators read the throughput.");
    }
}
