// Stand-in for NeoForge 21.1's net.neoforged.neoforge.common.ModConfigSpec: a config spec over a real night-config tree.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.InMemoryFormat;
import com.electronwill.nightconfig.core.UnmodifiableCommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;
import org.jetbrains.annotations.Nullable;

public class ModConfigSpec implements IConfigSpec {
    // Sections are sub-configs; leaves are ValueSpec objects.
    private final UnmodifiableConfig spec;
    private final Map<List<String>, String> sectionComments;
    @Nullable
    private ILoadedConfig loadedConfig;

    private ModConfigSpec(UnmodifiableConfig spec, Map<List<String>, String> sectionComments) {
        this.spec = spec;
        this.sectionComments = sectionComments;
    }

    public UnmodifiableConfig getSpec() {
        return spec;
    }

    public boolean isLoaded() {
        return loadedConfig != null;
    }

    @Override
    public void acceptConfig(@Nullable ILoadedConfig config) {
        this.loadedConfig = config;
    }

    @Override
    public boolean isCorrect(UnmodifiableCommentedConfig config) {
        return isCorrect(spec, config);
    }

    private static boolean isCorrect(UnmodifiableConfig specSection, UnmodifiableConfig data) {
        if (data.valueMap().size() != specSection.valueMap().size()) {
            return false;
        }
        for (UnmodifiableConfig.Entry entry : specSection.entrySet()) {
            Object value = data.valueMap().get(entry.getKey());
            if (entry.getValue() instanceof UnmodifiableConfig child) {
                if (!(value instanceof UnmodifiableConfig dataChild) || !isCorrect(child, dataChild)) {
                    return false;
                }
            } else if (!((ValueSpec) entry.getValue()).test(value)) {
                return false;
            }
        }
        return true;
    }

    // Rebuilds the data in spec order: valid values are kept, missing or invalid ones take their default,
    // keys the spec does not know are dropped, and the spec's comments are written.
    @Override
    public void correct(CommentedConfig config) {
        CommentedConfig corrected = config.createSubConfig();
        correct(spec, config, corrected, new ArrayList<>());
        config.clear();
        config.clearComments();
        for (CommentedConfig.Entry entry : corrected.entrySet()) {
            config.set(List.of(entry.getKey()), entry.getValue());
            if (entry.getComment() != null) {
                config.setComment(List.of(entry.getKey()), entry.getComment());
            }
        }
    }

    private void correct(UnmodifiableConfig specSection, @Nullable UnmodifiableConfig data, CommentedConfig out,
                         List<String> path) {
        for (UnmodifiableConfig.Entry entry : specSection.entrySet()) {
            String key = entry.getKey();
            Object value = data == null ? null : data.valueMap().get(key);
            path.add(key);
            if (entry.getValue() instanceof UnmodifiableConfig child) {
                CommentedConfig section = out.createSubConfig();
                correct(child, value instanceof UnmodifiableConfig dataChild ? dataChild : null, section, path);
                out.set(List.of(key), section);
                String comment = sectionComments.get(path);
                if (comment != null) {
                    out.setComment(List.of(key), comment);
                }
            } else {
                ValueSpec valueSpec = (ValueSpec) entry.getValue();
                out.set(List.of(key), valueSpec.test(value) ? value : valueSpec.getDefault());
                if (valueSpec.getComment() != null) {
                    out.setComment(List.of(key), valueSpec.getComment());
                }
            }
            path.remove(path.size() - 1);
        }
    }

    private Object read(List<String> path) {
        ILoadedConfig loaded = loadedConfig;
        if (loaded == null) {
            throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
        }
        Object value = loaded.config().get(path);
        // A key absent from the loaded config throws here. NeoForge's value instead falls back to
        // its default.
        if (value == null) {
            throw new IllegalStateException("Config value " + String.join(".", path) + " is missing from the loaded config");
        }
        return value;
    }

    public static class ValueSpec {
        @Nullable
        private final String comment;
        private final Supplier<?> defaultSupplier;
        private final Predicate<Object> validator;

        private ValueSpec(@Nullable String comment, Supplier<?> defaultSupplier, Predicate<Object> validator) {
            this.comment = comment;
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
        }

        @Nullable
        public String getComment() {
            return comment;
        }

        public Object getDefault() {
            return defaultSupplier.get();
        }

        public boolean test(@Nullable Object value) {
            return value != null && validator.test(value);
        }
    }

    public static class Builder {
        private final Config spec = Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport());
        private final Map<List<String>, String> sectionComments = new HashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        @Nullable
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        /**
         * The name is added as a single path element. NeoForge splits it on dots, so push("a.b")
         * opens sections a and b there but one section named "a.b" here.
         */
        public Builder push(String path) {
            currentPath.add(path);
            if (comment != null) {
                sectionComments.put(List.copyOf(currentPath), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalStateException("Attempted to pop a config section, but none is open");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            List<String> full = fullPath(path);
            addSpec(full, defaultValue, value -> value instanceof Boolean, null);
            return register(new BooleanValue(full, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            checkRange(path, defaultValue, min, max);
            List<String> full = fullPath(path);
            // The range line always reads "min ~ max". For an int range, NeoForge writes "> min"
            // when max is Integer.MAX_VALUE and "< max" when min is Integer.MIN_VALUE.
            addSpec(full, defaultValue, value -> value instanceof Number number && isWhole(number)
                    && number.longValue() >= min && number.longValue() <= max, "Range: " + min + " ~ " + max);
            return register(new IntValue(full, defaultValue));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            checkRange(path, defaultValue, min, max);
            List<String> full = fullPath(path);
            addSpec(full, defaultValue, value -> value instanceof Number number
                    && number.doubleValue() >= min && number.doubleValue() <= max, "Range: " + min + " ~ " + max);
            return register(new DoubleValue(full, defaultValue));
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("Config section " + String.join(".", currentPath) + " was pushed but never popped");
            }
            ModConfigSpec built = new ModConfigSpec(spec.unmodifiable(), Map.copyOf(sectionComments));
            for (ConfigValue<?> value : values) {
                value.spec = built;
            }
            return built;
        }

        private static boolean isWhole(Number number) {
            return number instanceof Integer || number instanceof Long || number instanceof Short || number instanceof Byte;
        }

        private static void checkRange(String path, double defaultValue, double min, double max) {
            if (min > max || defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Config value " + path + ": default " + defaultValue
                        + " is outside " + min + " ~ " + max);
            }
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(List.of(path.split("\\.")));
            return List.copyOf(full);
        }

        private void addSpec(List<String> path, Object defaultValue, Predicate<Object> validator, @Nullable String rangeLine) {
            if (spec.contains(path)) {
                throw new IllegalArgumentException("Config value " + String.join(".", path) + " is defined twice");
            }
            String text = comment;
            if (rangeLine != null) {
                text = text == null ? rangeLine : text + "\n" + rangeLine;
            }
            // Intermediate sections are created in the spec's own (ordered) map type.
            spec.set(path, new ValueSpec(text, () -> defaultValue, validator));
            comment = null;
        }

        private <V extends ConfigValue<?>> V register(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Function<Object, T> reader;
        private ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, Function<Object, T> reader) {
            this.path = path;
            this.defaultValue = Objects.requireNonNull(defaultValue);
            this.reader = reader;
        }

        /**
         * Reads the loaded config on every call and caches nothing, so a change to the loaded data
         * shows at once. NeoForge caches the value until the config reloads.
         */
        @Override
        public T get() {
            if (spec == null) {
                throw new IllegalStateException("Config value " + String.join(".", path) + " belongs to a spec that was never built");
            }
            return reader.apply(spec.read(path));
        }

        public T getDefault() {
            return defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, value -> (Boolean) value);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue) {
            super(path, defaultValue, value -> ((Number) value).intValue());
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue) {
            super(path, defaultValue, value -> ((Number) value).doubleValue());
        }
    }
}
