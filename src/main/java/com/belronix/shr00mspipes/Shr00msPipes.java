/*
 * Wires the mod together when the loader builds it. The constructor attaches each deferred
 * register to the mod bus, registers the server and client config specs, and adds the capability,
 * network and data-gather listeners. It registers the network tick handlers on the game bus and
 * runs client setup only on the client dist. id builds resource locations in the mod's namespace.
 */
package com.belronix.shr00mspipes;

import com.belronix.shr00mspipes.client.ClientSetup;
import com.belronix.shr00mspipes.config.ClientConfig;
import com.belronix.shr00mspipes.config.ServerConfig;
import com.belronix.shr00mspipes.datagen.ModDataGen;
import com.belronix.shr00mspipes.grid.NetworkManager;
import com.belronix.shr00mspipes.init.ModBlockEntities;
import com.belronix.shr00mspipes.init.ModBlocks;
import com.belronix.shr00mspipes.init.ModCapabilities;
import com.belronix.shr00mspipes.init.ModCreativeTabs;
import com.belronix.shr00mspipes.init.ModItems;
import com.belronix.shr00mspipes.init.ModMenus;
import com.belronix.shr00mspipes.init.ModParticles;
import com.belronix.shr00mspipes.network.ModNetwork;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's entry point: wires the registers, configs and listeners that nothing else starts. */
@Mod("shr00mspipes")
public final class Shr00msPipes {
    /**
     * One shared logger for the whole mod under the mod id.
     */
    public static final Logger LOG = LoggerFactory.getLogger("shr00mspipes");

    public Shr00msPipes(IEventBus modBus, ModContainer container) {
        // Each register must be attached to the mod bus here, during construction, so that its
        // entries are added when the bus fires the registry events.
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModParticles.PARTICLES.register(modBus);
        ModCreativeTabs.TABS.register(modBus);

        // Default file names: shr00mspipes-server.toml and shr00mspipes-client.toml.
        container.registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);

        // Method references subscribe each handler to the event type its parameter declares.
        modBus.addListener(ModCapabilities::register);
        modBus.addListener(ModNetwork::register);
        modBus.addListener(ModDataGen::gatherData);

        // Networks only ever tick through these level events.
        NeoForge.EVENT_BUS.register(NetworkManager.Events.class);

        // The dist check keeps client-only setup, and the classes it touches, from loading on a
        // dedicated server.
        if (FMLEnvironment.dist.isClient()) {
            ClientSetup.init(modBus, container);
        }
    }

    /**
     * For example, id("extractor") gives shr00mspipes:extractor.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("shr00mspipes", path);
    }
}
