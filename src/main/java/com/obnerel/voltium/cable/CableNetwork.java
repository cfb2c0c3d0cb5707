package com.obnerel.voltium.cable;

import com.obnerel.voltium.Config;
import com.obnerel.voltium.machine.EnergyShare;
import com.obnerel.voltium.storage.StorageBlockEntity;
import com.obnerel.voltium.storage.StorageNetwork;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * One connected run of cables of a tier and everything it touches.
 */
final class CableNetwork {

    /** A transfer within this many ticks means the network is live. */
    static final int LIVE_TICKS = 20;

    /** Ticks the cooled state must hold before the cables are repainted. */
    static final int SHOW_DELAY = 40;

    /** Cables repainted per call at most. */
    static final int SHOW_BATCH = 512;

    /** Consecutive ticks without enough nitrogen before a cooled network warms up. */
    static final int WARM_AFTER = 2;

    /** A side the network can deliver to. */
    record Endpoint(CableBlockEntity cable, Direction side, BlockPos target) {
        /**
         * After the cable is removed the endpoint yields nothing rather than a cached neighbour.
         */
        @Nullable IEnergyStorage storage() {
            return cable.isRemoved() ? null : cable.neighbour(side);
        }
    }

    final CableTier tier;
    final Set<BlockPos> cables;
    final List<Endpoint> endpoints;
    /** Cryo stations within range of this network. */
    final Set<BlockPos> stations;

    /**
     * Starting at Long.MIN_VALUE means the first roll never looks like the tick directly after the
     * last one.
     */
    private long tick = Long.MIN_VALUE;
    private int moved;
    /**
     * What crossed the network on the previous tick, or zero if the last
     * counted tick was not the one directly before.
     */
    private int movedLastTick;
    /** Last tick that delivered energy or paid upkeep; far in the past, without overflowing {@code now - lastTransfer}. */
    private long lastTransfer = Long.MIN_VALUE / 2;
    private boolean busy;
    /** Rotates so the same endpoint is not always pulled from first. */
    private int pullFrom;
    /** Upkeep already paid this tick. */
    private int upkeepPaid;
    /** Whether nitrogen has the network cooled right now. */
    private boolean cooled;
    /** When {@link #cooled} last changed, or cooling started. */
    private long cooledSince;
    /** Cable-ticks of cooling not yet paid for in millibuckets. */
    private long coolingDebt;
    /** Rotates so one station is not run dry while the next is untouched. */
    private int coolFrom;
    /** Consecutive ticks the wanted nitrogen was not there. */
    private int lacking;
    /** The cooled state last painted onto the cables, or null if unknown. */
    @Nullable private Boolean shown;
    /** The repaint in progress. */
    @Nullable private List<BlockPos> sweep;
    private int sweepAt;
    private boolean sweepTarget;

    CableNetwork(CableTier tier, Set<BlockPos> cables, List<Endpoint> endpoints,
                 Set<BlockPos> stations) {
        this.tier = tier;
        this.cables = cables;
        this.endpoints = endpoints;
        this.stations = stations;
    }

    private void roll(long now) {
        // Repeated calls within one tick keep the counters.
        if (now == tick) return;
        // Carry the count forward only from the directly preceding tick.
        movedLastTick = (now == tick + 1L) ? moved : 0;
        tick = now;
        moved = 0;
        upkeepPaid = 0;
    }

    int limit() {
        // A cooled tier runs at its uncooled limit while warm.
        return tier.cooled() && !cooled ? tier.uncooledLimit() : tier.limit();
    }

    /** Whether the network is cooled right now. */
    boolean cooled() {
        return cooled;
    }

    /** Upkeep still owed this tick: the tier's upkeep per cable, minus what was paid. */
    private int owed(long now) {
        roll(now);
        // Multiplying as a long and clamping avoids int overflow. For example, upkeep 2 on 1000
        // cables is 2000.
        long upkeep = Math.min(Integer.MAX_VALUE, (long) tier.upkeep() * cables.size());
        // This never goes negative, even if more was paid than is due.
        return (int) Math.max(0, upkeep - upkeepPaid);
    }

    /** Takes over the accounting of a network this one replaces. */
    void inherit(CableNetwork old, long now) {
        roll(now);
        if (old.tick == now) {
            // The merged count is capped at this network's limit, so merging cannot open extra
            // room this tick.
            moved = (int) Math.min(limit(), (long) moved + old.moved);
            movedLastTick = Math.max(movedLastTick, old.movedLastTick);
            upkeepPaid = (int) Math.min(Integer.MAX_VALUE, (long) upkeepPaid + old.upkeepPaid);
        } else if (old.tick == now - 1L) {
            // The old network's count was from the previous tick, so it becomes the previous-tick
            // figure.
            movedLastTick = Math.max(movedLastTick, old.moved);
        }
        // Taking the maximum rather than the sum means merging several networks does not double
        // the clocks or the debt.
        lastTransfer = Math.max(lastTransfer, old.lastTransfer);
        coolingDebt = Math.max(coolingDebt, old.coolingDebt);
        lacking = Math.max(lacking, old.lacking);
    }

    /** Whether this network was counted this tick or the last, or is live. */
    boolean recent(long now) {
        return tick >= now - 1L || live(now);
    }

    int room(long now) {
        roll(now);
        return Math.max(0, limit() - moved);
    }

    /** What crossed the network on the previous tick. */
    int throughput(long now) {
        roll(now);
        return movedLastTick;
    }

    /** Whether something was transferred within {@link #LIVE_TICKS}. */
    boolean live(long now) {
        // Because lastTransfer starts at Long.MIN_VALUE / 2, this subtraction cannot overflow.
        return now - lastTransfer <= LIVE_TICKS;
    }

    /**
     * Asks the network for energy on behalf of {@code sender}'s side.
     *
     * @return what was accepted (or, when simulating, what would be)
     */
    int deliver(long now, @Nullable BlockPos sender, int offered, boolean simulate) {
        // busy makes a receive that loops back into this network during sharing get 0.
        if (busy || offered <= 0) return 0;

        // Upkeep is taken out of the offer first.
        int owed = owed(now);
        // Example: offered 100, owed 30, room 50 gives a budget of 50. Offered 20, owed 30 gives
        // -10, which takes the upkeep-only path.
        int budget = (int) Math.min((long) offered - owed, room(now));
        if (budget <= 0 && owed <= 0) return 0;

        List<IEnergyStorage> receivers = new ArrayList<>();
        Set<BlockPos> counted = new HashSet<>();
        // Targets in the sender's own storage network are skipped.
        Level level = endpoints.isEmpty() ? null : endpoints.get(0).cable().getLevel();
        var own = storageAt(level, sender);
        for (Endpoint e : endpoints) {
            // A target touching several cables is offered energy once, and the sender is never fed
            // back.
            if (e.target.equals(sender) || !counted.add(e.target)) continue;
            // The storage networks are compared by identity.
            if (own != null && storageAt(level, e.target) == own) continue;
            IEnergyStorage s = e.storage();
            if (s != null && s.canReceive()) receivers.add(s);
        }
        if (receivers.isEmpty()) return 0;

        busy = true;
        try {
            if (budget <= 0) {
                // Only upkeep is due: take it if any receiver could accept energy.
                int probe = EnergyShare.share(receivers, 1, true);
                if (probe <= 0) return 0;
                // Example: offered 20 while 30 is owed means 20 is taken and 10 is still owed this
                // tick.
                int taken = Math.min(offered, owed);
                if (!simulate) {
                    upkeepPaid += taken;
                    lastTransfer = now;
                }
                return taken;
            }

            int accepted = EnergyShare.share(receivers, budget, simulate);
            if (accepted <= 0) return 0;

            if (!simulate) {
                moved += accepted;
                // Reaching here means budget > 0, so offered > owed and the upkeep is paid in
                // full.
                upkeepPaid += owed;
                lastTransfer = now;
            }
            // Upkeep counts as accepted.
            return accepted + owed;
        } finally {
            busy = false;
        }
    }

    /** The storage network of the block at {@code pos}, or null for anything that is not one. */
    @Nullable
    private static StorageNetwork storageAt(
            @Nullable Level level, @Nullable BlockPos pos) {
        if (level == null || pos == null || !level.isLoaded(pos)) return null;
        return level.getBlockEntity(pos) instanceof
                StorageBlockEntity be ? be.network() : null;
    }

    /**
     * Draws energy from extract-only endpoints and delivers it across the
     * network, up to the room left plus the upkeep owed.
     */
    void pull(long now) {
        int n = endpoints.size();
        if (n == 0) return;
        // Rotate the start so the first endpoint is not always served first.
        int start = Math.floorMod(pullFrom++, n);
        for (int k = 0; k < n; k++) {
            Endpoint e = endpoints.get((start + k) % n);
            // Room and owed are read again for every endpoint because each delivery uses some of
            // them up.
            int want = (int) Math.min(Integer.MAX_VALUE,
                    (long) room(now) + owed(now));
            if (want <= 0) {
                // Nothing more can be taken this tick, so the remaining endpoints are skipped.
                return;
            }
            IEnergyStorage source = e.storage();
            // Only extract-only sources are drawn from. Anything that can also receive is skipped.
            if (source == null || !source.canExtract() || source.canReceive()) continue;
            int drawn = source.extractEnergy(want, true);
            if (drawn <= 0) continue;
            // Ask the network what it would take before extracting for real.
            int offered = deliver(now, e.target, drawn, true);
            if (offered <= 0) continue;
            // The real extraction can return less than was offered, so only what was taken gets
            // delivered.
            int taken = source.extractEnergy(offered, false);
            if (taken <= 0) continue;
            deliver(now, e.target, taken, false);
        }
    }

    /** Resets the cooling clock and, for a cooled tier, starts cooled if any station holds nitrogen. */
    void startCooling(ServerLevel level, long now) {
        cooledSince = now;
        if (!tier.cooled()) return;
        int total = 0;
        for (CryoStationBlockEntity station : stations(level)) total += station.nitrogen();
        // A single millibucket anywhere starts the network cooled, whatever the demand.
        cooled = total > 0;
    }

    /** The loaded cryo stations in range. */
    private List<CryoStationBlockEntity> stations(ServerLevel level) {
        List<CryoStationBlockEntity> found = new ArrayList<>();
        for (BlockPos pos : stations) {
            if (level.isLoaded(pos)
                    && level.getBlockEntity(pos) instanceof CryoStationBlockEntity s
                    && !s.isRemoved()) {
                found.add(s);
            }
        }
        return found;
    }

    /**
     * How much nitrogen this network wants: one millibucket per
     * {@code CABLE_SUPERCONDUCTOR_BLOCKS_PER_MB} cables, rounded up.
     */
    int demand() {
        // The floor of 1 keeps a zero or negative config value from dividing by zero.
        int per = Math.max(1, Config.CABLE_SUPERCONDUCTOR_BLOCKS_PER_MB.get());
        // Rounds up. Example: 10 cables at 4 per mB gives (10 + 3) / 4 = 3.
        return (cables.size() + per - 1) / per;
    }

    /**
     * Draws this tick's nitrogen from the nearby stations and updates whether
     * the network is cooled.
     */
    void cool(ServerLevel level, long now) {
        if (!tier.cooled()) return;

        int per = Math.max(1, Config.CABLE_SUPERCONDUCTOR_BLOCKS_PER_MB.get());
        // Debt grows by one per cable each tick. Example: 10 cables at 4 per mB gives debt 10,
        // want 2, and 2 carried over.
        coolingDebt += cables.size();
        int want = (int) Math.min(Integer.MAX_VALUE, coolingDebt / per);

        List<CryoStationBlockEntity> tanks = stations(level);
        long nitrogen = 0;
        for (var s : tanks) nitrogen += s.nitrogen();
        // Supply needs at least 1 mB in stock even when want is 0.
        boolean supplied = !tanks.isEmpty() && nitrogen >= Math.max(1, want);
        if (supplied) {
            // Only the whole millibuckets paid are removed, so the fraction carries over to the
            // next tick.
            coolingDebt -= (long) want * per;
            // Spread the draw evenly over the stations that still hold some,
            // rotating which one is asked first.
            int remaining = want;
            // The loop repeats because a station may hold less than its share. It stops when the
            // want is met or every station is empty.
            while (remaining > 0) {
                List<CryoStationBlockEntity> withStock = new ArrayList<>();
                for (var s : tanks) if (s.nitrogen() > 0) withStock.add(s);
                if (withStock.isEmpty()) break;
                // This rounds up. Example: 5 over 2 stations gives shares of 3, and the second
                // station is asked for min(3, 2) = 2.
                int share = (remaining + withStock.size() - 1) / withStock.size();
                int start = Math.floorMod(coolFrom++, withStock.size());
                for (int i = 0; i < withStock.size() && remaining > 0; i++) {
                    var s = withStock.get((start + i) % withStock.size());
                    remaining -= s.use(Math.min(share, remaining));
                }
            }
        } else {
            // Keep only the part short of a whole millibucket.
            coolingDebt %= per;
        }

        // The count saturates at Integer.MAX_VALUE instead of wrapping.
        lacking = supplied ? 0 : (int) Math.min(Integer.MAX_VALUE, lacking + 1L);
        // With WARM_AFTER = 2, the first missed tick keeps the network cooled and the second warms
        // it.
        boolean cold = supplied || (cooled && lacking < WARM_AFTER);
        if (cold != cooled) {
            cooled = cold;
            // Resetting cooledSince makes the repaint wait another SHOW_DELAY ticks.
            cooledSince = now;
        }
    }

    /**
     * Paints the cables for the current cooled state once it has held for
     * {@link #SHOW_DELAY}, at most {@link #SHOW_BATCH} cables per call.
     */
    void show(ServerLevel level, long now) {
        if (!tier.cooled()) return;

        // The state changed mid-sweep: start over.
        if (sweep != null && sweepTarget != cooled) {
            sweep = null;
            shown = null;
        }

        if (sweep == null) {
            // A state that flips back within SHOW_DELAY ticks is never painted.
            if (now - cooledSince < SHOW_DELAY) return;
            if (shown != null && shown == cooled) return;
            // A copy of the cables as they stood when painting began.
            sweep = new ArrayList<>(cables);
            sweepAt = 0;
            sweepTarget = cooled;
        }

        // Example: 1300 cables take three calls, painting 512, 512 and 276.
        int end = Math.min(sweep.size(), sweepAt + SHOW_BATCH);
        while (sweepAt < end) {
            BlockPos pos = sweep.get(sweepAt);
            // Unloaded cables keep their state.
            if (level.isLoaded(pos)) {
                BlockState s = level.getBlockState(pos);
                // Positions whose block has changed since the copy was taken lack the property and
                // are skipped.
                if (s.hasProperty(SuperconductorCableBlock.COOLED)
                        && s.getValue(SuperconductorCableBlock.COOLED) != sweepTarget) {
                    // Flag 2 updates clients and flag 16 skips neighbour shape updates. Flag 1 is
                    // not set, so neighbours are not notified.
                    level.setBlock(pos, s.setValue(SuperconductorCableBlock.COOLED, sweepTarget), 2 | 16);
                }
            }
            sweepAt++;
        }

        // shown is set only once the whole sweep is done.
        if (sweepAt >= sweep.size()) {
            shown = sweepTarget;
            sweep = null;
        }
    }
}
