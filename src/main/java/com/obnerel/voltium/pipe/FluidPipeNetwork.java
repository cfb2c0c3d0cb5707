/*
 * Pools the fluid of one connected set of pipes as a single amount of one fluid kind, bounded by
 * capacity. Neighbouring handlers are reached through endpoints: pull draws from them and push
 * feeds them, while fill and drain serve direct transfers. All four are limited per pipe per tick
 * by throughput, tracked in counters that roll over when the tick changes. The pool is written
 * back into each member pipe's share only by materialize, which runs on save, leave and retire;
 * touch marks the chunks unsaved at most once between saves. show sweeps the pipes in batches to
 * update their displayed fluid and level, inherit carries state over from a replaced network, and
 * retire makes every later transfer a no-op.
 */
package com.obnerel.voltium.pipe;

import com.obnerel.voltium.Voltium;
import com.obnerel.voltium.tank.Tank;
import com.obnerel.voltium.tank.TankBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

final class FluidPipeNetwork {

    /**
     * Ticks a network keeps its fluid kind after its last flow when empty, stays live, remembers a
     * sender, and waits between starting display sweeps.
     */
    static final int HOLD_TICKS = 20;
    /**
     * Most pipe positions one show call updates; larger networks finish a sweep over several
     * calls.
     */
    static final int SHOW_BATCH = 512;

    /**
     * A pipe face touching a non-pipe block at target; mode and handler are read fresh from the
     * pipe on every use.
     */
    record Endpoint(FluidPipeBlockEntity pipe, Direction side, BlockPos target) {

        @Nullable
        IFluidHandler handler() {
            // A removed pipe yields no handler, so pull and push skip that endpoint.
            return pipe.isRemoved() ? null : pipe.neighbour(side);
        }

        PipeMode mode() {
            return pipe.mode(side);
        }

        BlockPos owner() {
            // Goes through owner so all faces touching one multiblock tank report the same
            // position.
            return FluidPipeNetwork.owner(pipe.getLevel(), target);
        }
    }

    // A tank is one endpoint however many blocks it spans
    static BlockPos owner(@Nullable Level level, BlockPos pos) {
        Tank tank = tank(level, pos);
        // The tank's min corner serves as its single position; other blocks get an immutable copy
        // so the result can be kept as a map key.
        return tank != null ? tank.min() : pos.immutable();
    }

    @Nullable
    private static Tank tank(@Nullable Level level, BlockPos pos) {
        // A null level, an unloaded position or a block entity that is not a tank gives no tank.
        if (level == null
                || !level.isLoaded(pos)
                || !(level.getBlockEntity(pos) instanceof TankBlockEntity tank)) {
            return null;
        }
        Tank found = tank.tank();
        // A tank that exists but is not valid counts as no tank.
        return found != null && found.valid() ? found : null;
    }

    /**
     * Fixed copy of the member positions at construction; unlike members it does not shrink when a
     * pipe leaves.
     */
    final Set<BlockPos> pipes;
    /**
     * Member pipes by position that materialize splits the amount over and that leave removes
     * from.
     */
    private final Map<BlockPos, FluidPipeBlockEntity> members;
    final List<Endpoint> endpoints;
    final Set<BlockPos> borders;
    /**
     * Chunks that touch marks unsaved so a changed amount gets persisted.
     */
    private final List<LevelChunk> chunks;
    private final long capacity;

    /**
     * Fluid identity only, held as a 1-unit stack; the real quantity lives in amount.
     */
    private FluidStack kind = FluidStack.EMPTY;
    private long amount;
    /**
     * Amount last written into member shares; materialize does nothing while the two are equal.
     */
    private long materialized;
    private boolean dead;
    /**
     * Set by touch and cleared by saved, so the chunks are flagged once per save cycle.
     */
    private boolean marked;

    /**
     * Tick the counters belong to; starting at MIN_VALUE makes the first roll treat the previous
     * tick as zero.
     */
    private long tick = Long.MIN_VALUE;
    private int in;
    private int out;
    private int inLastTick;
    private int outLastTick;
    /**
     * Per-pipe amounts passed this tick, index 0 in and index 1 out, checked against each pipe's
     * throughput.
     */
    private final Map<BlockPos, int[]> flow = new HashMap<>();

    /**
     * Half of MIN_VALUE keeps now - lastFlow from overflowing while still making live false at
     * first.
     */
    private long lastFlow = Long.MIN_VALUE / 2;

    /**
     * Owner positions that filled the network, with the tick they did so; push does not feed them
     * unless forced.
     */
    private final Map<BlockPos, Long> senders = new HashMap<>();
    /**
     * Grows on each pull so a different endpoint is asked first each time.
     */
    private int pullFrom;

    private FluidStack shownKind = FluidStack.EMPTY;
    /**
     * -1 matches no real level, so the first show always starts a sweep.
     */
    private int shownLevel = -1;
    private long showStarted = Long.MIN_VALUE / 2;
    @Nullable
    private List<BlockPos> sweep;
    private int sweepAt;
    private FluidStack sweepKind = FluidStack.EMPTY;
    private int sweepLevel;

    FluidPipeNetwork(LinkedHashMap<BlockPos, FluidPipeBlockEntity> members, List<Endpoint> endpoints,
                     Set<BlockPos> borders, List<LevelChunk> chunks, long capacity,
                     FluidStack kind, long amount) {
        this.members = members;
        this.pipes = Set.copyOf(members.keySet());
        this.endpoints = endpoints;
        this.borders = borders;
        this.chunks = chunks;
        this.capacity = capacity;
        // The kind is kept only when there is fluid.
        this.kind = amount > 0 ? kind.copyWithAmount(1) : FluidStack.EMPTY;
        // Fluid beyond capacity is dropped, e.g. 1500 into capacity 1000 leaves 1000; materialized
        // keeps 1500 so the next materialize rewrites the shares, and touch gets the cut amount
        // saved.
        this.amount = Math.min(amount, capacity);
        this.materialized = amount;

        if (this.amount != amount) {
            touch();
        }
    }

    long capacity() {
        return capacity;
    }

    long amount() {
        return amount;
    }

    // Per-tick flow counters, moved to the last-tick totals when the tick changes
    private void roll(long now) {
        if (now == tick) {
            return;
        }
        // Counters become last-tick totals only when now is exactly the next tick, e.g. tick 10
        // with in 40: roll(11) gives 40, roll(13) gives 0.
        inLastTick = now == tick + 1 ? in : 0;
        outLastTick = now == tick + 1 ? out : 0;
        tick = now;
        in = 0;
        out = 0;
        flow.clear();
    }

    private int[] flow(FluidPipeBlockEntity pipe) {
        // Created lazily and discarded by roll at each new tick.
        return flow.computeIfAbsent(pipe.getBlockPos(), key -> new int[2]);
    }

    // What is left of this tick's throughput at a pipe, in or out
    private int roomIn(FluidPipeBlockEntity pipe) {
        int[] passed = flow.get(pipe.getBlockPos());
        // E.g. throughput 100 with 30 already in leaves 70; clamped to 0 if throughput is below
        // what already passed.
        return Math.max(0, pipe.throughput() - (passed != null ? passed[0] : 0));
    }

    private int roomOut(FluidPipeBlockEntity pipe) {
        int[] passed = flow.get(pipe.getBlockPos());
        return Math.max(0, pipe.throughput() - (passed != null ? passed[1] : 0));
    }

    FluidStack kind(long now) {
        // An empty network forgets its kind only after HOLD_TICKS without flow, so until then
        // accepts still rejects other fluids.
        if (amount <= 0 && !kind.isEmpty() && now - lastFlow > HOLD_TICKS) {
            kind = FluidStack.EMPTY;
        }

        return kind;
    }

    FluidStack content(long now) {
        FluidStack current = kind(now);
        return current.isEmpty() || amount <= 0
                ? FluidStack.EMPTY
                : current.copyWithAmount((int) Math.min(Integer.MAX_VALUE, amount));
    }

    boolean accepts(FluidStack stack, long now) {
        if (stack.isEmpty()) {
            return false;
        }

        FluidStack current = kind(now);
        return current.isEmpty() || FluidStack.isSameFluidSameComponents(current, stack);
    }

    boolean live(long now) {
        return now - lastFlow <= HOLD_TICKS;
    }

    // Counted flow this tick or the last, or still within the hold time
    boolean recent(long now) {
        // tick >= now - 1 means the counters hold this tick or the previous one.
        return tick >= now - 1 || live(now);
    }

    int inLastTick(long now) {
        roll(now);
        return inLastTick;
    }

    int outLastTick(long now) {
        roll(now);
        return outLastTick;
    }

    // Carries an old network's flow, senders and kind into this one
    void inherit(FluidPipeNetwork old, long now) {
        roll(now);

        // Same-tick flow from the old network is added so per-pipe throughput still counts what
        // already passed; last-tick totals take the larger of the two networks.
        if (old.tick == now) {
            in += old.in;
            out += old.out;
            old.flow.forEach((pos, passed) -> {
                int[] mine = flow.computeIfAbsent(pos, key -> new int[2]);
                mine[0] += passed[0];
                mine[1] += passed[1];
            });
            inLastTick = Math.max(inLastTick, old.inLastTick);
            outLastTick = Math.max(outLastTick, old.outLastTick);
        } else if (old.tick == now - 1) {
            inLastTick = Math.max(inLastTick, old.in);
            outLastTick = Math.max(outLastTick, old.out);
        }

        lastFlow = Math.max(lastFlow, old.lastFlow);
        old.senders.forEach((pos, time) -> senders.merge(pos, time, Math::max));

        FluidStack oldKind = old.kind(now);
        // Only a network with no fluid of its own takes on the old kind.
        if (kind.isEmpty() && amount <= 0 && !oldKind.isEmpty()) {
            kind = oldKind;
        }
    }

    /**
     * A non-null sender is remembered so push will not feed it; a simulated call computes the same
     * count without changing any state.
     */
    int fill(long now, FluidPipeBlockEntity pipe, @Nullable BlockPos sender, FluidStack resource, boolean simulate) {
        if (dead || resource.isEmpty() || !accepts(resource, now)) {
            return 0;
        }

        roll(now);
        // Limited by this pipe's throughput left and the network's free room
        int accepted = (int) Math.min(resource.getAmount(), Math.min(roomIn(pipe), capacity - amount));
        if (accepted <= 0) {
            return 0;
        }

        if (!simulate) {
            if (kind.isEmpty()) {
                kind = resource.copyWithAmount(1);
            }

            amount += accepted;
            in += accepted;
            flow(pipe)[0] += accepted;
            lastFlow = now;
            touch();

            if (sender != null) {
                senders.put(sender.immutable(), now);
            }
        }

        return accepted;
    }

    /**
     * A null resource drains whatever fluid the network holds; taken is limited by maxDrain, the
     * pipe's out room and the amount.
     */
    FluidStack drain(long now, FluidPipeBlockEntity pipe, @Nullable FluidStack resource, int maxDrain, boolean simulate) {
        FluidStack current = kind(now);
        if (dead || current.isEmpty() || amount <= 0 || maxDrain <= 0) {
            return FluidStack.EMPTY;
        }

        if (resource != null && !FluidStack.isSameFluidSameComponents(current, resource)) {
            return FluidStack.EMPTY;
        }

        roll(now);
        int taken = (int) Math.min(maxDrain, Math.min(roomOut(pipe), amount));
        if (taken <= 0) {
            return FluidStack.EMPTY;
        }

        FluidStack result = current.copyWithAmount(taken);
        if (!simulate) {
            amount -= taken;
            out += taken;
            flow(pipe)[1] += taken;
            lastFlow = now;
            touch();
        }

        return result;
    }

    /**
     * Stops as soon as the network is full; endpoints that do not draw, have no room, no handler
     * or offer a rejected fluid are skipped.
     */
    void pull(long now) {
        int size = endpoints.size();
        if (size == 0 || dead) {
            return;
        }

        // E.g. three endpoints with pullFrom 4 start at 1 and visit 1, 2, 0.
        int start = Math.floorMod(pullFrom++, size);
        for (int n = 0; n < size; n++) {
            roll(now);
            long room = capacity - amount;
            if (room <= 0) {
                return;
            }

            Endpoint endpoint = endpoints.get((start + n) % size);
            PipeMode mode = endpoint.mode();
            if (!mode.draws()) {
                continue;
            }

            int pass = (int) Math.min(roomIn(endpoint.pipe), room);
            if (pass <= 0) {
                continue;
            }

            IFluidHandler source = endpoint.handler();
            if (source == null) {
                continue;
            }

            FluidStack current = kind(now);
            // With a known kind only that fluid is requested, otherwise the source may offer
            // anything.
            FluidStack offered = current.isEmpty()
                    ? source.drain(pass, IFluidHandler.FluidAction.SIMULATE)
                    : source.drain(current.copyWithAmount(pass), IFluidHandler.FluidAction.SIMULATE);

            if (offered.isEmpty() || !accepts(offered, now)) {
                continue;
            }

            // In normal mode a handler that would also take this fluid is a destination, not a source
            if (mode == PipeMode.NORMAL && takes(source, offered)) {
                continue;
            }

            // The simulated fill bounds the real drain by pipe room and free capacity, so the
            // executed drain asks for no more than can fit.
            int wanted = fill(now, endpoint.pipe, null, offered, true);
            if (wanted <= 0) {
                continue;
            }

            FluidStack drawn = source.drain(offered.copyWithAmount(wanted), IFluidHandler.FluidAction.EXECUTE);
            if (drawn.isEmpty()) {
                continue;
            }

            // Whatever the network could not take goes back to the source
            int filled = fill(now, endpoint.pipe, endpoint.owner(), drawn, false);
            // A source that refuses the surplus back is only logged.
            if (filled < drawn.getAmount()) {
                FluidStack over = drawn.copyWithAmount(drawn.getAmount() - filled);
                int back = source.fill(over, IFluidHandler.FluidAction.EXECUTE);

                if (back < over.getAmount()) {
                    Voltium.LOGGER.warn("The fluid source at {} gave {} mB more than it offered and took back only {}",
                            endpoint.target, over.getAmount(), back);
                }
            }
        }
    }

    // Whether the handler would accept this fluid at all
    private static boolean takes(IFluidHandler handler, FluidStack stack) {
        // A 1-unit simulated fill is tried first, then per-tank validity, so a full handler that
        // accepts this fluid still counts as taking it.
        if (handler.fill(stack.copyWithAmount(1), IFluidHandler.FluidAction.SIMULATE) > 0) {
            return true;
        }

        for (int tank = 0; tank < handler.getTanks(); tank++) {
            if (handler.isFluidValid(tank, stack)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Collects one handler per distinct owner among feeding endpoints, then splits the amount over
     * them with share.
     */
    void push(long now) {
        FluidStack current = kind(now);
        if (dead || amount <= 0 || current.isEmpty() || endpoints.isEmpty()) {
            return;
        }

        roll(now);
        int budget = (int) Math.min(Integer.MAX_VALUE, amount);
        // Senders older than HOLD_TICKS are forgotten so they can be fed again.
        senders.values().removeIf(time -> now - time > HOLD_TICKS);

        List<IFluidHandler> targets = new ArrayList<>();
        List<FluidPipeBlockEntity> through = new ArrayList<>();
        List<Integer> limits = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        Set<BlockPos> pulled = new HashSet<>();

        int count = endpoints.size();
        BlockPos[] owners = new BlockPos[count];
        boolean[] tanks = new boolean[count];

        // Resolve each endpoint's owner once; a multiblock tank counts as one owner
        for (int e = 0; e < count; e++) {
            Endpoint endpoint = endpoints.get(e);
            Tank tank = tank(endpoint.pipe.getLevel(), endpoint.target);
            owners[e] = tank != null ? tank.min() : endpoint.target.immutable();
            tanks[e] = tank != null;
            if (endpoint.mode() == PipeMode.PULL) {
                // An owner with any PULL endpoint is excluded from feeding by non-forced
                // endpoints.
                pulled.add(owners[e]);
            }
        }

        for (int e = 0; e < count; e++) {
            Endpoint endpoint = endpoints.get(e);
            BlockPos owner = owners[e];
            PipeMode mode = endpoint.mode();
            if (!mode.feeds()) {
                continue;
            }

            // PUSH feeds even a pulling or sending owner, unless that owner is a tank
            boolean forced = mode == PipeMode.PUSH && !tanks[e];
            // Since && binds tighter, seen.add runs only for owners not already excluded, so each
            // owner is fed once and an excluded one can still be taken by a later forced endpoint.
            if (!forced && (pulled.contains(owner) || senders.containsKey(owner)) || !seen.add(owner)) {
                continue;
            }

            // Limited by what this pipe can still pass out this tick
            int room = roomOut(endpoint.pipe);
            // The handler is looked up only when the pipe can still pass something out.
            IFluidHandler handler = room > 0 ? endpoint.handler() : null;
            if (handler != null) {
                targets.add(handler);
                through.add(endpoint.pipe);
                limits.add(room);
            }
        }

        int[] caps = new int[limits.size()];
        for (int i = 0; i < caps.length; i++) {
            caps[i] = limits.get(i);
        }

        int[] took = new int[caps.length];

        int given = share(targets, through, caps, took, current, budget);
        if (given > 0) {
            // took is per target, credited to the pipe that target sits behind.
            for (int i = 0; i < took.length; i++) {
                flow(through.get(i))[1] += took[i];
            }

            amount -= given;
            out += given;
            lastFlow = now;
            touch();
        }
    }

    // Splits a budget evenly over the targets in rounds, offering what is left to those still taking
    // caps holds what each may still take this tick, took holds what it actually did
    static int share(List<IFluidHandler> targets, List<FluidPipeBlockEntity> pipes, int[] caps, int[] took, FluidStack kind, int amount) {
        // Works on list indexes; caps of targets behind the same pipe are lowered together, and
        // the total given is returned.
        int count = targets.size();
        if (count == 0 || amount <= 0) {
            return 0;
        }

        // Indexes still offered this round; entries that took their full offer are compacted to
        // the front for the next round.
        int[] open = new int[count];
        int openCount = 0;
        for (int i = 0; i < count; i++) {
            if (caps[i] > 0) {
                open[openCount++] = i;
            }
        }

        int given = 0;

        // Each offer is a fair share of what is left among the targets not yet asked this round
        outer:
        while (openCount > 0 && amount - given > 0) {
            int before = given;
            int hungry = 0;

            for (int k = 0; k < openCount; k++) {
                int i = open[k];
                int left = amount - given;
                int want = openCount - k;
                // Rounds up so the last target asked gets the remainder, e.g. 10 over three
                // targets offers 4, then 3, then 3.
                int offer = Math.min(caps[i] - took[i], (left + want - 1) / want);
                if (offer <= 0) {
                    continue;
                }

                int got = targets.get(i).fill(kind.copyWithAmount(offer), IFluidHandler.FluidAction.EXECUTE);

                // Clamp the handler's reply to what was offered
                got = Math.max(0, Math.min(offer, got));

                given += got;
                took[i] += got;
                // Targets behind one pipe share its room, so together they pass no more than its throughput.
                for (int j = 0; j < count; j++) if (j != i && pipes.get(j) == pipes.get(i)) caps[j] -= got;

                // Took the full offer and can take more, so offer it again next round
                if (got >= offer && took[i] < caps[i]) {
                    // hungry never passes k, so this only overwrites slots already visited this
                    // round.
                    open[hungry++] = i;
                }

                if (amount - given <= 0) {
                    break outer;
                }
            }

            // Nothing moved at all this round, so another would find the same
            if (given == before) {
                break;
            }

            openCount = hungry;
        }

        return given;
    }

    /**
     * Full while flow is live, otherwise amount scaled to LEVELS and rounded up, so any fluid
     * shows at least 1 and a full network shows LEVELS.
     */
    private int level(long now) {
        if (kind(now).isEmpty()) {
            return 0;
        }
        if (live(now)) {
            return FluidPipeBlockEntity.LEVELS;
        }
        if (amount <= 0) {
            return 0;
        }

        return (int) Math.max(1, Math.min(FluidPipeBlockEntity.LEVELS, (amount * FluidPipeBlockEntity.LEVELS + capacity - 1) / capacity));
    }

    /**
     * A sweep starts when the target differs from what was last shown, but no sooner than
     * HOLD_TICKS after the last start; a target change mid-sweep abandons it.
     */
    void show(ServerLevel level, long now) {
        FluidStack target = kind(now);
        int targetLevel = level(now);

        if (sweep != null && (sweepLevel != targetLevel || !FluidStack.isSameFluidSameComponents(sweepKind, target))) {
            sweep = null;
            // Resetting shownLevel makes the next check see a difference and start over.
            shownLevel = -1;
        }

        if (sweep == null) {
            if (shownLevel == targetLevel && FluidStack.isSameFluidSameComponents(shownKind, target)) {
                return;
            }
            if (now - showStarted < HOLD_TICKS) {
                return;
            }
            showStarted = now;
            // Uses the fixed pipes set, so positions of departed pipes are checked for still
            // holding a loaded pipe.
            sweep = new ArrayList<>(pipes);
            sweepAt = 0;
            sweepKind = target;
            sweepLevel = targetLevel;
        }

        int end = Math.min(sweep.size(), sweepAt + SHOW_BATCH);
        for (; sweepAt < end; sweepAt++) {
            BlockPos pos = sweep.get(sweepAt);

            if (level.isLoaded(pos) && level.getBlockEntity(pos) instanceof FluidPipeBlockEntity pipe && !pipe.isRemoved()) {
                pipe.show(sweepKind, sweepLevel);
            }
        }

        if (sweepAt >= sweep.size()) {
            shownKind = sweepKind;
            shownLevel = sweepLevel;
            sweep = null;
        }
    }

    private void touch() {
        // Further changes are skipped until saved clears marked.
        if (marked) {
            return;
        }
        marked = true;

        for (LevelChunk chunk : chunks) {
            chunk.setUnsaved(true);
        }
    }

    void saved(long now) {
        // Shares are written before marked clears so the saved chunks hold the current amount.
        materialize(now);
        marked = false;
    }

    void materialize(long now) {
        if (amount == materialized || members.isEmpty()) {
            return;
        }

        FluidStack current = kind(now);
        // Even split in member order with the remainder going one each to the first pipes, e.g. 10
        // over three gives 4, 3, 3.
        long each = amount / members.size();
        long rest = amount % members.size();
        for (FluidPipeBlockEntity pipe : members.values()) {
            long part = each + (rest > 0 ? 1 : 0);
            if (rest > 0) {
                rest--;
            }
            pipe.setShare(part > 0 && !current.isEmpty()
                    ? current.copyWithAmount((int) Math.min(Integer.MAX_VALUE, part))
                    : FluidStack.EMPTY);
        }
        materialized = amount;
    }

    void leave(BlockPos pos, FluidPipeBlockEntity entity, long now) {
        // Only the entity registered at pos counts, so a stale or replaced entity changes nothing.
        if (members.get(pos) != entity) {
            return;
        }

        materialize(now);
        FluidStack share = entity.share();
        if (!share.isEmpty() && FluidStack.isSameFluidSameComponents(share, kind)) {
            // After materializing, the shares sum to the amount, so removing this share leaves the
            // remaining shares matching and materialized can be set directly.
            amount = Math.max(0, amount - share.getAmount());
        }
        materialized = amount;
        members.remove(pos);
    }

    void retire(long now) {
        // Shares are written first so the pipes hold the final amount, then dead makes fill,
        // drain, pull and push do nothing.
        materialize(now);
        dead = true;
    }

    boolean dead() {
        return dead;
    }
}
