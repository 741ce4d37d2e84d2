/*
 * Wires every data contributor into the game's data generator when the gather event fires.
 * discover builds the contributor list once by reflection from the annotation scan. Six providers
 * share that one list, and each calls one hook on every contributor in list order, turning its own
 * add or tag method into the sink that hook expects. Language output is registered only for client
 * runs, while tags, recipes and loot are registered only for server runs. The item tag provider is
 * chained to the block tag provider's contents so that item tags can copy block tags.
 */
package com.belronix.shr00mspipes.datagen;

import com.google.gson.JsonObject;
import com.belronix.shr00mspipes.Shr00msPipes;
import com.belronix.shr00mspipes.init.ModBlocks;
import com.belronix.shr00mspipes.pipe.PipeType;

import java.lang.annotation.ElementType;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.tags.ItemTagsProvider;
import net.minecraft.data.tags.TagsProvider;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.data.BlockTagsProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.common.data.LanguageProvider;
import net.neoforged.neoforge.data.event.GatherDataEvent;

import org.objectweb.asm.Type;

/**
 * Data generation entry point: discovers every ModDataContributor by
 * scanning for classes annotated {@code @DataContributor} and feeds them
 * all into six providers — Lang, Json (models/blockstates), BlockTags,
 * ItemTags, Recipes, and BlockLoot.
 */
public final class ModDataGen {
    /**
     * Only a static entry point; no instances are created.
     */
    private ModDataGen() {}

    public static void gatherData(GatherDataEvent event) {
        DataGenerator generator = event.getGenerator();
        PackOutput output = generator.getPackOutput();
        CompletableFuture<HolderLookup.Provider> lookup = event.getLookupProvider();
        ExistingFileHelper files = event.getExistingFileHelper();
        List<ModDataContributor> contributors = discover();
        Shr00msPipes.LOG.info("Datagen contributors: {}",
                contributors.stream().map(c -> c.getClass().getSimpleName()).toList());
        // Language files are client assets, so they are generated only when client output is
        // requested.
        generator.addProvider(event.includeClient(), new Lang(output, contributors));
        // The JSON sink can hold both resource-pack and data-pack files, so this provider runs if
        // either side is included.
        generator.addProvider(event.includeClient() || event.includeServer(), new Json(output, contributors));
        // addProvider returns the provider it was given, which lets its contentsGetter feed the
        // item tag provider below.
        BlockTags blockTags = generator.addProvider(event.includeServer(),
                new BlockTags(output, lookup, files, contributors));
        generator.addProvider(event.includeServer(),
                new ItemTags(output, lookup, blockTags.contentsGetter(), files, contributors));
        generator.addProvider(event.includeServer(), new Recipes(output, lookup, contributors));
        // Set.of() names no required loot tables. The single sub-provider is built from the
        // registries when loot generation runs, and it produces block loot tables.
        generator.addProvider(event.includeServer(), new LootTableProvider(output, Set.of(),
                List.of(new LootTableProvider.SubProviderEntry(registries -> new BlockLoot(registries, contributors),
                        LootContextParamSets.BLOCK)), lookup));
    }

    /**
     * Every class carrying {@code @DataContributor}, via the FML annotation
     * scan; sorted by name so contributors run in a stable order.
     */
    private static List<ModDataContributor> discover() {
        // The scan data stores annotation types as ASM Type descriptors, so the annotation class
        // is converted to the same form before comparing.
        Type annotation = Type.getType(DataContributor.class);
        List<ModDataContributor> list = new ArrayList<>();
        // Only annotations on types count. distinct drops a class that more than one scan entry
        // reports, and sorted fixes the order in which classes are created.
        ModList.get().getAllScanData().stream()
                .flatMap(data -> data.getAnnotations().stream())
                .filter(a -> a.annotationType().equals(annotation) && a.targetType() == ElementType.TYPE)
                .map(a -> a.clazz().getClassName()).distinct().sorted()
                .forEach(name -> {
                    // Each contributor needs a public-or-accessible no-argument constructor;
                    // Class.forName also initializes the class.
                    try {
                        Class<?> type = Class.forName(name);
                        list.add((ModDataContributor) type.getDeclaredConstructor().newInstance());
                    } catch (ReflectiveOperationException | ClassCastException e) {
                        throw new IllegalStateException("Cannot create data contributor " + name, e);
                    }
                });
        // Sorting by class name gives every run the same contributor order, so generated output
        // does not depend on the order of the scan.
        list.sort(Comparator.comparing(c -> c.getClass().getName()));
        return list;
    }

    private static final class Lang extends LanguageProvider {
        private final List<ModDataContributor> contributors;

        Lang(PackOutput output, List<ModDataContributor> contributors) {
            super(output, "shr00mspipes", "en_us");
            this.contributors = contributors;
        }

        @Override
        protected void addTranslations() {
            // this::add adapts the provider's add(key, text) to the LangSink interface.
            contributors.forEach(c -> c.lang(this::add));
        }
    }

    private static final class BlockTags extends BlockTagsProvider {
        private final List<ModDataContributor> contributors;

        BlockTags(PackOutput output, CompletableFuture<HolderLookup.Provider> lookup,
                  ExistingFileHelper files, List<ModDataContributor> contributors) {
            super(output, lookup, "shr00mspipes", files);
            this.contributors = contributors;
        }

        @Override
        protected void addTags(HolderLookup.Provider registries) {
            // this::tag hands each contributor the provider's appender for a tag key, so
            // contributors adding to the same tag build one shared entry list.
            contributors.forEach(c -> c.blockTags(this::tag, registries));
        }
    }

    private static final class ItemTags extends ItemTagsProvider {
        private final List<ModDataContributor> contributors;

        ItemTags(PackOutput output, CompletableFuture<HolderLookup.Provider> lookup,
                 CompletableFuture<TagsProvider.TagLookup<Block>> blockTags, ExistingFileHelper files,
                 List<ModDataContributor> contributors) {
            super(output, lookup, blockTags, "shr00mspipes", files);
            this.contributors = contributors;
        }

        @Override
        protected void addTags(HolderLookup.Provider registries) {
            // Uses the same adapter as the block tags, over item tags; contributors may also copy
            // block tags here through the chained contents.
            contributors.forEach(c -> c.itemTags(this::tag, registries));
        }
    }

    private static final class Recipes extends RecipeProvider {
        private final List<ModDataContributor> contributors;

        Recipes(PackOutput output, CompletableFuture<HolderLookup.Provider> lookup,
                List<ModDataContributor> contributors) {
            super(output, lookup);
            this.contributors = contributors;
        }

        @Override
        protected void buildRecipes(RecipeOutput output, HolderLookup.Provider registries) {
            // Every contributor writes into this one RecipeOutput, so recipe ids must be unique
            // across all of them.
            contributors.forEach(c -> c.recipes(output, registries));
        }
    }

    private static final class BlockLoot extends BlockLootSubProvider implements BlockLootSink {
        private final List<ModDataContributor> contributors;
        /**
         * The blocks this sub-provider reports to the vanilla loot generation, which checks them
         * against the tables added during generate. Contributors also see this set through
         * knownBlocks.
         */
        private final Set<Block> known = new HashSet<>();

        BlockLoot(HolderLookup.Provider registries, List<ModDataContributor> contributors) {
            super(Set.of(), FeatureFlags.REGISTRY.allFlags(), registries);
            this.contributors = contributors;
            // Adds every pipe variant except those of the gas type. holder.get() needs the block
            // to be registered before this sub-provider is built.
            ModBlocks.pipes().forEach((variant, holder) -> {
                if (variant.type() != PipeType.GAS) {
                    // Gas pipes are left out of the known block set.
                    known.add(holder.get());
                }
            });
        }

        @Override
        protected void generate() {
            // Contributors add tables through the widened dropSelf and add methods below.
            contributors.forEach(c -> c.blockLoot(this));
        }

        @Override
        protected Iterable<Block> getKnownBlocks() {
            return known;
        }

        // Widen the hooks for the contributors.
        @Override public void dropSelf(Block block) { super.dropSelf(block); }
        /**
         * These overrides make the protected base methods public so that contributors can call
         * them through BlockLootSink.
         */
        @Override public void add(Block block, LootTable.Builder table) { super.add(block, table); }
        /**
         * Returns the live set rather than a copy, so anything a caller adds to it also changes
         * what getKnownBlocks reports.
         */
        @Override public Set<Block> knownBlocks() { return known; }
    }

    private static final class Json implements DataProvider {
        private final PackOutput output;
        private final List<ModDataContributor> contributors;

        Json(PackOutput output, List<ModDataContributor> contributors) {
            this.output = output;
            this.contributors = contributors;
        }

        @Override
        public CompletableFuture<?> run(CachedOutput cache) {
            // A fresh sink on each run, so the duplicate check applies within one run and no files
            // carry over from an earlier run.
            JsonSink sink = new JsonSink();
            contributors.forEach(c -> c.json(sink));
            List<CompletableFuture<?>> futures = new ArrayList<>();
            for (Map.Entry<JsonSink.Key, JsonObject> entry : sink.files.entrySet()) {
                // getOutputFolder gives the assets or data folder of the output pack, so an asset
                // "models/item/x.json" lands at assets/shr00mspipes/models/item/x.json.
                Path path = output.getOutputFolder(entry.getKey().target())
                        .resolve("shr00mspipes").resolve(entry.getKey().path());
                // saveStable writes through the cache, which skips any file whose content hash is
                // unchanged.
                futures.add(DataProvider.saveStable(cache, entry.getValue(), path));
            }
            // The provider completes only when every file save has finished; a failed save fails
            // the combined future.
            return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new));
        }

        @Override
        public String getName() {
            return "Belronix's Pipes JSON (models, blockstates, conditional data)";
        }
    }
}
