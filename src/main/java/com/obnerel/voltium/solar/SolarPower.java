package com.obnerel.voltium.solar;

/**
 * The tower's formulas: the sun's strength, the mirror search radius, the heat and the
 * receiver's glow.
 */
public final class SolarPower {
    /** What {@link #sun} returns at full strength. */
    public static final int FULL_SUN = 1000;

    /**
     * The sun height, as a cosine, at which strength reaches FULL_SUN.
     */
    private static final double FULL_AT = 0.4;

    private SolarPower() {}

    /**
     * The sun's strength in permille for a time of day: zero while the sun's height is not above
     * zero, rising with its height and {@link #FULL_SUN} from a height of {@link #FULL_AT} up.
     */
    public static int sun(float timeOfDay) {
        // A timeOfDay of 0 gives height 1 and full strength; 0.25 gives height 0, which returns 0.
        // At 0.2 the height is 0.309, giving 0.309 / 0.4 × 1000 = 773.
        double height = Math.cos(timeOfDay * 2.0 * Math.PI);
        if (height <= 0) return 0;
        return (int) Math.round(Math.min(1.0, height / FULL_AT) * FULL_SUN);
    }

    /** The mirror search radius: the tower's height plus {@code extra}. */
    public static int radius(int height, int extra) {
        return height + extra;
    }

    /**
     * The heat: {@code perMirror} for each mirror, capped at {@code limit} and scaled by the sun,
     * rounded down.
     */
    public static int heat(int mirrors, int sun, int perMirror, int limit) {
        if (mirrors <= 0 || sun <= 0) return 0;
        // Long multiplication keeps mirrors × perMirror from overflowing int. For example, 50
        // mirrors at 40 each with limit 1500 gives 1500, and sun 500 then gives 750.
        long full = Math.min(limit, (long) mirrors * perMirror);
        // Sun is capped at FULL_SUN, so the heat never exceeds limit.
        return (int) (full * Math.min(sun, FULL_SUN) / FULL_SUN);
    }

    /** The receiver's glow, 0 to 3, for the heat measured against {@code limit}. */
    public static int glow(int heat, int limit) {
        if (heat <= 0 || limit <= 0) return 0;
        // The thresholds are 2/3 and 1/3 of limit, in long to avoid overflow. With limit 1500,
        // heat from 1000 up glows 3, from 500 up glows 2, and below that 1.
        if (heat * 3L >= limit * 2L) return 3;
        if (heat * 3L >= limit) return 2;
        return 1;
    }
}
