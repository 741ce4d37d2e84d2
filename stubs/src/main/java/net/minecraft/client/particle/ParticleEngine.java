// Stand-in for Minecraft 1.21.1's net.minecraft.client.particle.ParticleEngine: the client's particle providers and live particles.
package net.minecraft.client.particle;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps every live particle in one list with no cap and no grouping by render type, and reads each
 * type's texture list from the classpath as soon as its provider is registered; Minecraft instead
 * keeps a capped queue per render type and fills sprite sets during a resource reload.
 */
public class ParticleEngine {
    private static final Logger LOG = LoggerFactory.getLogger(ParticleEngine.class);

    private final TextureAtlas textureAtlas = new TextureAtlas(TextureAtlas.LOCATION_PARTICLES);
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    @Nullable
    private ClientLevel level;

    // Host-only: an engine with no providers and no level yet.
    public ParticleEngine() {
    }

    public void setLevel(@Nullable ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    // Host-only: the level the particles live in.
    @Nullable
    public ClientLevel level() {
        return level;
    }

    // Registers a provider built from the type's sprite set, read from assets/<ns>/particles/<path>.json.
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        providers.put(type, registration.create(loadSprites(type)));
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed,
                                   double zSpeed) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        if (provider == null || level == null) {
            return null;
        }
        Particle particle = provider.createParticle(options, level, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) {
            add(particle);
        }
        return particle;
    }

    public void add(Particle particle) {
        // Adds the particle to the live list at once; Minecraft puts it in a queue that tick
        // drains.
        particles.add(particle);
    }

    public void tick() {
        for (Particle particle : new ArrayList<>(particles)) {
            particle.tick();
        }
        particles.removeIf(p -> !p.isAlive());
    }

    // Host-only: the live particles, oldest first.
    public List<Particle> particles() {
        return Collections.unmodifiableList(particles);
    }

    private SpriteSet loadSprites(ParticleType<?> type) {
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        if (id != null) {
            String file = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
            try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(file)) {
                if (in != null) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (JsonElement texture : json.getAsJsonArray("textures")) {
                        ResourceLocation name = ResourceLocation.parse(texture.getAsString());
                        sprites.add(textureAtlas.getSprite(
                                ResourceLocation.fromNamespaceAndPath(name.getNamespace(), "particle/" + name.getPath())));
                    }
                }
            } catch (Exception e) {
                LOG.warn("Cannot read the texture list of particle {}", id, e);
            }
        }
        if (sprites.isEmpty()) {
            LOG.warn("No texture list for particle {}; it uses the missing sprite", id);
            sprites.add(textureAtlas.getSprite(TextureAtlas.MISSING));
        }
        return new Sprites(List.copyOf(sprites));
    }

    private record Sprites(List<TextureAtlasSprite> sprites) implements SpriteSet {
        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return sprites.get(random.nextInt(sprites.size()));
        }
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
