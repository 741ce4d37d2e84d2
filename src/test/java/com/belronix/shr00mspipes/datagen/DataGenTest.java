/*
 * Runs NeoForge's data generation once with Mekanism present, writing into a fresh temp folder
 * while copying stderr into a string. The tests then read the JSON written there. They check lang
 * keys and item models against the registries, and pipe blockstates and models against PipeVariant
 * and DuctLook. They also check tags, recipes, advancements and loot tables, JsonSink's duplicate
 * and condition rules, and a byte-for-byte match with src/generated/resources. The helpers json,
 * values, ids, conditions and sorted turn files into sets and strings that compare directly.
 * Contributors are found by scanning the mod's compiled classes for @DataContributor.
 */
package com.belronix.shr00mspipes.datagen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belronix.shr00mspipes.Shr00msPipes;
import com.belronix.shr00mspipes.init.ModItems;
import com.belronix.shr00mspipes.init.ModTags;
import com.belronix.shr00mspipes.pipe.DuctLook;
import com.belronix.shr00mspipes.pipe.PipeType;
import com.belronix.shr00mspipes.pipe.PipeVariant;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.data.loading.DatagenModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The host's data mode with Mekanism present (as the committed output is made) writing into a temp folder. */
class DataGenTest {
    static Path out;
    static String log;

    @BeforeAll
    static void generate() throws IOException {
        out = Files.createTempDirectory("shr00mspipes-data");
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Each byte written to stderr goes both to the buffer and to the real stderr, so the run's
        // output is still seen while being captured.
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                captured.write(b);
                err.write(b);
            }
        }, true));
        try {
            DatagenModLoader.begin(out, "mekanism");
        } finally {
            // The finally block puts the original stderr back even when the data run throws, so
            // later tests do not write into the tee.
            System.setErr(err);
        }
        log = captured.toString();
    }

    static JsonObject json(String path) {
        try {
            // The path is relative to out. A missing file raises an IOException that is rethrown
            // unchecked with the path as its message, so the failing test names the file.
            return JsonParser.parseString(Files.readString(out.resolve(path))).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(path, e);
        }
    }

    static Set<String> values(String tagFile) {
        Set<String> values = new HashSet<>();
        for (JsonElement value : json(tagFile).getAsJsonArray("values")) {
            // A tag entry is either a plain string or an object with id and required. An optional
            // one becomes "?" plus its id, so
            // {"id":"shr00mspipes:basic_gas_pipe","required":false} turns into
            // "?shr00mspipes:basic_gas_pipe".
            values.add(value.isJsonObject() && !value.getAsJsonObject().get("required").getAsBoolean()
                    ? "?" + value.getAsJsonObject().get("id").getAsString() : value.getAsString());
        }
        return values;
    }

    static Set<String> ids(Stream<String> paths, Function<String, String> entry) {
        // The mod namespace is added before the entry function runs, so the function id -> "?" +
        // id yields "?shr00mspipes:basic_gas_pipe" from "basic_gas_pipe".
        return paths.map(p -> entry.apply("shr00mspipes:" + p)).collect(Collectors.toSet());
    }

    static String conditions(JsonObject json) {
        // The conditions are returned as compact JSON text, or null when absent, so they can be
        // compared as plain strings such as MEKANISM_LOADED.
        return json.has("neoforge:conditions") ? json.get("neoforge:conditions").toString() : null;
    }

    static final String MOD_LOADED = "{\"type\":\"neoforge:mod_loaded\",\"modid\":\"mekanism\"}";
    static final String MEKANISM_LOADED = "[" + MOD_LOADED + "]";

    /** Every class of the mod carrying @DataContributor, found by reflection over the mod's classes. */
    static List<Class<?>> annotatedClasses() throws IOException, URISyntaxException {
        // The root is where Shr00msPipes was loaded from, which Files.walk treats as a folder of
        // class files.
        Path root = Path.of(Shr00msPipes.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                // A relative path such as com/belronix/shr00mspipes/X.class becomes the class name
                // com.belronix.shr00mspipes.X.
                String name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                try {
                    // Passing false loads the class without running its static initialisers, so
                    // scanning does not set up unrelated parts of the mod.
                    Class<?> type = Class.forName(name, false, DataGenTest.class.getClassLoader());
                    if (type.isAnnotationPresent(DataContributor.class)) found.add(type);
                } catch (ClassNotFoundException | LinkageError e) {
                    // not loadable here, so not a contributor the data run could create either
                }
            }
        }
        return found;
    }

    @Test
    void everyAnnotatedContributorIsFoundSortedAndItsOutputLands() throws Exception {
        List<Class<?>> annotated = annotatedClasses();
        assertTrue(annotated.contains(CoreDataContributor.class), annotated.toString());
        // The expected log line lists simple names sorted by full class name, in List.toString
        // form such as "[CoreDataContributor, ...]".
        String expected = annotated.stream().map(Class::getName).sorted()
                .map(n -> n.substring(n.lastIndexOf('.') + 1)).toList().toString();
        assertTrue(log.contains("Datagen contributors: " + expected), log);

        Set<String> lang = json("assets/shr00mspipes/lang/en_us.json").keySet();
        for (Class<?> type : annotated) {
            // Each annotated class needs a public no-argument constructor and must implement
            // ModDataContributor, or this line throws.
            ModDataContributor contributor = (ModDataContributor) type.getDeclaredConstructor().newInstance();
            List<String> keys = new ArrayList<>();
            contributor.lang((key, text) -> keys.add(key));
            // Each contributor must add at least one lang key, and all of its keys must appear in
            // the written en_us.json.
            assertFalse(keys.isEmpty(), type.getSimpleName());
            assertTrue(lang.containsAll(keys), type.getSimpleName());
            JsonSink sink = new JsonSink();
            contributor.json(sink);
            // Every file the contributor hands to a fresh JsonSink must exist under data/ or
            // assets/ of the mod, chosen by the key's target.
            sink.files.keySet().forEach(key -> assertTrue(Files.isRegularFile(out.resolve(
                    (key.target() == PackOutput.Target.DATA_PACK ? "data" : "assets") + "/shr00mspipes/" + key.path())), key.toString()));
        }
        // Their recipes land too: the Detector's, the One-way Guard's and the clear-from-solid ones.
        for (String recipe : List.of("detector", "one_way_guard", "basic_clear_item_pipe_from_solid", "wrench")) {
            assertTrue(Files.isRegularFile(out.resolve("data/shr00mspipes/recipe/" + recipe + ".json")), recipe);
        }
    }

    @Test
    void assetsNameEveryKeyEveryPipeAndEveryFlatItem() throws Exception {
        // The lang file holds exactly the keys the contributors add, among them a name for every item and block.
        Set<String> keys = new TreeSet<>();
        for (Class<?> type : annotatedClasses()) {
            ((ModDataContributor) type.getDeclaredConstructor().newInstance()).lang((key, text) -> keys.add(key));
        }
        JsonObject lang = json("assets/shr00mspipes/lang/en_us.json");
        // The TreeSet comparison is order-free but exact: the lang file may hold no key that the
        // contributors did not add.
        assertEquals(keys, new TreeSet<>(lang.keySet()));
        // Every registered item of the mod needs both a lang name and an item model file.
        BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals("shr00mspipes")).forEach(id -> {
            assertTrue(lang.has(BuiltInRegistries.ITEM.get(id).getDescriptionId()), id.toString());
            assertTrue(Files.isRegularFile(out.resolve("assets/shr00mspipes/models/item/" + id.getPath() + ".json")), id.toString());
        });
        assertEquals("Pipe Wrench", lang.get("item.shr00mspipes.wrench").getAsString());
        assertEquals("Basic Clear Item Pipe", lang.get("block.shr00mspipes.basic_clear_item_pipe").getAsString());

        // A blockstate, a pipe-loader block model with DuctLook's textures, and a block-parented item model per pipe.
        for (PipeVariant variant : PipeVariant.allIncludingOptional()) {
            String id = variant.id();
            String model = "shr00mspipes:block/" + id;
            // The blockstate has a single variant under the empty key, pointing at the block model
            // of the same id.
            assertEquals(model, json("assets/shr00mspipes/blockstates/" + id + ".json")
                    .getAsJsonObject("variants").getAsJsonObject("").get("model").getAsString());
            assertEquals(model, json("assets/shr00mspipes/models/item/" + id + ".json").get("parent").getAsString());
            JsonObject block = json("assets/shr00mspipes/models/block/" + id + ".json");
            DuctLook look = DuctLook.of(variant);
            assertEquals("shr00mspipes:pipe", block.get("loader").getAsString());
            assertEquals(variant.clear(), block.get("clear").getAsBoolean());
            assertEquals(look.opaque(), block.get("opaque").getAsBoolean());
            assertEquals(look.innerTranslucent(), block.get("inner_translucent").getAsBoolean());
            JsonObject textures = block.getAsJsonObject("textures");
            String duct = "shr00mspipes:block/duct/";
            assertEquals(duct + "base/" + look.base(), textures.get("base").getAsString());
            assertEquals(duct + "connection/" + look.connection(), textures.get("connection").getAsString());
            // The inner and frame textures are optional: the JSON lacks them exactly when DuctLook
            // gives null, and otherwise they hold the base path plus the name.
            assertEquals(look.inner() == null ? null : duct + "base/" + look.inner(),
                    textures.has("inner") ? textures.get("inner").getAsString() : null, id);
            assertEquals(look.frame() == null ? null : duct + "base/" + look.frame(),
                    textures.has("frame") ? textures.get("frame").getAsString() : null, id);
        }

        // Flat models for the wrench (held like a tool), kits, upgrades and attachments.
        JsonObject wrench = json("assets/shr00mspipes/models/item/wrench.json");
        assertEquals("minecraft:item/handheld", wrench.get("parent").getAsString());
        assertEquals("shr00mspipes:item/wrench", wrench.getAsJsonObject("textures").get("layer0").getAsString());
        // Pipe upgrades, attachment upgrades and attachments each need a flat model on
        // item/generated whose layer0 texture has the same path as the item.
        Stream.of(ModItems.pipeUpgrades(), ModItems.attachmentUpgrades(), ModItems.attachments())
                .flatMap(map -> map.values().stream()).map(item -> item.getId().getPath()).forEach(path -> {
                    JsonObject flat = json("assets/shr00mspipes/models/item/" + path + ".json");
                    assertEquals("minecraft:item/generated", flat.get("parent").getAsString(), path);
                    assertEquals("shr00mspipes:item/" + path, flat.getAsJsonObject("textures").get("layer0").getAsString());
                });

        // Every particle type of the mod has its definition: the vacuum wind's four sprites.
        BuiltInRegistries.PARTICLE_TYPE.keySet().stream().filter(id -> id.getNamespace().equals("shr00mspipes"))
                .forEach(id -> assertTrue(Files.isRegularFile(out.resolve("assets/shr00mspipes/particles/" + id.getPath() + ".json")), id.toString()));
        assertEquals("[\"shr00mspipes:wind_0\",\"shr00mspipes:wind_1\",\"shr00mspipes:wind_2\",\"shr00mspipes:wind_3\"]",
                json("assets/shr00mspipes/particles/vacuum_wind.json").get("textures").toString());
    }

    @Test
    void dataTagsRecipesAndLootTables() {
        // Block tags: registered pipes by id, the Mekanism-only gas pipes as optional entries.
        Set<String> pipeBlocks = PipeVariant.allIncludingOptional().stream()
                .map(v -> (v.type() == PipeType.GAS ? "?" : "") + "shr00mspipes:" + v.id()).collect(Collectors.toSet());
        assertEquals(pipeBlocks, values("data/minecraft/tags/block/mineable/pickaxe.json"));
        assertEquals(pipeBlocks, values("data/shr00mspipes/tags/block/pipes.json"));

        // Item tags: the wrench under c:tools/wrench, that tag under c:tools, and the mod's own groups.
        assertEquals(Set.of("shr00mspipes:wrench"), values("data/c/tags/item/tools/wrench.json"));
        assertEquals(Set.of("#c:tools/wrench"), values("data/c/tags/item/tools.json"));
        // The gas pipe group is referenced as an optional tag in the pipes item tag, while the
        // other groups are plain tag references.
        assertEquals(Set.of("#shr00mspipes:item_pipes", "#shr00mspipes:fluid_pipes", "?#shr00mspipes:gas_pipes",
                "#shr00mspipes:energy_pipes", "#shr00mspipes:universal_pipes"), values("data/shr00mspipes/tags/item/pipes.json"));
        assertEquals(ids(PipeVariant.allIncludingOptional().stream().filter(v -> v.type() == PipeType.GAS).map(PipeVariant::id),
                id -> "?" + id), values("data/shr00mspipes/tags/item/gas_pipes.json"));
        assertEquals(ids(ModItems.attachments().values().stream().map(i -> i.getId().getPath()), id -> id),
                values("data/shr00mspipes/tags/item/attachments.json"));
        assertEquals(ids(ModItems.attachmentUpgrades().values().stream().map(i -> i.getId().getPath()), id -> id),
                values("data/shr00mspipes/tags/item/attachment_upgrades.json"));
        assertEquals(ids(ModItems.pipeUpgrades().values().stream().map(i -> i.getId().getPath()), id -> id),
                values("data/shr00mspipes/tags/item/pipe_upgrades.json"));

        // Recipes: one per pipe (shaped, from the tier below or the basic pattern) with its unlock advancement;
        // gas pipes' under a mod_loaded condition, which their advancements carry too.
        for (PipeVariant variant : PipeVariant.allIncludingOptional()) {
            JsonObject recipe = json("data/shr00mspipes/recipe/" + variant.id() + ".json");
            JsonObject advancement = json("data/shr00mspipes/advancement/recipes/transportation/" + variant.id() + ".json");
            // A recipe and its advancement must carry the same conditions, or both none, so
            // neither loads without the other.
            assertEquals(conditions(recipe), conditions(advancement), variant.id());
            assertEquals("shr00mspipes:" + variant.id(), advancement.getAsJsonObject("rewards").getAsJsonArray("recipes").get(0).getAsString());
            assertEquals("shr00mspipes:" + variant.id(), recipe.getAsJsonObject("result").get("id").getAsString());
            // A tier whose previous() is null is the basic tier, and the basic universal pipe is
            // the one shapeless case.
            if (variant.type() == PipeType.UNIVERSAL && variant.tier().previous() == null) {
                // The basic universal pipe is shapeless and loads only without Mekanism; with it, the gas recipe.
                assertEquals("minecraft:crafting_shapeless", recipe.get("type").getAsString());
                // A not-mod-loaded condition means this recipe loads only when Mekanism is absent.
                assertEquals("[{\"type\":\"neoforge:not\",\"value\":" + MOD_LOADED + "}]", conditions(recipe));
                assertEquals(3, recipe.getAsJsonObject("result").get("count").getAsInt());
            } else {
                assertEquals("minecraft:crafting_shaped", recipe.get("type").getAsString(), variant.id());
                assertEquals(variant.type() == PipeType.GAS ? MEKANISM_LOADED : null, conditions(recipe), variant.id());
                // Basic tiers unlock on has_iron, and higher tiers on has_previous.
                assertTrue(advancement.getAsJsonObject("criteria").has(variant.tier().previous() == null ? "has_iron" : "has_previous"));
            }
        }
        JsonObject withGas = json("data/shr00mspipes/recipe/basic_universal_pipe_with_gas.json");
        assertEquals(MEKANISM_LOADED, conditions(withGas));
        assertEquals(5, withGas.getAsJsonArray("ingredients").size());
        assertEquals(MEKANISM_LOADED, conditions(json("data/shr00mspipes/recipe/basic_clear_gas_pipe_from_solid.json")));
        assertEquals(null, conditions(json("data/shr00mspipes/recipe/basic_clear_item_pipe_from_solid.json")));
        JsonObject wrench = json("data/shr00mspipes/advancement/recipes/tools/wrench.json");
        // The requirements hold one group, so either criterion alone unlocks the wrench recipe.
        assertEquals("[[\"has_the_recipe\",\"has_iron\"]]", wrench.get("requirements").toString());

        // Loot: a self-drop table per registered pipe from the loot provider; the gas pipes' from JsonSink, conditioned.
        for (PipeVariant variant : PipeVariant.allIncludingOptional()) {
            JsonObject table = json("data/shr00mspipes/loot_table/blocks/" + variant.id() + ".json");
            assertEquals(variant.type() == PipeType.GAS ? MEKANISM_LOADED : null, conditions(table), variant.id());
            // The conditions are removed after being checked, so the rest can be compared with the
            // plain table.
            table.remove("neoforge:conditions");
            // Both sides go through sorted(), so key order does not matter, while array order
            // still does.
            assertEquals(sorted(JsonParser.parseString("{\"type\":\"minecraft:block\",\"pools\":[{\"bonus_rolls\":0.0,\"conditions\":[{\"condition\":"
                    + "\"minecraft:survives_explosion\"}],\"entries\":[{\"type\":\"minecraft:item\",\"name\":\"shr00mspipes:"
                    + variant.id() + "\"}],\"rolls\":1.0}],\"random_sequence\":\"shr00mspipes:blocks/" + variant.id() + "\"}")),
                    sorted(table), variant.id());
        }
    }

    /** The object with its keys in order, at every level, so two tables compare by content. */
    static JsonElement sorted(JsonElement json) {
        // Arrays keep their element order with each element sorted in turn, and anything that is
        // neither array nor object comes back as it is.
        if (json.isJsonArray()) {
            JsonArray array = new JsonArray();
            json.getAsJsonArray().forEach(e -> array.add(sorted(e)));
            return array;
        }
        if (!json.isJsonObject()) return json;
        JsonObject object = new JsonObject();
        // The keys are copied into a TreeSet first, so the new object gets them in alphabetical
        // order at this level and below.
        new TreeSet<>(json.getAsJsonObject().keySet()).forEach(k -> object.add(k, sorted(json.getAsJsonObject().get(k))));
        return object;
    }

    @Test
    void jsonSinkRejectsAPathTwicePerTargetAndPutsTheConditionFirst() {
        JsonSink sink = new JsonSink();
        // blockModel("x") uses the asset path models/block/x.json. The same path as data is
        // allowed, but a second asset with it throws, so duplicates are per target.
        sink.blockModel("x", new JsonObject());
        sink.data("models/block/x.json", new JsonObject());
        assertThrows(IllegalStateException.class, () -> sink.asset("models/block/x.json", new JsonObject()));
        sink.simpleBlockState("y", "shr00mspipes:block/y");
        // A second blockstate for the same id throws even though it points at another model.
        assertThrows(IllegalStateException.class, () -> sink.simpleBlockState("y", "shr00mspipes:block/z"));

        JsonObject table = new JsonObject();
        table.addProperty("type", "minecraft:block");
        table.add("pools", new JsonArray());
        JsonObject wrapped = JsonSink.withModLoaded(table, "mekanism");
        // withModLoaded returns a new object whose first key is the conditions, followed by the
        // table's own keys in order.
        assertEquals(List.of("neoforge:conditions", "type", "pools"), List.copyOf(wrapped.keySet()));
        assertEquals(MEKANISM_LOADED, conditions(wrapped));
        // The table passed in is left without conditions.
        assertFalse(table.has("neoforge:conditions"));
    }

    @Test
    void committedOutputIsWhatTheDataModeWrites() throws IOException {
        // src/generated/resources is what the README's data command writes; the host binds its tags.
        Path committed = Path.of(System.getProperty("user.dir")).resolveSibling("src/generated/resources");
        List<Path> written;
        try (Stream<Path> files = Files.walk(out)) {
            // Paths are made relative and sorted, so the two file lists compare by name regardless
            // of walk order.
            written = files.filter(Files::isRegularFile).map(out::relativize).sorted().toList();
        }
        try (Stream<Path> files = Files.walk(committed)) {
            // The two trees must hold the same files, with none extra and none missing.
            assertEquals(written, files.filter(Files::isRegularFile).map(committed::relativize).sorted().toList(),
                    "rerun the README's data command");
        }
        for (Path file : written) {
            // Each file must match byte for byte, so even a change in key order or whitespace
            // fails here.
            assertArrayEquals(Files.readAllBytes(out.resolve(file)), Files.readAllBytes(committed.resolve(file)), file.toString());
        }
        ItemStack wrench = new ItemStack(ModItems.WRENCH.get());
        assertTrue(wrench.is(ModTags.Items.WRENCHES));
        // The wrench reaches c:tools only through the nested c:tools/wrench tag, so this checks
        // that the host resolves nested tags.
        assertTrue(wrench.is(ModTags.Items.TOOLS));
        assertFalse(new ItemStack(ModItems.pipeUpgrades().values().iterator().next().get()).is(ModTags.Items.TOOLS));
        assertTrue(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("shr00mspipes", "basic_item_pipe"))
                .builtInRegistryHolder().is(ModTags.Items.PIPES));
    }
}
