// Stand-in for Minecraft 1.21.1's net.minecraft.advancements.Advancement: only what recipe unlock advancements use.
package net.minecraft.advancements;

import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds no display, name or telemetry flag, unlike the game's Advancement record.
 */
public class Advancement {
    private final Optional<ResourceLocation> parent;
    private final Map<String, Criterion<?>> criteria;
    private final AdvancementRewards rewards;
    private final AdvancementRequirements requirements;

    private Advancement(Optional<ResourceLocation> parent, Map<String, Criterion<?>> criteria,
                        AdvancementRewards rewards, AdvancementRequirements requirements) {
        this.parent = parent;
        this.criteria = new LinkedHashMap<>(criteria);
        this.rewards = rewards;
        this.requirements = requirements;
    }

    // Host-only: the advancement file's JSON.
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        parent.ifPresent(id -> json.addProperty("parent", id.toString()));
        JsonObject criteriaJson = new JsonObject();
        criteria.forEach((name, criterion) -> criteriaJson.add(name, criterion.toJson()));
        json.add("criteria", criteriaJson);
        json.add("requirements", requirements.toJson());
        JsonObject rewardsJson = rewards.toJson();
        if (!rewardsJson.isEmpty()) json.add("rewards", rewardsJson);
        return json;
    }

    public static class Builder {
        private Optional<ResourceLocation> parent = Optional.empty();
        private final Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
        private AdvancementRewards rewards = AdvancementRewards.EMPTY;
        private AdvancementRequirements.Strategy strategy = AdvancementRequirements.Strategy.AND;

        public static Builder recipeAdvancement() {
            return new Builder();
        }

        public Builder parent(ResourceLocation parentId) {
            this.parent = Optional.of(parentId);
            return this;
        }

        public Builder addCriterion(String key, Criterion<?> criterion) {
            if (criteria.putIfAbsent(key, criterion) != null) {
                throw new IllegalArgumentException("Duplicate criterion " + key);
            }
            return this;
        }

        public Builder rewards(AdvancementRewards.Builder rewards) {
            this.rewards = rewards.build();
            return this;
        }

        /**
         * The game's Builder applies the strategy at once to the criteria added so far; this one
         * keeps it and applies it at build to every criterion.
         */
        public Builder requirements(AdvancementRequirements.Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public AdvancementHolder build(ResourceLocation id) {
            if (criteria.isEmpty()) throw new IllegalStateException("Advancement " + id + " has no criteria");
            return new AdvancementHolder(id, new Advancement(parent, criteria, rewards, strategy.create(criteria.keySet())));
        }
    }
}
