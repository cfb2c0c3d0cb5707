// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.dimension;

import java.util.OptionalLong;

/** A dimension's fixed traits (only those callers read). */
public record DimensionType(OptionalLong fixedTime, boolean hasSkyLight, boolean hasCeiling, int minY, int height) {
    /** Stand-in presets. */
    public static final DimensionType OVERWORLD = new DimensionType(OptionalLong.empty(), true, false, -64, 384);
    public static final DimensionType NETHER = new DimensionType(OptionalLong.of(18000L), false, true, 0, 256);
    public static final DimensionType END = new DimensionType(OptionalLong.of(6000L), false, false, 0, 256);

    public boolean hasFixedTime() { return fixedTime.isPresent(); }
}
