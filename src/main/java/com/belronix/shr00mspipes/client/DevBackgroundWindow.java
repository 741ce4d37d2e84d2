package com.belronix.shr00mspipes.client;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.lwjgl.glfw.GLFW;

/** Dev-only: moves the game window to a fixed position once, stops the game pausing when the
 *  window loses focus, and never keeps the mouse grabbed, so the client can run in the background.
 *
 *  <p>The position is {@code shr00mspipes.devbackground=x,y} or the {@code BELRONIX_DEV_BACKGROUND}
 *  environment variable. Never active in production. */
public final class DevBackgroundWindow {

	public static final String PROPERTY = "shr00mspipes.devbackground";
	public static final String ENV = "BELRONIX_DEV_BACKGROUND";

	private static boolean placed;

	private DevBackgroundWindow() {
	}

	public static boolean enabled() {
		// Requires both a dev environment and a non-blank position; either missing keeps the class
		// off the event bus.
		return !FMLEnvironment.production && value() != null;
	}

	@SubscribeEvent
	public static void onClientTick(final ClientTickEvent.Pre event) {
		final Minecraft mc = Minecraft.getInstance();
		// The flag makes the move and the focus setting happen once, on the first tick after the
		// client starts.
		if (!placed) {
			placed = true;
			// Losing focus must never pause the game.
			mc.options.pauseOnLostFocus = false;
			final int[] pos = position();
			GLFW.glfwSetWindowPos(mc.getWindow().getWindow(), pos[0], pos[1]);
		}
		// Never hold on to the cursor.
		if (mc.mouseHandler.isMouseGrabbed()) {
			mc.mouseHandler.releaseMouse();
		}
	}

	private static String value() {
		var value = System.getProperty(PROPERTY);
		// A blank property falls back to the environment variable; a blank variable as well yields
		// null, which disables this.
		if (value == null || value.isBlank()) {
			value = System.getenv(ENV);
		}
		return value == null || value.isBlank() ? null : value;
	}

	/** The window position parsed from the configured {@code x,y} value. */
	private static int[] position() {
		// Never null here, since the tick handler is only registered when enabled() holds.
		final var value = value();
		try {
			final var parts = value.split(",");
			// " 100 , 50" gives {100, 50}; a missing second part throws and is caught below, and
			// parts after the second are ignored.
			return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
		} catch (RuntimeException ignored) {
			// Not a valid x,y pair: fall back to a fixed position.
			return new int[]{-2480, 80};
		}
	}
}
