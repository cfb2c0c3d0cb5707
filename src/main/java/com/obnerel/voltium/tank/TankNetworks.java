package com.obnerel.voltium.tank;

import com.obnerel.voltium.Config;
import com.obnerel.voltium.multiblock.Problem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Per-server-level registry for {@link Tank} networks: discovers them by flood-filling from
 * changed tank blocks, rechecks them periodically, and splits them when members change. The
 * block entities push changes in via the static entry points; {@link #tick} builds whatever is
 * pending and rebuilds tanks whose recheck time has come.
 *
 * <p>Levels are held weakly.
 */
public final class TankNetworks {
    /**
     * Upper bound on members per flood fill; if the walk stops here with positions still queued,
     * the tank is reported too large.
     */
    static final int WALK_LIMIT = 8192;
    /**
     * Minimum side length on every axis; with 3 the box has at least one interior block, which
     * must be air.
     */
    public static final int MIN_SIZE = 3;

    // How long (ticks) a wrench-marked problem block glows, and the interval between glow
    // refreshes.
    private static final int MARK_TICKS = 200;
    /**
     * Markers refresh only on ticks where game time is a multiple of this, so one marker gives
     * about 200 / 10 = 20 puffs.
     */
    private static final int MARK_EVERY = 10;
    private static final DustParticleOptions MARK = new DustParticleOptions(new Vector3f(1.0F, 0.15F, 0.1F), 1.5F);

    /**
     * Weak keys let a level's registry go once the level itself is collected; forget removes it
     * sooner.
     */
    private static final Map<Level, TankNetworks> LEVELS = new WeakHashMap<>();

    private final ServerLevel level;
    private final Map<BlockPos, Tank> byPos = new HashMap<>();
    private final Set<Tank> tanks = new LinkedHashSet<>(); // insertion-ordered → deterministic recheck order
    /**
     * Positions waiting for a build; insertion order makes the build order follow the order of
     * changes.
     */
    private final Set<BlockPos> pending = new LinkedHashSet<>();
    // Positions treated as not loaded; set by tests through hideForTest.
    private final Set<BlockPos> hidden = new HashSet<>();
    // Wrench markers per player (by UUID): the problem block and the tick the marker expires.
    private final Map<UUID, Mark> marks = new HashMap<>(1);

    private record Mark(BlockPos pos, long until) {}

    private TankNetworks(ServerLevel level) {
        this.level = level;
    }

    /** The level's registry, optionally creating it. Null off the server level. */
    @Nullable
    private static TankNetworks of(Level level, boolean create) {
        if (!(level instanceof ServerLevel server)) {
            return null;
        }
        return create ? LEVELS.computeIfAbsent(server, key -> new TankNetworks(server)) : LEVELS.get(server);
    }

    /** A tank block at {@code pos} changed — drops the networks at it and its 6 neighbours
     *  and queues the position for a fresh build. */
    public static void changed(Level level, BlockPos pos) {
        TankNetworks networks = of(level, true);
        if (networks == null) {
            return;
        }
        // Stored in pending and byPos lookups, so a mutable position must not leak in.
        BlockPos at = pos.immutable();
        // The changed block can join or split the networks around it, so those neighbours are
        // dropped too and rebuilt from their members.
        networks.drop(at);
        for (Direction side : Direction.values()) {
            networks.drop(at.relative(side));
        }
        networks.pending.add(at);
    }

    /** {@code source}'s neighbour at {@code neighbour} changed. Drops the source's network
     *  when that neighbour lies inside the tank's bounds. */
    static void neighbour(Level level, BlockPos source, BlockPos neighbour) {
        TankNetworks networks = of(level, false);
        if (networks == null) {
            return;
        }
        Tank tank = networks.byPos.get(source);
        if (tank != null && tank.inside(neighbour)) {
            networks.drop(source); // the next build re-floods it
        }
    }

    /** Hands the contents of {@code from} to another member of its tank or a face-adjacent,
     *  loaded tank block that accepts the whole amount. A no-op when nothing accepts. */
    static void handOver(Level level, TankBlockEntity from) {
        FluidStack fluid = from.content();
        TankNetworks networks = of(level, true);
        if (fluid.isEmpty() || networks == null) {
            return;
        }
        // Tank members first, then faces in Direction order.
        List<TankBlockEntity> candidates = new java.util.ArrayList<>();
        Tank tank = networks.byPos.get(from.getBlockPos());
        if (tank != null) {
            candidates.addAll(tank.members);
        }
        for (Direction side : Direction.values()) {
            if (networks.loaded(from.getBlockPos().relative(side))
                    && level.getBlockEntity(from.getBlockPos().relative(side)) instanceof TankBlockEntity next) {
                candidates.add(next);
            }
        }
        for (TankBlockEntity to : candidates) {
            // Tank members can sit in unloaded chunks, so each candidate's position is checked
            // again here.
            if (to == from || to.isRemoved() || !networks.loaded(to.getBlockPos())) {
                continue;
            }
            FluidStack held = to.content();
            if (held.isEmpty() || FluidStack.isSameFluidSameComponents(held, fluid)) {
                // Summed as long so two large amounts can't wrap, e.g. 2_000_000_000 + 500_000_000
                // exceeds Integer.MAX_VALUE and is skipped.
                long sum = (long) held.getAmount() + fluid.getAmount();
                if (sum <= Integer.MAX_VALUE) {
                    to.setContent(fluid.copyWithAmount((int) sum));
                    from.setContent(FluidStack.EMPTY);
                    break;
                }
                continue; // too much to combine: try the next candidate
            }
        }
    }

    /** Builds pending networks, rebuilds tanks whose recheck time has come and refreshes
     *  wrench markers. Does nothing for levels without a registry. */
    public static void tick(Level level) {
        TankNetworks networks = of(level, false);
        if (networks != null) {
            networks.tick();
        }
    }

    /**
     * Removes the level's registry and all its state; a later entry point that creates one starts
     * empty.
     */
    public static void forget(Level level) {
        LEVELS.remove(level);
    }

    /** The tank at {@code pos}, building pending networks first. Null off the server level or
     *  where no tank is tracked. */
    @Nullable
    public static Tank find(ServerLevel level, BlockPos pos) {
        TankNetworks networks = of(level, true);
        if (networks == null) {
            return null;
        }
        // Builds first so a block changed this tick is already found.
        networks.build();
        return networks.byPos.get(pos);
    }

    /** Drops any network claiming {@code pos}, then builds from it again. Used by the wrench
     *  diagnosis. */
    @Nullable
    public static Tank recheck(ServerLevel level, BlockPos pos) {
        TankNetworks networks = of(level, true);
        if (networks == null) {
            return null;
        }
        // Also queues pos itself, because drop only queues members of an existing tank.
        networks.drop(pos);
        networks.pending.add(pos.immutable());
        networks.build();
        return networks.byPos.get(pos);
    }

    /** The wrench's verdict: tells the player whether the tank at {@code pos} forms or why it
     *  doesn't, and marks a problem block with red particles until it's fixed or the marker
     *  expires — both checked in {@link #showMarks}. */
    public static void diagnose(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        Tank tank = recheck(level, pos);
        TankNetworks networks = of(level, true);
        if (tank == null || networks == null) {
            return; // no tank block there: say nothing
        }
        Component name = Component.translatable("voltium.tank." + tank.tier.key());
        Problem why = tank.problem;
        Component line = why != null ? why.describe() : null;
        if (!tank.valid() && line != null) {
            player.sendSystemMessage(
                    Component.translatable("voltium.wrench.problem", name, line).withStyle(ChatFormatting.GOLD));
            if (why.pos() != null) {
                // One marker per player: a new diagnosis replaces the previous one.
                networks.marks.put(player.getUUID(), new Mark(why.pos(), level.getGameTime() + MARK_TICKS));
                networks.showMarks(level.getGameTime()); // first puff immediately, not next tick
            }
        } else {
            player.sendSystemMessage(Component.translatable("voltium.wrench.formed", name)
                    .withStyle(ChatFormatting.GREEN));
            networks.marks.remove(player.getUUID());
        }
    }

    /** Tests only: make {@code pos} read as not loaded to the network builder. */
    public static void hideForTest(ServerLevel level, BlockPos pos, boolean hide) {
        TankNetworks networks = of(level, true);
        if (networks != null) {
            if (hide) {
                networks.hidden.add(pos.immutable());
            } else {
                // Removal matches by coordinates, so a mutable position works here.
                networks.hidden.remove(pos);
            }
        }
    }

    /** Chunk loaded and not hidden by a test. */
    private boolean loaded(BlockPos pos) {
        return level.isLoaded(pos) && !hidden.contains(pos);
    }

    private void drop(BlockPos pos) {
        Tank tank = byPos.get(pos);
        if (tank == null) {
            return;
        }
        // Retire the object before forgetting it: callers may still hold this Tank.
        tank.retired = true;
        tanks.remove(tank);
        for (TankBlockEntity member : tank.members) {
            BlockPos at = member.getBlockPos();
            byPos.remove(at);
            pending.add(at); // its remains may now form one or more separate networks
            // Only clears the link if the member still points at this tank, not at one built
            // since.
            if (member.tank() == tank) {
                member.tank(null);
            }
        }
    }

    private void tick() {
        build();

        long now = level.getGameTime();
        // Allocated lazily so ticks with nothing due create no list.
        List<Tank> due = null;
        // Due tanks are collected first because drop removes from tanks, which would break this
        // iteration.
        for (Tank tank : tanks) {
            if (now >= tank.nextCheck) {
                if (due == null) {
                    due = new java.util.ArrayList<>();
                }
                due.add(tank);
            }
        }
        if (due != null) {
            for (Tank tank : due) {
                // Skips tanks retired in the meantime; a member position is needed to drop the
                // tank.
                if (!tank.retired && !tank.members.isEmpty()) {
                    drop(tank.members.get(0).getBlockPos()); // → pending → the build below
                }
            }
            // The rebuild happens in the same tick as the drop, so the tank is never missing
            // across a tick.
            build();
        }

        // Wrench markers: keep the marked problem blocks glowing.
        if (!marks.isEmpty() && now % MARK_EVERY == 0) {
            showMarks(now);
        }
    }

    private void showMarks(long now) {
        Iterator<Map.Entry<UUID, Mark>> it = marks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Mark> entry = it.next();
            // Null when the player is offline.
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(entry.getKey());
            Mark mark = entry.getValue();
            Tank tank = byPos.get(mark.pos());
            // Drop the marker once the player left, it expired, or the tank there now forms.
            if (player == null || player.level() != level
                    || now > mark.until() || (tank != null && tank.valid())) {
                it.remove();
                continue;
            }
            BlockPos pos = mark.pos();
            // Shown to the marking player only: 16 particles spread 0.35 around the block centre.
            level.sendParticles(player, MARK, true,
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 16, 0.35, 0.35, 0.35, 0.0);
        }
    }

    /** Flood-fills a fresh network from every pending position that is loaded, holds a live
     *  tank block entity and isn't already in a tank. */
    private void build() {
        if (pending.isEmpty()) {
            return;
        }
        // Works on a copy because walk removes from pending and drop adds to it; positions queued
        // during this loop wait for the next build.
        List<BlockPos> todo = new java.util.ArrayList<>(pending);
        pending.clear();
        for (BlockPos start : todo) {
            // byPos is checked again because an earlier walk in this loop may already have claimed
            // start.
            if (byPos.containsKey(start) || !loaded(start) // claimed already, or not safe to probe yet
                    || !(level.getBlockEntity(start) instanceof TankBlockEntity first) || first.isRemoved()
                    || !(first.getBlockState().getBlock() instanceof TankBlock block)) {
                continue;
            }
            walk(first, block.tier());
        }
    }

    /** Flood-fills the same-tier neighbourhood of {@code first}, stopping at other blocks, at
     *  unloaded positions and at the walk limit, then records and checks the result. */
    private void walk(TankBlockEntity first, TankTier tier) {
        int maxSize = Config.TANK_MAX_SIZE.get();
        List<TankBlockEntity> members = new java.util.ArrayList<>();
        // A position joins seen when first probed, so each is read at most once per walk.
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        BlockPos origin = first.getBlockPos();
        seen.add(origin);
        queue.add(origin);
        int minX = origin.getX();
        int maxX = minX;
        int minY = origin.getY();
        int maxY = minY;
        int minZ = origin.getZ();
        int maxZ = minZ;
        BlockPos unloaded = null;
        while (!queue.isEmpty() && members.size() < WALK_LIMIT) {
            BlockPos pos = queue.poll();
            // Skip positions without a live block entity and members of other tanks.
            if (!(level.getBlockEntity(pos) instanceof TankBlockEntity entity) || entity.isRemoved()
                    || byPos.containsKey(pos)) {
                continue;
            }
            members.add(entity);
            minX = Math.min(minX, pos.getX());
            maxX = Math.max(maxX, pos.getX());
            minY = Math.min(minY, pos.getY());
            maxY = Math.max(maxY, pos.getY());
            minZ = Math.min(minZ, pos.getZ());
            maxZ = Math.max(maxZ, pos.getZ());
            for (Direction side : Direction.values()) {
                BlockPos next = pos.relative(side);
                if (seen.contains(next) || level.isOutsideBuildHeight(next)) {
                    continue;
                }
                // Unloaded neighbours stay out of seen and aren't read; only the first one is kept
                // for the report.
                if (!loaded(next)) {
                    if (unloaded == null) {
                        unloaded = next;
                    }
                } else {
                    seen.add(next);
                    // Blocks of another kind or tier end the walk in that direction.
                    if (level.getBlockState(next).getBlock() instanceof TankBlock block && block.tier() == tier) {
                        queue.add(next);
                    }
                }
            }
        }
        // Bounding box of the members, used for the size check, the shell check and the master
        // position.
        BlockPos min = new BlockPos(minX, minY, minZ);
        BlockPos max = new BlockPos(maxX, maxY, maxZ);

        // Size problems outrank unloaded neighbours: a network this big can't form whatever
        // the unloaded part holds.
        boolean tooLarge = !queue.isEmpty() // walk cap reached
                || (maxX - minX + 1) > maxSize || (maxY - minY + 1) > maxSize || (maxZ - minZ + 1) > maxSize;
        boolean partial = false;
        Problem problem;
        if (tooLarge) {
            // E.g. with a max size of 16, members spanning x from 5 to 21 measure 17 and fail.
            problem = Problem.tooLarge(origin, MIN_SIZE, maxSize, false, Problem.UNSAID);
        } else if (unloaded != null) {
            problem = Problem.unloaded(unloaded);
            partial = true;
        } else {
            problem = check(tier, min, max, maxSize);
            partial = problem != null && problem.kind() == Problem.UNLOADED;
        }

        // Only a formed network has a master: the block entity at the min corner.
        TankBlockEntity master = null;
        // The min corner must be a wall for the check to pass; its block entity is still looked up
        // and must be live.
        if (problem == null && level.getBlockEntity(min) instanceof TankBlockEntity corner && !corner.isRemoved()) {
            master = corner;
        }

        Tank tank = new Tank(tier, List.copyOf(members), min, max, problem, partial, master);
        // Stagger by origin hash so the rechecks of neighbouring tanks don't all land on one
        // tick.
        tank.nextCheck =
                level.getGameTime() + Config.MULTIBLOCK_RECHECK_INTERVAL.get() + Math.floorMod(origin.hashCode(), 20);
        tanks.add(tank);
        for (TankBlockEntity member : members) {
            byPos.put(member.getBlockPos(), tank);
            member.tank(tank);
            // Members claimed here need no build of their own.
            pending.remove(member.getBlockPos());
        }
        if (partial) {
            return; // no state change, no collection, no display
        }

        // Write the FORMED state where it changed and clear the display of every non-master.
        boolean formed = tank.valid();
        for (TankBlockEntity member : members) {
            BlockPos pos = member.getBlockPos();
            BlockState state = level.getBlockState(pos);
            // Only writes where FORMED differs; without UPDATE_NEIGHBORS the write sends no
            // neighbour notifications.
            if (state.getBlock() instanceof TankBlock block && state.getValue(TankBlock.FORMED) != formed) {
                level.setBlock(pos, state.setValue(TankBlock.FORMED, formed), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                if (block.part() == TankPart.VALVE) {
                    // Capability lookups at a valve are redone after its FORMED state changes.
                    level.invalidateCapabilities(pos);
                }
            }
            if (member != master) {
                // Only the master keeps a display; every other member is cleared.
                member.show(FluidStack.EMPTY, 0, null);
            }
        }
        // Gather the members' contents into the master before updating the display.
        if (formed) {
            collect(tank);
        }
        tank.updateShown();
    }

    /** Moves the members' fluid into the master, as far as it matches the master's fluid and
     *  fits within an int amount. */
    private static void collect(Tank tank) {
        TankBlockEntity master = tank.master;
        for (TankBlockEntity member : tank.members) {
            FluidStack held = member.content();
            if (member == master || held.isEmpty()) {
                continue;
            }
            FluidStack own = master.content();
            // Fluid that doesn't match the master stays in its member.
            if (!own.isEmpty() && !FluidStack.isSameFluidSameComponents(own, held)) {
                continue;
            }
            // Caps the master at Integer.MAX_VALUE: with 2_147_000_000 held by the master and a
            // member holding 1_000_000, 483_647 moves and 516_353 stays.
            int moved = (int) Math.min(held.getAmount(), (long) Integer.MAX_VALUE - own.getAmount());
            // Zero once the master is full.
            if (moved <= 0) {
                continue;
            }
            master.setContent(held.copyWithAmount(own.getAmount() + moved));
            // Whatever didn't fit stays in the member.
            member.setContent(moved == held.getAmount() ? FluidStack.EMPTY : held.copyWithAmount(held.getAmount() - moved));
        }
    }

    /** Checks the bounding box for legality; null means it forms. Each side must be at least
     *  {@link #MIN_SIZE}. Edges and corners (on the border in 2+ axes) must be walls of the
     *  tier, the rest of the faces any tank block of the tier, and the interior air. */
    @Nullable
    private Problem check(TankTier tier, BlockPos min, BlockPos max, int maxSize) {
        // Side lengths in blocks; for min 0 and max 2 on an axis the side is 3.
        int[] size = {max.getX() - min.getX() + 1, max.getY() - min.getY() + 1, max.getZ() - min.getZ() + 1};
        for (int axis = 0; axis < 3; axis++) {
            if (size[axis] < MIN_SIZE) {
                // Reports the first short axis in X, Y, Z order.
                return Problem.size(min, size[axis], MIN_SIZE, maxSize, false, Problem.UNSAID);
            }
        }
        Predicate<BlockState> wall = candidate -> candidate.getBlock() instanceof TankBlock block
                && block.tier() == tier && block.part() == TankPart.WALL;
        Predicate<BlockState> face = candidate -> candidate.getBlock() instanceof TankBlock block
                && block.tier() == tier;
        Predicate<BlockState> air = BlockBehaviour.BlockStateBase::isAir;

        var pos = new BlockPos.MutableBlockPos();
        // First pass checks the interior, second the shell; position order makes the first
        // reported block deterministic.
        for (int pass = 0; pass < 2; pass++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    for (int x = min.getX(); x <= max.getX(); x++) {
                        // Number of axes on which the position lies on the border: 0 interior, 1
                        // face, 2 edge, 3 corner; a 3x3x3 box has 1, 6, 12 and 8 of each.
                        int borders = (x == min.getX() || x == max.getX() ? 1 : 0)
                                + (y == min.getY() || y == max.getY() ? 1 : 0)
                                + (z == min.getZ() || z == max.getZ() ? 1 : 0);
                        // Pass 0 visits only interior positions, pass 1 only the shell.
                        if ((pass == 0) != (borders > 0)) {
                            continue;
                        }
                        pos.set(x, y, z);
                        // An unloaded position inside the box stops the check before any later
                        // position is read.
                        if (!loaded(pos)) {
                            return Problem.unloaded(pos);
                        }
                        BlockState state = level.getBlockState(pos);
                        Predicate<BlockState> expected = borders == 0 ? air : borders >= 2 ? wall : face;
                        if (!expected.test(state)) {
                            return Problem.block(pos, expected, state);
                        }
                    }
                }
            }
        }

        return null;
    }
}
