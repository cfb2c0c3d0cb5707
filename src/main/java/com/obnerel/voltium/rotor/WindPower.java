package com.obnerel.voltium.rotor;

/**
 * The wind nacelle's output as pure arithmetic, free of world access: callers
 * pass in the level's height, weather and time.
 */
public final class WindPower {

    private static final double TURN = Math.PI * 2;

    private WindPower() {}

    /**
     * The height curve: {@code atSeaLevel} at and below the sea line, growing
     * {@code perBlock} per block above it, capped at {@code max}. If
     * {@code atSeaLevel} is above {@code max}, {@code max} is returned.
     */
    public static double height(int y, int seaLevel, double atSeaLevel, double perBlock, double max) {
        double grown = atSeaLevel + Math.max(0, y - seaLevel) * perBlock;
        // Example: atSeaLevel 1.0, perBlock 0.01, max 2.0. Forty blocks above sea gives 1.4, and
        // anywhere at or below sea gives 1.0.
        return Math.max(Math.min(atSeaLevel, max), Math.min(max, grown));
    }

    /**
     * The weather factor: {@code thunder} while thundering, {@code rain}
     * while raining, otherwise 1.
     */
    public static double weather(boolean raining, boolean thundering, double rain, double thunder) {
        if (thundering) return thunder;
        if (raining) return rain;
        return 1.0;
    }

    /**
     * A deterministic gust factor in {@code [low, high]}: three sines summed
     * over game time and the block's horizontal position. Swapped bounds are
     * put in order.
     */
    public static double gust(long time, int x, int z, int period, double low, double high) {
        double t = (double) time / Math.max(1, period);
        // Offsets the phase by position, so blocks far apart gust out of step.
        double place = (x * 0.731 + z * 0.419) / 96.0;
        double wave = 0.5 * Math.sin(TURN * (t + place))
                + 0.3 * Math.sin(TURN * (t / 0.37 + place * 1.7 + 0.25))
                + 0.2 * Math.sin(TURN * (t / 0.13 + place * 3.1 + 0.6));
        double lo = Math.min(low, high);
        double hi = Math.max(low, high);
        // The amplitudes sum to 1, so wave lies in [-1, 1]. It maps onto [0, 1], then onto [lo,
        // hi].
        return lo + (hi - lo) * ((wave + 1.0) / 2.0);
    }

    /** {@code base × height × weather × gust}, rounded, kept within {@code [0, max]}. */
    public static int output(int base, double height, double weather, double gust, int max) {
        double watts = base * height * weather * gust;
        // A negative product, such as from a negative factor, yields 0.
        return (int) Math.max(0L, Math.min(max, Math.round(watts)));
    }
}
