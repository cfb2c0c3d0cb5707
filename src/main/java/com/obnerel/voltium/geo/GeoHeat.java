package com.obnerel.voltium.geo;

import com.obnerel.voltium.Config;

/**
 * How hot the bore is, from the depth of the column and the lava around its bottom.
 *
 * <p>The formula takes the config values as arguments so it can be used without a config file.
 */
public final class GeoHeat {
    /** Full heat, in permille. */
    public static final int FULL = 1000;

    private GeoHeat() {}

    /**
     * The heat of the rock from how far the column has to go, in permille.
     *
     * @param endY the Y of the lowest pipe
     * @param bottomY the lowest Y of the world
     * @param coldY the Y at and above which there is no heat at all
     * @param hotLayers how many layers above the bottom are at full heat
     */
    public static int depth(int endY, int bottomY, int coldY, int hotLayers) {
        int hotY = bottomY + Math.max(0, hotLayers);
        // hotY >= coldY also keeps the division below from dividing by zero or going negative.
        if (endY >= coldY || hotY >= coldY) {
            return 0;
        }
        if (endY <= hotY) {
            return FULL;
        }
        // Linear between the hot and cold layers. With bottom -64, 8 hot layers and cold at 0,
        // hotY is -56, so a pipe ending at -28 gives 1000 * 28 / 56 = 500.
        return (int) Math.round((double) FULL * (coldY - endY) / (coldY - hotY));
    }

    /** The allowance for lava at the bottom of the well, capped at {@code max} before it is scaled by ten. */
    public static int lava(int sources, int perBlock, int max) {
        // With 5 per block, a max of 20 and 6 sources, min(20, 30) = 20, which is scaled to 200
        // permille. A negative product gives 0.
        return 10 * Math.max(0, Math.min(max, sources * perBlock));
    }

    public static int total(int endY, int bottomY, int sources, int coldY, int hotLayers, int perBlock, int max) {
        // Depth and lava together never pass full heat.
        return Math.min(FULL, depth(endY, bottomY, coldY, hotLayers) + lava(sources, perBlock, max));
    }

    /** The total with the configured numbers. */
    public static int total(int endY, int bottomY, int sources) {
        return total(endY, bottomY,
                sources,
                Config.GEO_COLD_Y.get(),
                Config.GEO_HOT_LAYERS.get(),
                Config.GEO_LAVA_BONUS.get(),
                Config.GEO_LAVA_BONUS_MAX.get());
    }
}
