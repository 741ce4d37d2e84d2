// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.properties.ChestType: only the members this mod and the host call.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum ChestType implements StringRepresentable {
    SINGLE("single"),
    LEFT("left"),
    RIGHT("right");

    private final String name;

    ChestType(String name) {
        this.name = name;
    }

    public ChestType getOpposite() {
        return this == LEFT ? RIGHT : this == RIGHT ? LEFT : SINGLE;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
