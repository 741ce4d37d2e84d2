// Stand-in for FML 4's net.neoforged.fml.ModLoader, reduced to the host's loader: finds, constructs and sets up the mods once per JVM.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.annotation.ElementType;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.fluids.capability.wrappers.FluidBucketWrapper;
import net.neoforged.neoforge.items.wrapper.InvWrapper;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforgespi.language.ModFileScanData;
import org.jetbrains.annotations.Nullable;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModLoader {
    private static final Logger LOG = LoggerFactory.getLogger(ModLoader.class);
    private static final String MOD_DESCRIPTOR = "Lnet/neoforged/fml/common/Mod;";
    private static final byte[] MOD_NAME_BYTES = "net/neoforged/fml/common/Mod".getBytes(StandardCharsets.US_ASCII);
    // The registries the game fills through RegisterEvent, in the game's order.
    private static final List<ResourceKey<? extends Registry<?>>> REGISTRY_ORDER = List.of(
            Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU,
            Registries.PARTICLE_TYPE, Registries.CREATIVE_MODE_TAB);
    // Vanilla content registers itself in these classes' static initializers, before any mod.
    private static final List<String> VANILLA_BOOTSTRAP = List.of(
            "net.minecraft.world.level.block.Blocks", "net.minecraft.world.level.material.Fluids",
            "net.minecraft.world.item.Items", "net.minecraft.world.level.block.entity.BlockEntityType",
            "net.minecraft.world.inventory.MenuType", "net.minecraft.core.particles.ParticleTypes");

    private static boolean started;
    @Nullable
    private static ModLoader current;

    private final Dist dist;
    private final Path gameDir;
    private final IEventBus modBus;
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    private ModLoader(Dist dist, Path gameDir, IEventBus modBus) {
        this.dist = dist;
        this.gameDir = gameDir;
        this.modBus = modBus;
    }

    // Starts the host's mod loading; presentMods names the other mods (e.g. "mekanism", "jei", "jade") the run has.
    public static synchronized ModLoader load(Dist dist, String... presentMods) {
        if (started) {
            throw new IllegalStateException("Mods were already loaded in this JVM; the host loads once per process");
        }
        started = true;
        FMLEnvironment.dist = dist;
        FMLEnvironment.production = false;
        // There is one mod bus for the whole run, shared by every mod.
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModLoader loader = new ModLoader(dist, createGameDir(), modBus);
        current = loader;
        loader.run(presentMods);
        return loader;
    }

    public static ModLoader get() {
        if (current == null) {
            throw new IllegalStateException("ModLoader.load has not run in this JVM");
        }
        return current;
    }

    public IEventBus modBus() {
        return modBus;
    }

    public Path gameDir() {
        return gameDir;
    }

    public ModContainer container(String modId) {
        ModContainer container = containers.get(modId);
        if (container == null) {
            throw new IllegalArgumentException("No @Mod class with id " + modId + " was loaded");
        }
        return container;
    }

    private static Path createGameDir() {
        try {
            String configured = System.getProperty("shr00mspipes.gameDir");
            Path dir = configured != null && !configured.isBlank()
                    ? Path.of(configured) : Files.createTempDirectory("shr00mspipes-game");
            Files.createDirectories(dir.resolve("config"));
            return dir;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create the game directory", e);
        }
    }

    private void run(String... presentMods) {
        // The game bus exists before any mod class runs.
        LOG.debug("Game bus ready: {}", NeoForge.EVENT_BUS);
        // Mods are found by a @Mod annotation in the classes of any classpath root, and no
        // neoforge.mods.toml is read; the game discovers mod files through that metadata.
        List<ScannedMod> scanned = scanClasspath();
        Set<String> ids = new LinkedHashSet<>(List.of("minecraft", "neoforge"));
        Collections.addAll(ids, presentMods);
        List<ModFileScanData> scanData = new ArrayList<>();
        for (ScannedMod mod : scanned) {
            ids.add(mod.modId());
            if (!scanData.contains(mod.scanData())) {
                scanData.add(mod.scanData());
            }
        }
        ModList.set(new ModList(ids, scanData));
        bootstrapVanilla();

        for (ScannedMod mod : scanned) {
            if (containers.containsKey(mod.modId())) {
                throw new IllegalStateException("Two @Mod classes use the id " + mod.modId());
            }
            // Every container gets the same modBus, whereas the game's FML gives each mod its own
            // event bus, so here a mod's listeners also receive the mod-bus events posted for
            // other mods.
            ModContainer container = new ModContainer(mod.modId(), modBus);
            containers.put(mod.modId(), container);
            construct(mod.className(), container);
        }

        for (ResourceKey<? extends Registry<?>> key : REGISTRY_ORDER) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(key.location());
            if (registry == null) {
                throw new IllegalStateException("The host has no registry " + key.location());
            }
            modBus.post(new RegisterEvent(key, registry));
        }
        TagLoader.bindAll();

        for (ModContainer container : containers.values()) {
            for (ModConfig config : container.getConfigs()) {
                if (onThisDist(config)) {
                    loadConfig(config);
                    modBus.post(new ModConfigEvent.Loading(config));
                }
            }
        }

        RegisterCapabilitiesEvent capabilities = new RegisterCapabilitiesEvent();
        // The host's own providers come first, as vanilla's are registered before the mods' listeners run.
        capabilities.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.CHEST, (chest, side) -> new InvWrapper(chest));
        capabilities.registerItem(Capabilities.FluidHandler.ITEM, (stack, context) -> new FluidBucketWrapper(stack),
                Items.BUCKET, Items.WATER_BUCKET, Items.LAVA_BUCKET);
        modBus.post(capabilities);
        // No FMLCommonSetupEvent or FMLClientSetupEvent is posted, although the game posts both
        // after registration.
        modBus.post(new RegisterPayloadHandlersEvent());
        if (dist == Dist.CLIENT) {
            loadClient();
        }
        // The sibling mods start last and find their plug-ins themselves; each does nothing unless named present.
        mezz.jei.library.JeiHost.load();
        snownee.jade.impl.JadeHost.load();
        LOG.info("Loaded mods {} on {}", containers.keySet(), dist);
    }

    // Host-only: as the game's config watcher after the files changed on disk, every loaded config is read again.
    public void reloadConfigs() {
        for (ModContainer container : containers.values()) {
            for (ModConfig config : container.getConfigs()) {
                if (onThisDist(config)) {
                    // Unlike the game's config watcher, which posts ModConfigEvent.Reloading for a
                    // changed config, no event is posted here.
                    loadConfig(config);
                }
            }
        }
    }

    // As in the game, client configs exist only on the client.
    private boolean onThisDist(ModConfig config) {
        // Every type other than CLIENT is loaded here at startup from the config folder; the game
        // reads SERVER configs per world when a server starts.
        return config.getType() != ModConfig.Type.CLIENT || dist == Dist.CLIENT;
    }

    // The client's registration events, posted on the mod bus as the client posts them while it starts: tints,
    // particle providers, geometry loaders, block entity renderers, menu screens. Each fills the client's own table.
    private void loadClient() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.gameDirectory = gameDir.toFile();
        modBus.post(new RegisterColorHandlersEvent.Block(minecraft.getBlockColors()));
        modBus.post(new RegisterParticleProvidersEvent(minecraft.particleEngine));
        modBus.post(new ModelEvent.RegisterGeometryLoaders(minecraft.getModelManager().geometryLoaders()));
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        minecraft.getBlockEntityRenderDispatcher().reload();
        modBus.post(new RegisterMenuScreensEvent());
    }

    private static void bootstrapVanilla() {
        ClassLoader loader = ModLoader.class.getClassLoader();
        for (String name : VANILLA_BOOTSTRAP) {
            try {
                Class.forName(name, true, loader);
            } catch (ClassNotFoundException e) {
                LOG.debug("No vanilla class {} in the stand-in host", name);
            }
        }
    }

    // Calls the constructor whose parameters are all among (IEventBus, ModContainer, Dist), the widest one.
    private Object construct(String className, ModContainer container) {
        Class<?> type;
        try {
            type = Class.forName(className, true, classLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Cannot load @Mod class " + className, e);
        }
        Constructor<?> chosen = null;
        // Non-public constructors also count, and when several are usable the one with the most
        // parameters wins; the game's FML wants exactly one public constructor and also accepts
        // FMLModContainer as a parameter.
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            Set<Class<?>> seen = new LinkedHashSet<>();
            boolean usable = true;
            for (Class<?> parameter : constructor.getParameterTypes()) {
                boolean known = parameter == IEventBus.class || parameter == ModContainer.class || parameter == Dist.class;
                if (!known || !seen.add(parameter)) {
                    usable = false;
                }
            }
            if (usable && (chosen == null || constructor.getParameterCount() > chosen.getParameterCount())) {
                chosen = constructor;
            }
        }
        if (chosen == null) {
            throw new IllegalStateException("@Mod class " + className + " has no constructor taking (IEventBus, ModContainer, Dist) arguments");
        }
        Object[] args = new Object[chosen.getParameterCount()];
        Class<?>[] parameters = chosen.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            args[i] = parameters[i] == IEventBus.class ? modBus : parameters[i] == ModContainer.class ? container : dist;
        }
        try {
            chosen.setAccessible(true);
            return chosen.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing mod " + container.getModId() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct @Mod class " + className, e);
        }
    }

    // Reads <gameDir>/config/<file>: kept where valid, defaults where absent or invalid; written back if anything changed.
    private void loadConfig(ModConfig config) {
        Path file = gameDir.resolve("config").resolve(config.getFileName());
        IConfigSpec spec = config.getSpec();
        CommentedConfig data = TomlFormat.newConfig(LinkedHashMap::new);
        boolean exists = Files.exists(file);
        if (exists) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                // A file that fails to parse stops loading with an exception; it is not backed up
                // and recreated with defaults.
                TomlFormat.instance().createParser().parse(reader, data, ParsingMode.REPLACE);
            } catch (IOException | ParsingException e) {
                throw new IllegalStateException("Cannot read config file " + file, e);
            }
        }
        LoadedConfig loaded = new LoadedConfig(data, file);
        if (!exists || !spec.isCorrect(data)) {
            spec.correct(data);
            loaded.save();
        }
        spec.acceptConfig(loaded);
        LOG.debug("Loaded config {} of {}", file, config.getModId());
    }

    private record LoadedConfig(CommentedConfig config, Path file) implements IConfigSpec.ILoadedConfig {
        @Override
        public void save() {
            try {
                Files.createDirectories(file.getParent());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            TomlFormat.instance().createWriter().write(config, file, WritingMode.REPLACE);
        }
    }

    private static ClassLoader classLoader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : ModLoader.class.getClassLoader();
    }

    private record ScannedMod(String modId, String className, ModFileScanData scanData) {
    }

    // Every classpath root (directory or jar) holding a @Mod class is a mod file; all of its classes are scanned.
    private static List<ScannedMod> scanClasspath() {
        List<ScannedMod> mods = new ArrayList<>();
        for (Path root : classpathRoots()) {
            Map<String, String> found = new LinkedHashMap<>();
            forEachClass(root, true, bytes -> {
                ClassScanner scanner = new ClassScanner(null);
                new ClassReader(bytes).accept(scanner, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                if (scanner.modId != null) {
                    found.put(scanner.className, scanner.modId);
                }
            });
            if (found.isEmpty()) {
                continue;
            }
            ModFileScanData data = new ModFileScanData();
            forEachClass(root, false, bytes -> new ClassReader(bytes).accept(new ClassScanner(data),
                    ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES));
            found.forEach((className, modId) -> mods.add(new ScannedMod(modId, className, data)));
        }
        return mods;
    }

    private static Set<Path> classpathRoots() {
        Set<Path> roots = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isBlank()) {
                addRoot(roots, Path.of(entry).toAbsolutePath().normalize());
            }
        }
        for (ClassLoader loader = classLoader(); loader != null; loader = loader.getParent()) {
            if (loader instanceof URLClassLoader urls) {
                for (URL url : urls.getURLs()) {
                    try {
                        if ("file".equals(url.getProtocol())) {
                            addRoot(roots, Path.of(url.toURI()).toAbsolutePath().normalize());
                        }
                    } catch (URISyntaxException | IllegalArgumentException e) {
                        LOG.debug("Skipping classpath URL {}", url);
                    }
                }
            }
        }
        return roots;
    }

    // Jars may name more jars in their manifest's Class-Path (as a forked test runner's booter jar does).
    private static void addRoot(Set<Path> roots, Path root) {
        if (!Files.exists(root) || !roots.add(root) || Files.isDirectory(root)) {
            return;
        }
        try (JarFile jar = new JarFile(root.toFile())) {
            Manifest manifest = jar.getManifest();
            String classPath = manifest == null ? null : manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
            if (classPath == null) {
                return;
            }
            for (String item : classPath.trim().split("\\s+")) {
                try {
                    URL url = root.getParent().toUri().resolve(item).toURL();
                    if ("file".equals(url.getProtocol())) {
                        addRoot(roots, Path.of(url.toURI()).toAbsolutePath().normalize());
                    }
                } catch (IOException | URISyntaxException | IllegalArgumentException e) {
                    LOG.debug("Skipping manifest classpath entry {} of {}", item, root);
                }
            }
        } catch (IOException e) {
            LOG.debug("Cannot open classpath jar {}", root);
        }
    }

    private interface ClassBytes {
        void accept(byte[] bytes);
    }

    private static void forEachClass(Path root, boolean onlyMentioningMod, ClassBytes action) {
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files.filter(p -> isClassFile(p.toString()))::iterator) {
                        visit(Files.readAllBytes(file), onlyMentioningMod, action);
                    }
                }
            } else if (root.toString().endsWith(".jar")) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry entry = entries.nextElement();
                        if (!entry.isDirectory() && isClassFile(entry.getName()) && !entry.getName().startsWith("META-INF/")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                visit(in.readAllBytes(), onlyMentioningMod, action);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot scan classpath entry " + root, e);
        }
    }

    private static boolean isClassFile(String name) {
        return name.endsWith(".class") && !name.endsWith("module-info.class") && !name.endsWith("package-info.class");
    }

    private static void visit(byte[] bytes, boolean onlyMentioningMod, ClassBytes action) {
        if (!onlyMentioningMod || contains(bytes, MOD_NAME_BYTES)) {
            action.accept(bytes);
        }
    }

    private static boolean contains(byte[] haystack, byte[] needle) {
        outer:
        for (int i = 0; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    // Records every annotation on the class, its fields and its methods; notes the @Mod id if present.
    private static final class ClassScanner extends ClassVisitor {
        @Nullable
        private final ModFileScanData data;
        private Type type;
        private String className;
        @Nullable
        private String modId;

        ClassScanner(@Nullable ModFileScanData data) {
            super(Opcodes.ASM9);
            this.data = data;
        }

        @Override
        public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
            type = Type.getObjectType(name);
            className = type.getClassName();
        }

        @Override
        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
            return collect(descriptor, ElementType.TYPE, className, values -> {
                if (MOD_DESCRIPTOR.equals(descriptor) && values.get("value") instanceof String id) {
                    modId = id;
                }
            });
        }

        @Override
        public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
            return new FieldVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                    return collect(annotation, ElementType.FIELD, name, values -> {
                    });
                }
            };
        }

        @Override
        public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
            return new MethodVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                    return collect(annotation, ElementType.METHOD, name + descriptor, values -> {
                    });
                }
            };
        }

        private AnnotationVisitor collect(String descriptor, ElementType target, String member,
                                          java.util.function.Consumer<Map<String, Object>> done) {
            Map<String, Object> values = new LinkedHashMap<>();
            return new ValueCollector(values::put, () -> {
                done.accept(values);
                if (data != null) {
                    data.addAnnotation(new ModFileScanData.AnnotationData(Type.getType(descriptor), target, type, member,
                            Collections.unmodifiableMap(values)));
                }
            });
        }
    }

    // Annotation values as plain Java: constants and Types as read, enums by constant name, arrays as lists,
    // nested annotations as maps.
    private static final class ValueCollector extends AnnotationVisitor {
        private final java.util.function.BiConsumer<String, Object> sink;
        private final Runnable end;

        ValueCollector(java.util.function.BiConsumer<String, Object> sink, Runnable end) {
            super(Opcodes.ASM9);
            this.sink = sink;
            this.end = end;
        }

        @Override
        public void visit(String name, Object value) {
            if (value.getClass().isArray()) {
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < Array.getLength(value); i++) {
                    list.add(Array.get(value, i));
                }
                sink.accept(name, List.copyOf(list));
            } else {
                sink.accept(name, value);
            }
        }

        @Override
        public void visitEnum(String name, String descriptor, String value) {
            sink.accept(name, value);
        }

        @Override
        public AnnotationVisitor visitAnnotation(String name, String descriptor) {
            Map<String, Object> nested = new LinkedHashMap<>();
            return new ValueCollector(nested::put, () -> sink.accept(name, Collections.unmodifiableMap(nested)));
        }

        @Override
        public AnnotationVisitor visitArray(String name) {
            List<Object> list = new ArrayList<>();
            return new ValueCollector((ignored, value) -> list.add(value), () -> sink.accept(name, Collections.unmodifiableList(list)));
        }

        @Override
        public void visitEnd() {
            end.run();
        }
    }
}
