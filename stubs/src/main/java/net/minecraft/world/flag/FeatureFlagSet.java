// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.flag;

/** The game features turned on; the stand-in has only the vanilla set. */
public final class FeatureFlagSet {
    static final FeatureFlagSet VANILLA = new FeatureFlagSet();

    private FeatureFlagSet() {}
}
