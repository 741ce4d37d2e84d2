package com.belronix.shr00mspipes.util;

import net.neoforged.fml.ModList;

/**
 * Checks for optional mods, cached after the first query.
 */
public final class ModCompat {
	private ModCompat() {}

	public static final String MEKANISM = "mekanism";

	private static Boolean mekanism;

	public static boolean mekanismLoaded() {
		// The answer is cached on the first call, including a false one given while ModList is
		// still null, and that false is never checked again.
		if (mekanism == null) {
			ModList list = ModList.get();
			mekanism = list != null && list.isLoaded(MEKANISM);
		}
		return mekanism;
	}
}
