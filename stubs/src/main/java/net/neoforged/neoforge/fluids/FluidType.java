// Stand-in for the host (NeoForge), written from the mod's calls; not the real thing.
package net.neoforged.neoforge.fluids;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.jetbrains.annotations.Nullable;

/** What kind of fluid a fluid is: its name, density, viscosity and temperature. */
public class FluidType {
    public static final int BUCKET_VOLUME = 1000;

    private @Nullable String descriptionId;
    private final int density, viscosity, temperature, lightLevel;

    public FluidType(Properties properties) {
        descriptionId = properties.descriptionId;
        density = properties.density;
        viscosity = properties.viscosity;
        temperature = properties.temperature;
        lightLevel = properties.lightLevel;
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = NeoForgeRegistries.FLUID_TYPES.getKey(this);
            // An unregistered type gets fluid_type.unregistered here. NeoForge builds the key with
            // Util.makeDescriptionId, which gives fluid_type.unregistered_sadface.
            descriptionId = id == null ? "fluid_type.unregistered" : id.toLanguageKey("fluid_type");
        }
        return descriptionId;
    }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    public int getLightLevel(FluidStack stack) { return lightLevel; }
    public boolean isLighterThanAir() { return density <= 0; }

    @Override public String toString() { return getDescriptionId(); }

    /**
     * NeoForge's Properties also set sounds, rarity, motion and more; this stub keeps these five
     * values.
     */
    public static final class Properties {
        private @Nullable String descriptionId;
        private int density = 1000, viscosity = 1000, temperature = 300, lightLevel = 0;

        private Properties() {}

        public static Properties create() { return new Properties(); }
        public Properties descriptionId(String id) { descriptionId = id; return this; }
        public Properties density(int v) { density = v; return this; }
        public Properties viscosity(int v) { viscosity = v; return this; }
        public Properties temperature(int v) { temperature = v; return this; }
        public Properties lightLevel(int v) { lightLevel = v; return this; }
    }
}
