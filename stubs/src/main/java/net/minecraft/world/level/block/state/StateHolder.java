// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.StateHolder: a property-value map whose changes are looked up in its StateDefinition.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    private Map<Map<Property<?>, Comparable<?>>, S> table = Map.of();

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
    }

    void setTable(Map<Map<Property<?>, Comparable<?>>, S> table) {
        this.table = table;
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        }
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return table.get(changed);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(String.valueOf(owner));
        if (!values.isEmpty()) {
            StringJoiner joined = new StringJoiner(",", "[", "]");
            // Properties come out in HashMap order here, not in the order they were added to the
            // definition as in Minecraft.
            values.forEach((property, value) -> joined.add(property.getName() + "=" + nameOf(property, value)));
            text.append(joined);
        }
        return text.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String nameOf(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }
}
