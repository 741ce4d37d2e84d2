// Stand-in runtime of Jade 15 inside the host: finds @WailaPlugin classes in the scan data, records their providers, builds tooltips as Jade does.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforgespi.language.ModFileScanData;
import org.jetbrains.annotations.Nullable;
import org.objectweb.asm.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

public final class JadeHost {
    private static final Logger LOG = LoggerFactory.getLogger(JadeHost.class);
    private static final Type PLUGIN_ANNOTATION = Type.getType(WailaPlugin.class);
    @Nullable
    private static JadeHost current;

    private final List<IWailaPlugin> plugins = new ArrayList<>();
    private final Map<Class<? extends BlockEntity>, List<IServerDataProvider<BlockAccessor>>> dataProviders = new LinkedHashMap<>();
    private final Map<Class<? extends Block>, List<IComponentProvider<BlockAccessor>>> components = new LinkedHashMap<>();
    private final HostPluginConfig config = new HostPluginConfig();
    private final List<RuntimeException> failures = new ArrayList<>();

    private JadeHost() {
    }

    // Called by the host's loader after the client events; null when "jade" is absent.
    @Nullable
    public static JadeHost load() {
        ModList mods = ModList.get();
        if (mods == null) {
            throw new IllegalStateException("Jade starts after the mod loader has built the mod list");
        }
        if (!mods.isLoaded("jade")) {
            return null;
        }
        if (current != null) {
            throw new IllegalStateException("Jade was already started in this JVM");
        }
        JadeHost host = new JadeHost();
        current = host;
        host.start(mods);
        return host;
    }

    @Nullable
    public static JadeHost get() {
        return current;
    }

    private void start(ModList mods) {
        for (ModFileScanData data : mods.getAllScanData()) {
            for (ModFileScanData.AnnotationData annotation : data.getAnnotations()) {
                if (!PLUGIN_ANNOTATION.equals(annotation.annotationType())) {
                    continue;
                }
                // A plugin naming a mod runs only when that mod is present.
                Object required = annotation.annotationData().get("value");
                if (required instanceof String modId && !modId.isEmpty() && !mods.isLoaded(modId)) {
                    continue;
                }
                construct(annotation.clazz().getClassName());
            }
        }
        IWailaCommonRegistration common = (provider, blockEntityClass) ->
                dataProviders.computeIfAbsent(blockEntityClass, c -> new ArrayList<>()).add(provider);
        for (IWailaPlugin plugin : plugins) {
            guard(plugin, "register", () -> plugin.register(common));
        }
        if (FMLEnvironment.dist == Dist.CLIENT) {
            IWailaClientRegistration client = (provider, blockClass) -> {
                components.computeIfAbsent(blockClass, c -> new ArrayList<>()).add(provider);
                // Every client component is switched on by default in this stub, whereas Jade
                // takes the default from the provider, which can declare itself off by default or
                // required.
                config.addDefault(provider.getUid(), true);
            };
            for (IWailaPlugin plugin : plugins) {
                guard(plugin, "registerClient", () -> plugin.registerClient(client));
            }
        }
        LOG.info("Jade started with plugins {}", plugins.stream().map(p -> p.getClass().getName()).toList());
    }

    private void construct(String className) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Class<?> type = Class.forName(className, true, loader != null ? loader : JadeHost.class.getClassLoader());
            plugins.add((IWailaPlugin) type.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | RuntimeException e) {
            fail("Cannot construct Jade plugin " + className, e);
        }
    }

    // As Jade does, a plugin or provider that throws is logged and the rest still run; the host keeps the failure.
    private void guard(Object source, String step, Runnable call) {
        try {
            call.run();
        } catch (RuntimeException e) {
            fail("Jade: " + source + " failed in " + step, e);
        }
    }

    private void fail(String message, Exception cause) {
        LOG.error(message, cause);
        failures.add(new IllegalStateException(message, cause));
    }

    // The client's local player looks at the block of the hit: null when it is air (no tooltip).
    @Nullable
    public HostTooltip lookAt(BlockHitResult hit) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        ClientLevel level = minecraft.level;
        if (player == null || level == null) {
            throw new IllegalStateException("Jade's tooltip needs the client's level and local player");
        }
        return lookAt(player.serverPlayer(), level, player, hit);
    }

    // The server side collects the data providers' tag for the block there; the client side builds the tooltip from it.
    @Nullable
    public HostTooltip lookAt(ServerPlayer serverPlayer, Level clientLevel, net.minecraft.world.entity.player.Player clientPlayer,
                              BlockHitResult hit) {
        if (clientLevel.getBlockState(hit.getBlockPos()).isAir()) {
            return null;
        }
        CompoundTag received = serverData(serverPlayer, hit).copy();
        HostBlockAccessor accessor = new HostBlockAccessor(clientLevel, clientPlayer, hit, received);
        HostTooltip tooltip = new HostTooltip();
        for (IComponentProvider<BlockAccessor> provider : matching(components, accessor.getBlock())) {
            if (config.get(provider.getUid())) {
                guard(provider.getUid(), "appendTooltip", () -> provider.appendTooltip(tooltip, accessor, config));
            }
        }
        return tooltip;
    }

    // What the server sends for the block the player looks at; empty when no provider matches its block entity.
    public CompoundTag serverData(ServerPlayer player, BlockHitResult hit) {
        CompoundTag data = new CompoundTag();
        HostBlockAccessor accessor = new HostBlockAccessor(player.serverLevel(), player, hit, data);
        BlockEntity blockEntity = accessor.getBlockEntity();
        if (blockEntity != null) {
            for (IServerDataProvider<BlockAccessor> provider : matching(dataProviders, blockEntity)) {
                guard(provider.getUid(), "appendServerData", () -> provider.appendServerData(data, accessor));
            }
        }
        return data;
    }

    /**
     * Providers come out grouped by class in registration order, whereas Jade sorts them by each
     * provider's priority.
     */
    private static <P> List<P> matching(Map<? extends Class<?>, List<P>> byClass, Object target) {
        List<P> found = new ArrayList<>();
        byClass.forEach((type, providers) -> {
            if (type.isInstance(target)) {
                found.addAll(providers);
            }
        });
        return found;
    }
}
