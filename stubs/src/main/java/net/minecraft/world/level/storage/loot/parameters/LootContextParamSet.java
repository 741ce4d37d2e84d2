// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.loot.parameters.LootContextParamSet: a named kind of loot context.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSet {
    LootContextParamSet() {
    }
}
