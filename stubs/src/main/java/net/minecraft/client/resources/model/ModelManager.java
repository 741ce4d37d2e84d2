// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.model.ModelManager: bakes custom-loader block models from the model JSON on the classpath, through the registered geometry loaders.
package net.minecraft.client.resources.model;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;
import net.neoforged.neoforge.client.model.geometry.IUnbakedGeometry;

public class ModelManager {
    private static final Gson GSON = new Gson();
    private static final JsonDeserializationContext CONTEXT = new JsonDeserializationContext() {
        @Override
        public <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException {
            return GSON.fromJson(json, typeOfT);
        }
    };

    private final Map<ResourceLocation, IGeometryLoader<?>> loaders = new HashMap<>();
    private final Map<ResourceLocation, BakedModel> baked = new ConcurrentHashMap<>();

    // Host-only.
    public ModelManager() {
    }

    // Host-only: the map ModelEvent.RegisterGeometryLoaders fills.
    public Map<ResourceLocation, IGeometryLoader<?>> geometryLoaders() {
        return loaders;
    }

    // Host-only: the baked model of assets/<ns>/models/<path>.json (e.g. "shr00mspipes:block/some_pipe"), which
    // must name a registered "loader"; cached after the first bake.
    public BakedModel getModel(ResourceLocation modelId) {
        // Each model is baked only on its first request and then cached for the manager's whole
        // lifetime, whereas the real manager bakes every model during a resource reload.
        return baked.computeIfAbsent(modelId, this::bake);
    }

    private BakedModel bake(ResourceLocation modelId) {
        JsonObject json = read(modelId);
        if (!json.has("loader")) {
            throw new IllegalArgumentException("Model " + modelId + " has no custom loader; the stand-in bakes only those");
        }
        ResourceLocation loaderId = ResourceLocation.parse(json.get("loader").getAsString());
        IGeometryLoader<?> loader = loaders.get(loaderId);
        if (loader == null) {
            throw new IllegalStateException("No geometry loader " + loaderId + " for model " + modelId);
        }
        IUnbakedGeometry<?> geometry = loader.read(json, CONTEXT);
        Map<String, String> textures = new LinkedHashMap<>();
        boolean ambientOcclusion = collectTextures(json, textures);
        Context context = new Context(textures, ambientOcclusion);
        Minecraft minecraft = Minecraft.getInstance();
        // The geometry gets an empty baker and an empty model state, and the item overrides are
        // always ItemOverrides.EMPTY, where real baking passes a working baker, the model's
        // rotation state and the model's own overrides.
        return geometry.bake(context, new ModelBaker() {
        }, material -> minecraft.getTextureAtlas(material.atlasLocation()).apply(material.texture()),
                new ModelState() {
                }, ItemOverrides.EMPTY);
    }

    // Child textures win over the parents'; returns the nearest "ambientocclusion" (true when none says).
    private boolean collectTextures(JsonObject json, Map<String, String> into) {
        Boolean ambientOcclusion = null;
        JsonObject current = json;
        while (current != null) {
            if (current.has("textures")) {
                for (Map.Entry<String, JsonElement> e : current.getAsJsonObject("textures").entrySet()) {
                    into.putIfAbsent(e.getKey(), e.getValue().getAsString());
                }
            }
            if (ambientOcclusion == null && current.has("ambientocclusion")) {
                ambientOcclusion = current.get("ambientocclusion").getAsBoolean();
            }
            current = current.has("parent") ? readOrNull(ResourceLocation.parse(current.get("parent").getAsString())) : null;
        }
        return ambientOcclusion == null || ambientOcclusion;
    }

    private static JsonObject read(ResourceLocation modelId) {
        JsonObject json = readOrNull(modelId);
        if (json == null) {
            throw new IllegalArgumentException("No model file for " + modelId);
        }
        return json;
    }

    private static JsonObject readOrNull(ResourceLocation modelId) {
        String file = "assets/" + modelId.getNamespace() + "/models/" + modelId.getPath() + ".json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ModelManager.class.getClassLoader();
        }
        try (InputStream in = loader.getResourceAsStream(file)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private record Context(Map<String, String> textures, boolean ambientOcclusion) implements IGeometryBakingContext {
        // Follows "#name" references; null when the chain ends without a texture.
        private String resolve(String name) {
            String value = textures.get(name);
            for (int hops = 0; value != null && value.startsWith("#") && hops < 32; hops++) {
                value = textures.get(value.substring(1));
            }
            return value == null || value.startsWith("#") ? null : value;
        }

        @Override
        public boolean hasMaterial(String name) {
            return resolve(name) != null;
        }

        @Override
        public Material getMaterial(String name) {
            String texture = resolve(name);
            return new Material(TextureAtlas.LOCATION_BLOCKS,
                    texture == null ? TextureAtlas.MISSING : ResourceLocation.parse(texture));
        }

        @Override
        public boolean useAmbientOcclusion() {
            return ambientOcclusion;
        }

        @Override
        public ItemTransforms getTransforms() {
            // The result is always the empty transforms, because the model JSON's "display" block
            // is never read; a real baking context returns the model's own display transforms.
            return ItemTransforms.NO_TRANSFORMS;
        }
    }
}
