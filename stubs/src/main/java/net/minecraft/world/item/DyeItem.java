// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.DyeItem: only the members this mod calls.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;

public class DyeItem extends Item {
    private static final Map<DyeColor, DyeItem> ITEM_BY_COLOR = new EnumMap<>(DyeColor.class);
    private final DyeColor dyeColor;

    public DyeItem(DyeColor dyeColor, Properties properties) {
        super(properties);
        this.dyeColor = dyeColor;
        ITEM_BY_COLOR.put(dyeColor, this);
    }

    public DyeColor getDyeColor() {
        return dyeColor;
    }
}
