// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.SoundType: only the sound types this mod and the stand-in blocks name (no sound is played).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType WOOD = new SoundType("wood", 1.0F, 1.0F);
    public static final SoundType GRASS = new SoundType("grass", 1.0F, 1.0F);
    public static final SoundType METAL = new SoundType("metal", 1.0F, 1.5F);
    public static final SoundType COPPER_GRATE = new SoundType("copper_grate", 1.0F, 1.0F);

    private final String name;

    private SoundType(String name, float volume, float pitch) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "SoundType{" + name + "}";
    }
}
