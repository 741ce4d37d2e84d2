package com.belronix.shr00mspipes.client;

import com.belronix.shr00mspipes.Shr00msPipes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Dev-only screenshot script. Set -Dshr00mspipes.devshots to a semicolon-separated list of commands;
 * they run one after another, the frame is captured a settle delay after each, and the client quits
 * after the last. Commands starting with {@code @} are directives ({@code @prefix}, {@code @settle},
 * {@code @use}, {@code @close}, {@code @size}, {@code @hud}, {@code @tab}, {@code @mouse},
 * {@code @press}, {@code @drag}, {@code @release}, {@code @inv}, {@code @hoverslot}, {@code @jei},
 * {@code @gui}); anything else is run as a command.
 */
public final class DevShots {

	private static final String PROPERTY = "shr00mspipes.devshots";

	/**
	 * 80 ticks is four seconds at 20 ticks per second.
	 */
	private static final int SETTLE_TICKS = 80;

	private static String[] commands;
	/**
	 * -1 means the first command has not run yet.
	 */
	private static int index = -1;
	private static int ticks;
	private static int debugTicks;
	private static String lastScreen = "";

	private DevShots() {
	}

	public static boolean enabled() {
		final var value = System.getProperty(PROPERTY);
		return value != null && !value.isBlank();
	}

	@SubscribeEvent
	public static void onClientTick(final ClientTickEvent.Post event) {
		final Minecraft mc = Minecraft.getInstance();
		// Diagnostics for when a run stalls out, so the cause lives in the log instead of a guess.
		if (++debugTicks % 200 == 0) {
			Shr00msPipes.LOG.info("[devshots] state: player={} screen={} overlay={}", mc.player != null,
					mc.screen == null ? null : mc.screen.getClass().getSimpleName(), mc.getOverlay() != null);
		}
		final var screenName = mc.screen == null ? "none" : mc.screen.getClass().getSimpleName();
		if (!screenName.equals(lastScreen)) {
			Shr00msPipes.LOG.info("[devshots] screen: {}", screenName);
			lastScreen = screenName;
		}
		// Close the pause menu so the game keeps running.
		if (mc.player != null && mc.screen instanceof net.minecraft.client.gui.screens.PauseScreen) {
			mc.setScreen(null);
		}
		// Nothing to do until a world is loaded.
		if (mc.player == null || mc.level == null) {
			return;
		}
		if (commands == null) {
			// split drops trailing empty entries, but an empty entry between two semicolons stays
			// and takes a slot and a screenshot.
			commands = System.getProperty(PROPERTY).split(";");
			// Give the chunks and the server a beat to exist before the first command lands.
			ticks = -100;
		}
		// From -100 the first command runs when ticks reaches 0, 100 ticks after the world loads.
		ticks++;
		// Wait out the initial delay before the first command.
		if (index < 0) {
			if (ticks >= 0) {
				next(mc);
			}
			return;
		}
		// A shot lands when ticks equals settle, and the next command at settle + 11. With 80,
		// that is tick 80 and tick 91. A settle below 1 never matches, so no shot is taken.
		if (ticks == settle) {
			// The name uses the current command's index, so the fourth entry gives
			// "devshot_3.png".
			final var name = prefix + "_" + index + ".png";
			Screenshot.grab(mc.gameDirectory, name, mc.getMainRenderTarget(), msg ->
					Shr00msPipes.LOG.info("[devshots] {}", msg.getString()));
		} else if (ticks > settle + 10) {
			next(mc);
		}
	}

	/** Moves the virtual cursor by writing the mouse handler's position fields, in raw window
	 *  coordinates. */
	private static void setMouse(final Minecraft mc, final double x, final double y) {
		try {
			// Looks the fields up by name; if they cannot be found or set, a warning is logged and
			// the cursor stays put.
			for (var name : new String[]{"xpos", "ypos"}) {
				var field = net.minecraft.client.MouseHandler.class.getDeclaredField(name);
				field.setAccessible(true);
				field.setDouble(mc.mouseHandler, "xpos".equals(name) ? x : y);
			}
		} catch (ReflectiveOperationException e) {
			Shr00msPipes.LOG.warn("[devshots] cannot move the mouse", e);
		}
	}

	private static String prefix = "devshot";

	private static void next(final Minecraft mc) {
		// Advanced before the bounds check, so the tick after the last shot stops the client.
		index++;
		ticks = 0;
		if (index >= commands.length) {
			Shr00msPipes.LOG.info("[devshots] done, quitting");
			mc.stop();
			return;
		}
		var command = commands[index].trim();
		// A leading slash is stripped, so "/time set day" and "time set day" run the same.
		if (command.startsWith("/")) {
			command = command.substring(1);
		}
		// An empty entry runs nothing but still gets its own screenshot.
		if (command.isEmpty() || mc.player == null) {
			return;
		}
		Shr00msPipes.LOG.info("[devshots] running '{}'", command);
		var server = mc.getSingleplayerServer();
		// Without an integrated server, plain commands are sent through the client connection.
		if (command.startsWith("@prefix ")) {
			// 8 is the length of both "@prefix " and "@settle ".
			prefix = command.substring(8).trim();
		} else if (command.startsWith("@settle ")) {
			settle = Integer.parseInt(command.substring(8).trim());
		} else if (command.startsWith("@use ")) {
			var parts = command.split(" ");
			// The form is "@use x y z face [dx dy dz]".
			var pos = new net.minecraft.core.BlockPos(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
			var face = net.minecraft.core.Direction.byName(parts[4]);
			// Aim at the centre of the clicked face.
			var hit = net.minecraft.world.phys.Vec3.atCenterOf(pos)
					.add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
			// Optional x y z offset in pixels (sixteenths of a block).
			if (parts.length >= 8) {
				// Offsets are in sixteenths, so 8 moves the hit point half a block.
				hit = hit.add(Double.parseDouble(parts[5]) / 16.0, Double.parseDouble(parts[6]) / 16.0, Double.parseDouble(parts[7]) / 16.0);
			}
			if (mc.gameMode != null) {
				var result = mc.gameMode.useItemOn(mc.player, net.minecraft.world.InteractionHand.MAIN_HAND,
						new net.minecraft.world.phys.BlockHitResult(hit, face, pos, false));
				Shr00msPipes.LOG.info("[devshots] use on {} {}: {}", pos, face, result);
			}
		} else if (command.equals("@close")) {
			mc.setScreen(null);
		} else if (command.startsWith("@size ")) {
			// Resizes the real window, so every screen lays out at that size.
			var parts = command.split(" ");
			mc.getWindow().setWindowed(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
		} else if (command.startsWith("@hud ")) {
			// "@hud off" hides the HUD; any other argument shows it.
			mc.options.hideGui = command.endsWith("off");
		} else if (command.startsWith("@tab ")) {
			if (mc.screen instanceof com.belronix.shr00mspipes.client.screen.AttachmentScreen screen) {
				var id = command.substring(5).trim();
				// "none" is passed as null.
				screen.devOpenTab("none".equals(id) ? null : id);
			}
		} else if (command.startsWith("@mouse ")) {
			var parts = command.split(" ");
			// GUI-scaled coordinates, scaled up to raw window coordinates.
			var window = mc.getWindow();
			// With a 1920-pixel-wide window at GUI scale 2, the scaled width is 960, so x = 100
			// becomes raw 200.
			setMouse(mc, Double.parseDouble(parts[1]) * window.getScreenWidth() / window.getGuiScaledWidth(),
					Double.parseDouble(parts[2]) * window.getScreenHeight() / window.getGuiScaledHeight());
		} else if (command.startsWith("@press ") || command.startsWith("@drag ") || command.startsWith("@release ")) {
			// GUI-scaled coordinates: move the cursor there, then hand the event to the open screen.
			var parts = command.split(" ");
			double x = Double.parseDouble(parts[1]);
			double y = Double.parseDouble(parts[2]);
			var window = mc.getWindow();
			double rawX = x * window.getScreenWidth() / window.getGuiScaledWidth();
			double rawY = y * window.getScreenHeight() / window.getGuiScaledHeight();
			setMouse(mc, rawX, rawY);
			if (mc.screen != null) {
				// Always the left button, and a drag reports zero movement.
				boolean handled = switch (parts[0]) {
					case "@press" -> mc.screen.mouseClicked(x, y, 0);
					case "@drag" -> mc.screen.mouseDragged(x, y, 0, 0, 0);
					default -> mc.screen.mouseReleased(x, y, 0);
				};
				Shr00msPipes.LOG.info("[devshots] {} at {},{} handled={}", parts[0], x, y, handled);
			}
		} else if (command.equals("@inv")) {
			mc.setScreen(new net.minecraft.client.gui.screens.inventory.InventoryScreen(mc.player));
		} else if (command.startsWith("@hoverslot ")) {
			if (mc.screen instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?> screen) {
				// 11 is the length of "@hoverslot ".
				var slot = screen.getMenu().getSlot(Integer.parseInt(command.substring(11).trim()));
				// Slot positions are the top-left of a 16-pixel slot, so +8 puts the cursor on its
				// centre.
				double x = screen.getGuiLeft() + slot.x + 8;
				double y = screen.getGuiTop() + slot.y + 8;
				var window = mc.getWindow();
				setMouse(mc, x * window.getScreenWidth() / window.getGuiScaledWidth(),
						y * window.getScreenHeight() / window.getGuiScaledHeight());
			}
		} else if (command.startsWith("@jei ")) {
			// Opens JEI's page for the named item.
			var item = net.minecraft.core.registries.BuiltInRegistries.ITEM
					.get(net.minecraft.resources.ResourceLocation.parse(command.substring(5).trim()));
			// The JEI plugin class is touched only when JEI is loaded.
			if (net.neoforged.fml.ModList.get().isLoaded("jei")) {
				Shr00msPipes.LOG.info("[devshots] jei page: {}", com.belronix.shr00mspipes.compat.jei.PipesJeiPlugin.devShow(new net.minecraft.world.item.ItemStack(item)));
			}
		} else if (command.startsWith("@gui ") && server != null) {
			// Opens an attachment's menu on the server, so the real container and its slots are what
			// gets captured.
			var parts = command.split(" ");
			var pos = new net.minecraft.core.BlockPos(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
			// "centre" stands in for a face and is passed on as a null face.
			boolean centre = parts[4].equals("centre");
			var face = centre ? null : net.minecraft.core.Direction.byName(parts[4]);
			// Runs on the server thread, where the block entity and the player's container live.
			server.execute(() -> {
				// Takes the first listed player, the local one in a singleplayer world.
				var player = server.getPlayerList().getPlayers().getFirst();
				var be = player.level().getBlockEntity(pos);
				if (be instanceof com.belronix.shr00mspipes.block.PipeBlockEntity pipe && (face != null || centre)) {
					com.belronix.shr00mspipes.menu.AttachmentMenu.open(player, pipe, face);
					boolean valid = player.containerMenu.stillValid(player);
					boolean near = player.canInteractWithBlock(pos, 4.0);
					boolean same = player.level().getBlockEntity(pos) == pipe;
					Shr00msPipes.LOG.info("[devshots] gui: server menu {} valid={} near={} same={} pos={}",
							player.containerMenu.getClass().getSimpleName(), valid, near, same, player.position());
				}
			});
		} else if (server != null) {
			// The lambda needs an effectively final copy, since command is reassigned above.
			var finalCommand = command;
			server.execute(() -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), finalCommand));
		} else {
			mc.player.connection.sendCommand(command);
		}
	}

	/** Ticks to wait after a command before the screenshot is taken. */
	private static int settle = SETTLE_TICKS;
}
