package com.obnerel.voltium.reactor;

import com.obnerel.voltium.Config;

/**
 * The reactor's core model, as pure functions over the core layout.
 */
public final class ReactorCore {
    /** Slot kinds for {@link #compute}, one byte per slot so a core fits in a small array. */
    public static final byte EMPTY = 0;

    public static final byte CELL = 1;
    public static final byte ROD = 2;

    private ReactorCore() {
    }

    /**
     * What a core layout yields.
     *
     * @param weight     weighted flux: cells powered, fattened by adjacency
     * @param heat       mean heat factor; scales the core temperature
     * @param active     cells powered
     */
    public record Yield(long weight, double heat, int active) {
        public static final Yield NONE = new Yield(0, 0, 0);

        /**
         * Energy this tick at the given control setting: the base rate times the weight, times
         * the control level.
         */
        public int power(int control) {
            // One isolated cell has weight 100, so at control 100 it makes exactly the base power.
            // Capped at Integer.MAX_VALUE.
            return (int) Math.min(Integer.MAX_VALUE,
                    Config.REACTOR_BASE_POWER.get().longValue() * weight * control / 10_000L);
        }

        /** Target temperature at the given control setting; scales linearly with control. */
        public double temperature(int control) {
            // Linear in control; at control 100 it is heat times the per-heat factor.
            return heat * Config.REACTOR_TEMPERATURE_PER_HEAT.get() * control / 100.0;
        }
    }

    /**
     * Yield for a square, axis-aligned core.
     *
     * <p>Each powered cell gains weight and heat for its powered neighbours; neighbouring control
     * rods cool it.
     *
     * @param side   slice edge in slots; {@code kind} holds {@code side * side} slots
     * @param kind   per-slot {@link ReactorCore#EMPTY}/{@link ReactorCore#CELL}/{@link ReactorCore#ROD}
     * @param active per-slot power state, same indexing
     */
    public static Yield compute(int side, byte[] kind, boolean[] active) {
        int bonus = Config.REACTOR_NEIGHBOUR_BONUS.get();
        double heatPerNeighbour = Config.REACTOR_NEIGHBOUR_HEAT.get() / 100.0;
        double cooling = Config.REACTOR_ROD_COOLING.get() / 100.0;
        long weight = 0;
        double heat = 0;
        int count = 0;
        for (int index = 0; index < kind.length; index++) {
            // Only powered slots count; an unpowered cell adds nothing and acts as empty to its
            // neighbours.
            if (!active[index]) {
                continue;
            }
            int row = index / side;
            int column = index % side;
            int cells = 0;
            int rods = 0;
            for (int direction = 0; direction < 4; direction++) {
                // Directions 0 to 3: row above, row below, column left, column right. Edge slots
                // have fewer neighbours.
                int r = row + (direction == 0 ? -1 : direction == 1 ? 1 : 0);
                int c = column + (direction == 2 ? -1 : direction == 3 ? 1 : 0);
                if (r < 0 || c < 0 || r >= side || c >= side) {
                    continue;
                }
                int other = r * side + c;
                // A powered neighbour counts as a cell; an unpowered rod counts as cooling.
                if (active[other]) {
                    cells++;
                } else if (kind[other] == ROD) {
                    rods++;
                }
            }
            // Heat grows with the square of this. At 0.25 per neighbour, two powered neighbours
            // give 1.5, so 2.25.
            double warm = 1 + heatPerNeighbour * cells;
            weight += 100L + (long) bonus * cells;
            // Each rod takes its share off the heat, down to 0 and never below; one rod at 0.3
            // turns 2.25 into 1.575.
            heat += warm * warm * Math.max(0, 1 - cooling * rods);
            count++;
        }
        // Weight is summed over cells, heat averaged; no powered cell yields NONE.
        return count == 0 ? Yield.NONE : new Yield(weight, heat / count, count);
    }

    /** Yield with every cell slot powered; what a full rod load would quote. */
    public static Yield computeAll(int side, byte[] kind) {
        boolean[] active = new boolean[kind.length];
        for (int index = 0; index < kind.length; index++) {
            active[index] = kind[index] == CELL;
        }
        return compute(side, kind, active);
    }
}
