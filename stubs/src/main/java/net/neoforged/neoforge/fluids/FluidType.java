// Stand-in for NeoForge 21.1's net.neoforged.neoforge.fluids.FluidType: only the members this mod calls.
package net.neoforged.neoforge.fluids;

import net.minecraft.network.chat.Component;

public class FluidType {
    public static final int BUCKET_VOLUME = 1000;

    private final String descriptionId;
    private final int lightLevel;
    private final int density;

    public FluidType(Properties properties) {
        this.descriptionId = properties.descriptionId;
        this.lightLevel = properties.lightLevel;
        this.density = properties.density;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public Component getDescription(FluidStack stack) {
        return Component.translatable(getDescriptionId());
    }

    /** Gases have a density of zero or less. */
    public boolean isLighterThanAir() {
        return density <= 0;
    }

    public int getLightLevel(FluidStack stack) {
        return lightLevel;
    }

    public static final class Properties {
        /**
         * An unset id stays this fixed text; NeoForge derives one from the type's registry name
         * instead.
         */
        private String descriptionId = "fluid_type.unnamed";
        private int lightLevel = 0;
        private int density = 1000;

        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties descriptionId(String descriptionId) {
            this.descriptionId = descriptionId;
            return this;
        }

        public Properties lightLevel(int lightLevel) {
            this.lightLevel = lightLevel;
            return this;
        }

        public Properties density(int density) {
            this.density = density;
            return this;
        }
    }
}
