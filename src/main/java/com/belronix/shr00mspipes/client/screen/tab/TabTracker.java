/*
 * Keeps, for each side, the id of the tab that side last had open, as static state shared by all
 * SideTabs.
 */
package com.belronix.shr00mspipes.client.screen.tab;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Remembers which tab was last open, per side.
 */
public final class TabTracker {

    private static final Map<SideTab.Side, String> OPEN = new EnumMap<>(SideTab.Side.class);

    private TabTracker() {
    }

    @Nullable
    public static String getOpen(SideTab.Side side) {
        return OPEN.get(side);
    }

    public static void setOpen(SideTab.Side side, @Nullable String id) {
        // A null id clears the side's entry.
        if (id == null) {
            OPEN.remove(side);
        } else {
            OPEN.put(side, id);
        }
    }
}
