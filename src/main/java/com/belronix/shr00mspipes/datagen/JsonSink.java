/*
 * Collects generated JSON documents in memory, keyed by pack target and relative path, until a
 * provider writes them out. asset and data both route into one put, which rejects a second
 * document at the same key. The helper methods only build the JSON shape and the path, then call
 * asset. The map keeps insertion order, so the writer receives files in the order contributors
 * added them.
 */
package com.belronix.shr00mspipes.datagen;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.data.PackOutput;

/**
 * Queues arbitrary JSON files - models, blockstates, conditional data -
 * that ModDataGen writes under {@code shr00mspipes/} in the target pack.
 */
public final class JsonSink {
    /**
     * Identifies one output file; the same path under the resource pack and under the data pack
     * counts as two distinct keys.
     */
    record Key(PackOutput.Target target, String path) {}

    /**
     * Package-visible so the writer can iterate over it after every contributor has run.
     */
    final Map<Key, JsonObject> files = new LinkedHashMap<>();

    public void asset(String path, JsonObject json) {
        put(PackOutput.Target.RESOURCE_PACK, path, json);
    }

    public void data(String path, JsonObject json) {
        put(PackOutput.Target.DATA_PACK, path, json);
    }

    private void put(PackOutput.Target target, String path, JsonObject json) {
        // Map.put returns the previous value, so a non-null result means the path was added twice.
        // The second document has already replaced the first when the exception is thrown, but the
        // exception stops the run anyway.
        if (files.put(new Key(target, path), json) != null) {
            throw new IllegalStateException("Duplicate generated file " + target + " " + path);
        }
    }

    /** blockstates/&lt;block&gt;.json with a single default variant. */
    public void simpleBlockState(String block, String model) {
        JsonObject variant = new JsonObject();
        variant.addProperty("model", model);
        JsonObject variants = new JsonObject();
        // The empty variant key gives one variant that applies whatever the block's state.
        variants.add("", variant);
        JsonObject root = new JsonObject();
        root.add("variants", variants);
        asset("blockstates/" + block + ".json", root);
    }

    public void blockModel(String name, JsonObject json) {
        asset("models/block/" + name + ".json", json);
    }

    public void itemModel(String name, JsonObject json) {
        asset("models/item/" + name + ".json", json);
    }

    public void parentItemModel(String name, String parent) {
        JsonObject json = new JsonObject();
        json.addProperty("parent", parent);
        itemModel(name, json);
    }

    /** A flat item model drawing textures/item/&lt;texture&gt;.png. */
    public void flatItem(String name, String texture, boolean handheld) {
        JsonObject json = new JsonObject();
        json.addProperty("parent", handheld ? "minecraft:item/handheld" : "minecraft:item/generated");
        JsonObject textures = new JsonObject();
        // Texture ids are namespaced under shr00mspipes:item/, so a texture "x" resolves to
        // textures/item/x.png in this mod's assets.
        textures.addProperty("layer0", "shr00mspipes:item/" + texture);
        json.add("textures", textures);
        itemModel(name, json);
    }

    /**
     * Wraps a JSON file so it only loads when the given mod is
     * installed (neoforge:mod_loaded condition).
     */
    public static JsonObject withModLoaded(JsonObject json, String modId) {
        JsonObject condition = new JsonObject();
        condition.addProperty("type", "neoforge:mod_loaded");
        condition.addProperty("modid", modId);
        JsonArray conditions = new JsonArray();
        conditions.add(condition);
        JsonObject result = new JsonObject();
        result.add("neoforge:conditions", conditions);
        // The conditions entry is added first so that it heads the result. The original fields are
        // then copied over as the same element objects, not deep copies. A field named
        // neoforge:conditions in the input would replace the one added here.
        json.entrySet().forEach(e -> result.add(e.getKey(), e.getValue()));
        return result;
    }
}
