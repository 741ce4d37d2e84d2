// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.properties.IntegerProperty: only the members this mod and the host call.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.List;

public class IntegerProperty extends Property<Integer> {
    private final List<Integer> values;

    /**
     * Unchecked here; Minecraft rejects a negative min or a max not above min.
     */
    protected IntegerProperty(String name, int min, int max) {
        super(name, Integer.class);
        List<Integer> all = new ArrayList<>();
        for (int i = min; i <= max; i++) {
            all.add(i);
        }
        this.values = List.copyOf(all);
    }

    public static IntegerProperty create(String name, int min, int max) {
        return new IntegerProperty(name, min, max);
    }

    @Override
    public List<Integer> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(Integer value) {
        return value.toString();
    }
}
