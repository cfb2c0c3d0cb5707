package com.obnerel.voltium.machine;

import java.util.List;

import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * Splits power evenly between storages, handing what a full one refuses on to the others.
 */
public final class EnergyShare {

    private EnergyShare() {
    }

    /** Shares power for real, in int-sized portions, until the targets stop taking it. */
    public static long shareAll(List<IEnergyStorage> targets, long power) {
        long total = 0;
        while (power - total > 0) {
            // share takes an int, so larger amounts go out in Integer.MAX_VALUE portions.
            int cap = (int) Math.min(Integer.MAX_VALUE, power - total);
            int moved = share(targets, cap, false);
            total += moved;
            // This also ends the loop when nothing is taken at all.
            if (moved < cap) {
                // The targets took less than offered, so they are full.
                break;
            }
        }
        return total;
    }

    /** Spreads up to {@code power} over the storages, returning what they took together. */
    public static int share(List<IEnergyStorage> targets, int power, boolean simulate) {
        int have = targets.size();
        if (have == 0 || power <= 0) {
            return 0;
        }

        // Storages that took their whole share stay open for the next pass, gathered at the front;
        // a pass where nothing took anything ends it.
        var given = new int[have];
        var hungry = new int[have];
        for (int i = 0; i < have; i++) {
            hungry[i] = i;
        }
        int taken = 0;
        int still = have;
        while (still > 0 && power - taken > 0) {
            int before = taken;
            int next = 0;
            for (int k = 0; k < still && power - taken > 0; k++) {
                int index = hungry[k];
                int left = still - k;
                // Split what is left evenly over the storages not yet asked this pass, rounding up.
                int share = (int) (((long) power - taken + left - 1) / left);
                IEnergyStorage storage = targets.get(index);
                int accepted;
                if (simulate) {
                    // A simulated receive moves nothing, so ask for everything this storage has been
                    // given so far plus this share, and count only the increase.
                    int offered = (int) Math.min(Integer.MAX_VALUE, (long) given[index] + share);
                    // Subtracting what was already given leaves only this pass's gain.
                    accepted = storage.receiveEnergy(offered, true) - given[index];
                } else {
                    // Real receives stick, so ask only for this share.
                    accepted = storage.receiveEnergy(share, false);
                }
                // Clamp to the offer; a storage that took less than its share is full and drops out.
                accepted = Math.max(0, Math.min(share, accepted));
                given[index] += accepted;
                taken += accepted;
                if (accepted >= share) {
                    // Compacts in place; next never passes k, so no unread entry is overwritten.
                    hungry[next++] = index;
                }
            }
            still = next;
            // Ends the loop when every storage refused; otherwise each pass gives at least one
            // unit.
            if (taken == before) {
                // Nothing took a thing, so neither will anything offered the same again.
                break;
            }
        }
        return taken;
    }
}
