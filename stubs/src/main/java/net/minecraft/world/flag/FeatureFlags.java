// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final FeatureFlagSet VANILLA_SET = FeatureFlagSet.VANILLA;
    public static final FeatureFlagSet DEFAULT_FLAGS = FeatureFlagSet.VANILLA;

    private FeatureFlags() {}
}
