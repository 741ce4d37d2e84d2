/*
 * Wires up the client side during mod loading, with init as the entry point. It registers a config
 * screen factory, then adds mod-bus listeners for geometry loaders, block colours, the pipe
 * block-entity renderer and menu screens, plus a level-render listener on the game bus. Two
 * development helpers go onto the game bus only when their own enabled checks pass. The private
 * register methods run later, when the bus posts each event.
 */
package com.belronix.shr00mspipes.client;

import com.belronix.shr00mspipes.Shr00msPipes;
import com.belronix.shr00mspipes.attachment.PipeAttachments;
import com.belronix.shr00mspipes.client.model.PipeGeometry;
import com.belronix.shr00mspipes.client.render.PipeBlockEntityRenderer;
import com.belronix.shr00mspipes.client.screen.AttachmentScreens;
import com.belronix.shr00mspipes.client.screen.DetectorScreen;
import com.belronix.shr00mspipes.client.screen.DistributorScreen;
import com.belronix.shr00mspipes.client.screen.GateScreen;
import com.belronix.shr00mspipes.client.screen.OneWayGuardScreen;
import com.belronix.shr00mspipes.client.screen.VacuumScreen;
import com.belronix.shr00mspipes.client.vfx.AttachmentVfx;
import com.belronix.shr00mspipes.init.ModBlockEntities;
import com.belronix.shr00mspipes.init.ModBlocks;
import com.belronix.shr00mspipes.init.ModMenus;

import net.minecraft.world.item.DyeColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

/** Client-only registration. */
public final class ClientSetup {

	private ClientSetup() {
	}

	public static void init(final IEventBus modBus, final ModContainer container) {
		container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
		modBus.addListener(ClientSetup::registerGeometry);
		modBus.addListener(ClientSetup::registerColours);
		modBus.addListener(ClientSetup::registerRenderers);
		modBus.addListener(ClientSetup::registerScreens);
		modBus.addListener(AttachmentVfx::registerProviders);
		// Level rendering is a game event, not a loading-lifecycle one, so this listener goes on
		// NeoForge's game bus instead of modBus.
		NeoForge.EVENT_BUS.addListener(AttachmentVfx::renderLevel);
		if (DevShots.enabled()) {
			// Registering the class itself subscribes its static @SubscribeEvent methods, so the
			// dev helpers need no instance.
			NeoForge.EVENT_BUS.register(DevShots.class);
		}
		if (DevBackgroundWindow.enabled()) {
			NeoForge.EVENT_BUS.register(DevBackgroundWindow.class);
		}
	}

	private static void registerGeometry(final ModelEvent.RegisterGeometryLoaders event) {
		// Models that name this loader id get their geometry from PipeGeometry's loader.
		event.register(Shr00msPipes.id("pipe"), PipeGeometry.Loader.INSTANCE);
	}

	private static void registerColours(final RegisterColorHandlersEvent.Block event) {
		// Tint index 1..16 maps to a DyeColor; any other index stays white.
		event.register(
				(state, level, pos, tintIndex) -> tintIndex >= 1 && tintIndex <= 16
						? DyeColor.byId(tintIndex - 1).getTextureDiffuseColor()
						: 0xFFFFFFFF,
				ModBlocks.allPipeBlocks());
	}

	private static void registerRenderers(final EntityRenderersEvent.RegisterRenderers event) {
		// Only the pipe block-entity type gets this renderer; its constructor is passed as the
		// provider.
		event.registerBlockEntityRenderer(ModBlockEntities.PIPE.get(), PipeBlockEntityRenderer::new);
	}

	private static void registerScreens(final RegisterMenuScreensEvent event) {
		// The shell for every attachment GUI, then the screen for each attachment kind.
		event.register(ModMenus.ATTACHMENT.get(), AttachmentScreens::create);
		// A new attachment kind needs its own line here, keyed by its attachment id, or its GUI
		// has no screen.
		AttachmentScreens.register(PipeAttachments.DISTRIBUTOR.id(), DistributorScreen::new);
		AttachmentScreens.register(PipeAttachments.VACUUM.id(), VacuumScreen::new);
		AttachmentScreens.register(PipeAttachments.GATE.id(), GateScreen::new);
		AttachmentScreens.register(PipeAttachments.DETECTOR.id(), DetectorScreen::new);
		AttachmentScreens.register(PipeAttachments.ONE_WAY_GUARD.id(), OneWayGuardScreen::new);
	}
}
