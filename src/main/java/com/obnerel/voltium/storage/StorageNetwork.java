package com.obnerel.voltium.storage;

import com.obnerel.voltium.machine.EnergyShare;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.machine.NumberText;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * A connected group of storage blocks sharing one stored total.
 *
 * <p>Everything here is derived from the members it was built from: counts of each
 * kind and tier, a capacity that is the sum of the cells' capacities, in and out
 * limits that are the sums of the inputs' and outputs' transfer rates, one position
 * per chunk holding a cell, and the neighbouring blocks the outputs face.
 *
 * <p>The stored energy is kept as one number rather than split across the cells. It
 * is laid onto the cells' own fields, in proportion to their capacities, only by
 * {@link #materialize}.
 */
public final class StorageNetwork {

    /** Ticks per rate-averaging window. */
    static final int WINDOW = 20;

    /** Ticks the outputs wait after a push that moved nothing. */
    static final int RETRY_TICKS = 10;

    /** Why this group is not a working network, or {@code null} when it is one. */
    @Nullable
    private final Problem problem;

    /** Every member. */
    final List<StorageBlockEntity> members;

    /** The cells and their capacities, index for index. */
    private final StorageBlockEntity[] cells;
    private final long[] cellCapacity;

    private final long capacity;
    private long total;

    /** The total last laid onto the cells' own fields, for {@link #materialize}. */
    private long materialized;
    private final long inLimit;
    private final long outLimit;
    /** Member counts per kind and tier, flattened {@code kind * 5 + tier}. */
    private final int[] counts;

    /** One cell position per chunk holding cells, marked changed when the total moves. */
    private final List<BlockPos> chunkMarks;

    /** The neighbouring blocks the outputs face, outside the network. */
    private final List<Target> targets;

    /** Set by {@link #retire}; a retired network no longer takes or gives energy. */
    private boolean dead;

    /*
     * Transfer budgets: what the inputs and outputs have used this tick, reset
     * whenever the game time moves on.
     */
    private long budgetTick = Long.MIN_VALUE;
    private long inUsed;
    private long outUsed;
    private long sleepUntil;

    /*
     * Transfer rates: the flow this network saw, averaged per window into the rates
     * and status.
     */
    private long windowStart = Long.MIN_VALUE;
    private long inSum;
    private long outSum;
    private long averageIn;
    private long averageOut;
    private MachineStatus status;

    /** Stored energy moved this tick. */
    private boolean changedThisTick;

    /** Why a group of storage blocks is not a working network. */
    public enum Problem {
        /** The structure is not formed. */
        NOT_FORMED,

        /** The structure has more blocks than one network may hold. */
        TOO_LARGE,
    }

    StorageNetwork(ServerLevel level, List<StorageBlockEntity> members, @Nullable Problem problem) {
        this.members = members;
        this.problem = problem;

        this.counts = new int[StorageKind.values().length * 5];
        List<StorageBlockEntity> cellList = new ArrayList<>();
        long in = 0;
        long out = 0;

        Set<BlockPos> positions = new HashSet<>();
        for (StorageBlockEntity member : members) {
            positions.add(member.getBlockPos());
        }
        List<Target> found = new ArrayList<>();
        Map<Long, BlockPos> marks = new LinkedHashMap<>();
        for (StorageBlockEntity member : members) {
            if (!(member.getBlockState().getBlock() instanceof StorageBlock block)) {
                continue;
            }
            // Holds only while there are at most five tiers. A sixth tier would share an index
            // with the next kind.
            counts[block.kind().ordinal() * 5 + block.tier().ordinal()]++;
            switch (block.kind()) {
                case CELL -> {
                    cellList.add(member);
                    // The first cell found in each chunk is its mark. LinkedHashMap keeps member
                    // order.
                    marks.putIfAbsent(new ChunkPos(member.getBlockPos()).toLong(), member.getBlockPos());
                }
                case INPUT -> in += block.transferPerBlock();
                case OUTPUT -> {
                    out += block.transferPerBlock();
                    // Only a working network collects targets. A problem group never pushes.
                    if (problem == null) {
                        for (Direction direction : Direction.values()) {
                            BlockPos pos = member.getBlockPos().relative(direction);
                            // Members are excluded, so outputs never push back into their own
                            // network.
                            if (!positions.contains(pos)) {
                                // The capability is asked for on the neighbour's side that faces
                                // the output.
                                found.add(new Target(pos, direction.getOpposite(), level));
                            }
                        }
                    }
                }
                default -> {
                }
            }
        }

        // The total starts as the sum of what the cells hold, each clamped to its capacity.
        this.cells = cellList.toArray(StorageBlockEntity[]::new);
        this.cellCapacity = new long[cells.length];
        long capacity = 0;
        long stored = 0;
        for (int i = 0; i < cells.length; i++) {
            long cap = Math.max(0, cells[i].capacityPerBlock());
            cellCapacity[i] = cap;
            if (cells[i].stored > cap) {
                cells[i].stored = cap; // nothing may hold past its capacity
                cells[i].setChanged();
            }
            // Overflow shows as a negative sum only while both operands are non-negative.
            // Capacities are clamped at 0 for that reason.
            capacity = saturatedAdd(capacity, cap);
            stored = saturatedAdd(stored, cells[i].stored);
        }
        this.capacity = capacity;
        // Clamped again in case the saturated sums differ.
        this.total = Math.min(stored, capacity);
        this.materialized = total;
        this.inLimit = in;
        this.outLimit = out;
        this.chunkMarks = new ArrayList<>(marks.values());
        this.targets = found;
        // A problem outranks FULL. An empty network with no cells has total 0 and capacity 0, so
        // it reads FULL.
        this.status = problem == Problem.TOO_LARGE ? MachineStatus.TOO_LARGE
                : problem == Problem.NOT_FORMED ? MachineStatus.NOT_FORMED
                : total >= capacity
                ? MachineStatus.FULL
                : MachineStatus.IDLE;
    }

    /** Adds, clamping to {@link Long#MAX_VALUE} on overflow. */
    private static long saturatedAdd(long a, long b) {
        long sum = a + b;
        return sum < 0 ? Long.MAX_VALUE : sum;
    }

    /** @return whether this is a working network that has not been retired. */
    public boolean valid() {
        return problem == null && !dead;
    }

    /** @return why this group is not a working network, or {@code null} when it is one. */
    @Nullable
    public Problem problem() {
        return problem;
    }

    /*
     * Accounting
     */

    /** @return stored energy. */
    public long total() {
        return total;
    }

    /** @return the sum of the cells' capacities. */
    public long capacity() {
        return capacity;
    }

    /** @return the inbound network cap: the sum of its input caps. */
    public long inLimit() {
        return inLimit;
    }

    /** @return the outbound network cap: the sum of its output caps. */
    public long outLimit() {
        return outLimit;
    }

    /** @return the average inflow over the last finished window; 0 before one. */
    public long averageIn() {
        return averageIn;
    }

    /** @return the average outflow over the last finished window; 0 before one. */
    public long averageOut() {
        return averageOut;
    }

    public MachineStatus status() {
        return status;
    }

    /** @return the number of blocks in this network. */
    public int size() {
        return members.size();
    }

    /** @return how many blocks of {@code kind * 5 + tier} it holds. */
    public int count(int flat) {
        return flat >= 0 && flat < counts.length ? counts[flat] : 0;
    }

    /*
     * Interactions
     */

    private void budget(long now) {
        if (now != budgetTick) {
            budgetTick = now;
            inUsed = 0;
            outUsed = 0;
        }
    }

    /**
     * Takes energy in through an input: limited by the room left and by the inputs'
     * remaining budget this tick.
     *
     * @return the amount accepted, possibly none
     */
    int receive(long now, int amount, boolean simulate) {
        if (!valid() || amount <= 0) {
            return 0;
        }
        budget(now);
        long room = capacity - total;
        // With an inLimit of 1,000, 600 already used this tick, plenty of room and 800 offered,
        // 400 are accepted. The cast is exact because allowed never exceeds amount.
        long allowed = Math.min(amount, Math.min(room, inLimit - inUsed));
        if (allowed <= 0) {
            return 0;
        }
        if (!simulate) {
            total += allowed;
            inUsed += allowed;
            inSum += allowed;
            changedThisTick = true;
        }
        return (int) allowed;
    }

    /**
     * Gives energy out through an output: limited by the stored total and by the
     * outputs' remaining budget this tick.
     *
     * @return the amount extracted, possibly none
     */
    int extract(long now, int amount, boolean simulate) {
        if (!valid() || amount <= 0) {
            return 0;
        }
        budget(now);
        // The out budget is shared by every output for the tick and is reset by budget().
        long allowed = Math.min(amount, Math.min(total, outLimit - outUsed));
        if (allowed <= 0) {
            return 0;
        }
        if (!simulate) {
            total -= allowed;
            outUsed += allowed;
            outSum += allowed;
            changedThisTick = true;
        }
        return (int) allowed;
    }

    /**
     * Draws energy for a charger. Limited only by the stored total, not by the out
     * limit; it still counts towards the outflow rate.
     *
     * @return the amount drawn, possibly none
     */
    long draw(long amount) {
        if (!valid() || amount <= 0) {
            return 0;
        }
        // No budget is applied and outUsed is untouched, so chargers never reduce what outputs may
        // push.
        long allowed = Math.min(amount, total);
        if (allowed <= 0) {
            return 0;
        }
        total -= allowed;
        outSum += allowed;
        changedThisTick = true;
        return allowed;
    }

    /**
     * Pushes stored energy from the outputs into the loaded neighbours they face,
     * within the out budget. A push that moves nothing pauses pushing for
     * {@link #RETRY_TICKS}. Also updates the averaged rates and status each window.
     */
    void tick(ServerLevel level) {
        long now = level.getGameTime();
        budget(now);
        // Pushing is skipped while asleep, when empty, with no targets, or once the out budget is
        // spent.
        if (total > 0 && now >= sleepUntil && !targets.isEmpty() && outUsed < outLimit) {
            // Whoever still accepts shares it; the stored total and the remaining out
            // budget are the ceiling.
            List<IEnergyStorage> takers = new ArrayList<>();
            for (Target target : targets) {
                if (level.isLoaded(target.pos)) {
                    IEnergyStorage storage = target.cache.getCapability();
                    if (storage != null && storage.canReceive()) {
                        takers.add(storage);
                    }
                }
            }
            // Clamped to an int for the share call.
            int given = (int) Math.min(Integer.MAX_VALUE, Math.min(total, outLimit - outUsed));
            int moved = EnergyShare.share(takers, given, false);
            if (moved > 0) {
                total -= moved;
                outUsed += moved;
                outSum += moved;
                changedThisTick = true;
            } else {
                // No takers, or takers that refused, both pause pushing for RETRY_TICKS.
                sleepUntil = now + RETRY_TICKS;
            }
        }

        // Inflow and outflow rates, every WINDOW. Status follows the dominant flow.
        if (windowStart == Long.MIN_VALUE || now < windowStart) windowStart = now;
        if (now - windowStart >= WINDOW) {
            averageIn = inSum / WINDOW;
            averageOut = outSum / WINDOW;
            inSum = 0;
            outSum = 0;
            windowStart = now;
            // FULL takes precedence over flow. Equal averages, including both 0, read IDLE.
            if (total >= capacity) status = MachineStatus.FULL;
            else if (averageIn > averageOut) status = MachineStatus.CHARGING;
            else if (averageOut > averageIn) status = MachineStatus.DISCHARGING;
            else status = MachineStatus.IDLE;
        }

        // Chunks are marked at most once per tick, however many transfers happened.
        if (changedThisTick) {
            changedThisTick = false;
            markChunks(level);
        }
    }

    /**
     * Marks one loaded cell per chunk as changed, so the chunks holding cells get saved.
     */
    void markChunks(ServerLevel level) {
        for (BlockPos mark : chunkMarks) {
            if (level.isLoaded(mark)) {
                level.blockEntityChanged(mark);
            }
        }
    }

    /**
     * Lays {@link #total()} onto the cells' own fields, each receiving its capacity's
     * share. Does nothing when the total has not changed since the last call.
     */
    public void materialize() {
        // Unchanged totals skip the work. Because materialized starts equal to total, nothing is
        // written until the total moves.
        if (total == materialized || cells.length == 0) {
            return;
        }
        BigInteger amount = BigInteger.valueOf(total);
        // BigInteger keeps total times capacity from overflowing a long. Using max(1, …) avoids
        // dividing by zero.
        BigInteger capacities = BigInteger.valueOf(Math.max(1, capacity));
        long distributed = 0;
        for (int i = 0; i < cells.length; i++) {
            long share = capacity <= 0
                    ? 0
                    : amount.multiply(BigInteger.valueOf(cellCapacity[i])).divide(capacities).longValue();
            // Never more than the cell's own capacity, so every cell stays within its bound.
            share = Math.min(share, cellCapacity[i]);
            cells[i].stored = share;
            distributed += share;
        }
        // Integer division loses units; they go to the first cells that still have room.
        long slack = total - distributed;
        // For cells of capacity 3, 3 and 4 with a total of 7, the shares are 2, 2 and 2. The one
        // lost unit goes to the first cell, giving 3, 2 and 2.
        for (int i = 0; i < cells.length && slack > 0; i++) {
            long room = Math.min(slack, cellCapacity[i] - cells[i].stored);
            if (room > 0) {
                cells[i].stored += room;
                slack -= room;
            }
        }
        materialized = total;
    }

    /**
     * Lays the total onto the cells and marks this network as no longer valid.
     */
    void retire() {
        // Materialized before marking dead, so the cells keep the final total once the network
        // stops trading.
        materialize();
        dead = true;
    }

    /*
     * Outward transfer
     */

    /** A neighbour an output faces, with a cached energy capability lookup. */
    private static final class Target {
        final BlockPos pos;
        final BlockCapabilityCache<IEnergyStorage, Direction> cache;

        Target(BlockPos pos, Direction face, ServerLevel level) {
            this.pos = pos;
            this.cache = BlockCapabilityCache.create(
                    Capabilities.EnergyStorage.BLOCK, level, pos, face);
        }
    }

    /*
     * Large numbers
     */

    /** Compact decimal quantity for display: exact under 10,000, then k/M/G/T/P/E. */
    public static String compact(long value) {
        // Math.abs(Long.MIN_VALUE) stays negative, so that value takes the exact branch.
        long abs = Math.abs(value);
        if (abs < 10_000) {
            return NumberText.number(value);
        }
        String[] suffix = {"k", "M", "G", "T", "P", "E"};
        double scaled = value;
        int step = -1;
        // Stops at E, the last suffix. 12,345 scales once to 12.345 with "k" and one decimal. A
        // value that would round up to 1000 moves on to the next unit.
        while (Math.abs(scaled) >= 999.5 && step < suffix.length - 1) {
            scaled /= 1000.0;
            step++;
        }
        int decimals = Math.abs(scaled) >= 100 ? 0 : (Math.abs(scaled) >= 10 ? 1 : 2);
        return NumberText.decimal(scaled, decimals) + " " + suffix[step];
    }
}
