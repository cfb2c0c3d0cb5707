package com.obnerel.voltium.breeder;

import com.obnerel.voltium.Config;

/**
 * The breeder pool's yield, worked out from the cell kinds alone, without blocks.
 */
public final class BreederCore {

  /** Cell kinds, one byte per pool cell. */
  public static final byte EMPTY = 0;

  public static final byte CORE = 1;
  public static final byte BLANKET = 2;
  public static final byte TANK = 3;

  private BreederCore() {}

  /** The FE per step the coolant tanks can carry away. */
  public static int cooling(int tanks) {
    // Clamped so many tanks or a large per-tank value can't overflow int.
    return (int)
        Math.min(
            Integer.MAX_VALUE,
            (long) Config.BREEDER_COOLING_PER_TANK.get() * tanks);
  }

  /** A pool's output: core weight, blanket contacts, breeding blankets and active cores. */
  public record Yield(
      long weight,
      int contacts,
      int breeding,
      boolean[] breeds,
      int active
  ) {
    public static final Yield NONE = new Yield(0, 0, 0, new boolean[0], 0);

    /** The FE per step the cores ask for at the given control. */
    public int demand(int control) {
      // Weight is in hundredths of a core. With base 1000, one lone core (weight 100) and control
      // 100, demand is 1000 * 100 * 100 / 10000 = 1000.
      return (int)
          Math.min(
              Integer.MAX_VALUE,
              (long) Config.BREEDER_BASE_POWER.get() * weight * control / 10_000);
    }
  }

  /**
   * What a pool makes. An active core weighs 100 plus {@link Config#BREEDER_NEIGHBOUR_BONUS} per
   * active neighbour; a blanket beside an active core breeds, with one contact per such core.
   */
  public static Yield yieldOf(int side, byte[] kind, boolean[] active) {
    final int bonus = Config.BREEDER_NEIGHBOUR_BONUS.get();
    long weight = 0;
    int contacts = 0;
    int breeding = 0;
    int count = 0;
    final boolean[] breeds = new boolean[kind.length];
    for (int index = 0; index < kind.length; index++) {
      final boolean core = active[index];
      // Only active cores and blankets are scored. Idle cores, tanks and empty cells are skipped.
      if (!core && kind[index] != BLANKET) continue;
      final int row = index / side;
      final int column = index % side;
      int cores = 0;
      for (int direction = 0; direction < 4; direction++) {
        final int r = row + (direction == 0 ? -1 : direction == 1 ? 1 : 0);
        final int c = column + (direction == 2 ? -1 : direction == 3 ? 1 : 0);
        // Neighbours off the pool edge don't count. There is no wraparound between rows.
        if (r < 0 || c < 0 || r >= side || c >= side) continue;
        if (active[r * side + c]) cores++;
      }
      if (core) {
        // With a bonus of 50, a core with two active neighbours weighs 200.
        weight += 100L + (long) bonus * cores; // weight in hundredths of a core
        count++;
      } else if (cores > 0) {
        // Each adjacent active core adds a contact, but the blanket counts once toward breeding.
        contacts += cores;
        breeding++;
        breeds[index] = true;
      }
    }
    return new Yield(weight, contacts, breeding, breeds, count);
  }

  /** The yield with every core active. */
  public static Yield yieldOf(int side, byte[] kind) {
    final boolean[] active = new boolean[kind.length];
    for (int index = 0; index < kind.length; index++) active[index] = kind[index] == CORE;
    return yieldOf(side, kind, active);
  }
}
