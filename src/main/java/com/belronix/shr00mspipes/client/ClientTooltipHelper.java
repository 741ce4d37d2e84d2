package com.belronix.shr00mspipes.client;

import net.minecraft.client.gui.screens.Screen;

/**
 * Keeps the client-only {@link Screen} reference in a class of its own, so callers only load it
 * on the client.
 */
public final class ClientTooltipHelper {

	private ClientTooltipHelper() {
	}

	/**
	 * Call only on the client; Screen does not exist on a dedicated server.
	 */
	public static boolean shiftDown() {
		return Screen.hasShiftDown();
	}
}
