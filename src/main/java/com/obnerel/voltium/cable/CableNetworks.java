package com.obnerel.voltium.cable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Every cable network in a level — plain copper, superconductor and magnetic field alike.
 *
 * <p>A network is the cables of one tier joined through unclamped sides, the endpoints their open
 * sides face, and, for cooled tiers, the cryo stations beside them. Networks are built on demand
 * and dropped again when a block near them changes.
 */
public final class CableNetworks {
    /**
     * Keyed weakly by level so an unloaded level's networks can be collected; forget drops them at
     * once.
     */
    private static final Map<Level, CableNetworks> LEVELS = new WeakHashMap<>();

    private final ServerLevel level;
    private final Map<BlockPos, CableNetwork> byCable = new HashMap<>();
    private final Set<CableNetwork> networks = new LinkedHashSet<>();
    // Marked dirty by a hole in a network, flood-filled on the next tick.
    private final Set<BlockPos> pending = new LinkedHashSet<>();
    // Cables whose listeners and connections are refreshed on the next tick.
    private final Set<BlockPos> rechecks = new LinkedHashSet<>();
    // Recently dropped networks, kept by position while still recent so a network rebuilt on the
    // same cables can inherit from them.
    private final Map<BlockPos, CableNetwork> retired = new HashMap<>();

    private CableNetworks(ServerLevel level) {
        this.level = level;
    }

    /**
     * Client levels never get networks. With create false, read-only queries never allocate a
     * registry for a level.
     */
    @Nullable
    private static CableNetworks of(Level level, boolean create) {
        if (!(level instanceof ServerLevel server)) {
            return null;
        }
        return create ? LEVELS.computeIfAbsent(server, key -> new CableNetworks(server)) : LEVELS.get(server);
    }

    /**
     * A block at {@code pos} changed: the networks there and around it are dropped and rebuilt.
     */
    public static void changed(Level level, BlockPos pos) {
        CableNetworks networks = of(level, true);
        if (networks != null) {
            // Stored as a key in pending, so a mutable position must not be kept.
            networks.drop(pos.immutable());
        }
    }

    /**
     * Recompute the connections of the cable at {@code pos}, next tick.
     */
    static void recheck(ServerLevel level, BlockPos pos) {
        CableNetworks networks = of(level, true);
        if (networks != null) {
            // Kept in a set until next tick, so it must be an immutable copy.
            networks.rechecks.add(pos.immutable());
        }
    }

    /**
     * Hands power to whatever network contains {@code cable}. Returns how much was accepted or,
     * when {@code simulate}, would be.
     */
    static int receive(ServerLevel level, BlockPos cable, @Nullable BlockPos sender, int amount, boolean simulate) {
        CableNetworks networks = of(level, true);
        CableNetwork network = networks != null ? networks.find(cable) : null;
        return network != null ? network.deliver(level.getGameTime(), sender, amount, simulate) : 0;
    }

    /**
     * True while {@code pos} sits on a known network that is live. Never builds a network.
     */
    public static boolean live(ServerLevel level, BlockPos pos) {
        // Uses known(), which also answers from retired networks, so a network dropped this tick
        // still reports until it is rebuilt.
        CableNetworks networks = of(level, false);
        CableNetwork network = networks != null ? networks.known(pos) : null;
        return network != null && network.live(level.getGameTime());
    }

    /**
     * Size of the cable network touching {@code pos}, measuring one on demand. Zero for non-cables
     * and for unloaded chunks.
     */
    public static int size(ServerLevel level, BlockPos pos) {
        CableNetworks networks = of(level, true);
        CableNetwork network = networks != null ? networks.find(pos) : null;
        return network != null ? network.cables.size() : 0;
    }

    /**
     * How much the known network at {@code pos} is moving; zero when there is none.
     */
    public static int throughput(ServerLevel level, BlockPos pos) {
        CableNetworks networks = of(level, false);
        CableNetwork network = networks != null ? networks.known(pos) : null;
        return network != null ? network.throughput(level.getGameTime()) : 0;
    }

    /**
     * A snapshot of the network containing a cable, with the upkeep it draws.
     */
    public record Info(CableTier tier, int cables, int throughput, int limit, boolean cooled,
                       int demand, int stations, long upkeep) {
    }

    @Nullable
    public static Info info(ServerLevel level, BlockPos pos) {
        CableNetworks networks = of(level, true);
        CableNetwork network = networks != null ? networks.find(pos) : null;
        if (network == null) {
            return null;
        }
        // Demand is reported only for cooled tiers. Upkeep is widened to long before multiplying
        // so a large network cannot overflow, e.g. upkeep 5 × 1000 cables = 5000.
        return new Info(network.tier, network.cables.size(), network.throughput(level.getGameTime()),
                network.limit(), network.cooled(),
                network.tier.cooled() ? network.demand() : 0,
                network.stations.size(), (long) network.tier.upkeep() * network.cables.size());
    }

    /**
     * The cooled cable network a station at {@code pos} feeds, with its nitrogen demand and
     * whether that demand is being met. Null for a station that has no cooled network attached.
     */
    public record Cooling(int cables, int stations, int demand, boolean cooled) {
    }

    @Nullable
    public static Cooling cooling(ServerLevel level, BlockPos pos) {
        CableNetworks networks = of(level, true);
        if (networks == null) {
            return null;
        }
        // A station can touch several cooled networks; the first side whose network lists this
        // station is the one reported.
        for (Direction side : Direction.values()) {
            BlockPos next = pos.relative(side);
            // isLoaded comes before getBlockState so a query never loads a chunk.
            if (level.isLoaded(next) && level.getBlockState(next).getBlock() instanceof CableBlock cable
                    && cable.tier().cooled()) {
                CableNetwork network = networks.find(next);
                if (network != null && network.stations.contains(pos)) {
                    return new Cooling(network.cables.size(), network.stations.size(),
                            network.demand(), network.cooled());
                }
            }
        }
        return null;
    }

    /**
     * Whether the network touching {@code pos} is currently cooled, measuring one on demand. False
     * for non-cables and unloaded chunks.
     */
    public static boolean cooled(ServerLevel level, BlockPos pos) {
        CableNetworks networks = of(level, true);
        CableNetwork network = networks != null ? networks.find(pos) : null;
        return network != null && network.cooled();
    }

    /**
     * Current transfer limit of the cable network touching {@code pos}, measuring one on demand.
     * Zero for non-cables and for unloaded chunks.
     */
    public static int limit(ServerLevel level, BlockPos pos) {
        CableNetworks networks = of(level, true);
        CableNetwork network = networks != null ? networks.find(pos) : null;
        return network != null ? network.limit() : 0;
    }

    /**
     * Drive one level's cable networks.
     */
    public static void tick(Level level) {
        CableNetworks networks = of(level, false);
        if (networks != null) {
            networks.tick();
        }
    }

    public static void forget(Level level) {
        LEVELS.remove(level);
    }

    @Nullable
    private CableNetwork known(BlockPos pos) {
        // Falls back to retired so a network dropped this tick still answers until find rebuilds
        // it.
        CableNetwork network = byCable.get(pos);
        return network != null ? network : retired.get(pos);
    }

    /**
     * The changed block and all six neighbours are dropped and queued, since a removed cable can
     * split a network and a new one can join two.
     */
    private void drop(BlockPos pos) {
        drop(byCable.get(pos));
        pending.add(pos);
        for (Direction side : Direction.values()) {
            BlockPos next = pos.relative(side);
            drop(byCable.get(next));
            pending.add(next);
        }
    }

    private void drop(@Nullable CableNetwork network) {
        // remove fails for a network already dropped, so one network reached through several
        // neighbours is retired only once.
        if (network == null || !networks.remove(network)) {
            return;
        }
        // A recent network is kept by position so a network rebuilt on these cables can inherit it.
        boolean keep = network.recent(level.getGameTime());
        for (BlockPos cable : network.cables) {
            byCable.remove(cable);
            if (keep) {
                retired.put(cable, network);
            }
        }
    }

    /**
     * Rechecks run before pending so connection states written here are in place when find reads
     * the side properties.
     */
    private void tick() {
        if (!rechecks.isEmpty()) {
            // Copied and cleared first so positions added while this runs wait for the next tick
            // instead of changing the set under the loop.
            List<BlockPos> list = new ArrayList<>(rechecks);
            rechecks.clear();
            for (BlockPos pos : list) {
                if (level.isLoaded(pos)) {
                    BlockState state = level.getBlockState(pos);
                    if (state.getBlock() instanceof CableBlock cable) {
                        if (level.getBlockEntity(pos) instanceof CableBlockEntity entity) {
                            entity.listen();
                        }
                        BlockState updated = cable.withConnections(level, pos, state);
                        if (updated != state) {
                            // Flag 3 notifies neighbours and sends the change to clients.
                            level.setBlock(pos, updated, 3);
                        }
                    }
                }
            }
        }
        if (!pending.isEmpty()) {
            List<BlockPos> list = new ArrayList<>(pending);
            pending.clear();
            for (BlockPos pos : list) {
                find(pos);
            }
        }

        long now = level.getGameTime();
        if (!retired.isEmpty()) {
            // removeIf on the values view removes every position that still pointed at an expired
            // network.
            retired.values().removeIf(expired -> !expired.recent(now));
        }
        // Cooling is settled once a second, every 20 ticks; pulling and display run every tick.
        boolean second = (now % 20) == 0;
        // Iterates a copy because cooling or pulling may drop networks; those already removed this
        // pass are skipped.
        for (CableNetwork network : new ArrayList<>(networks)) {
            if (!networks.contains(network)) {
                continue;
            }
            if (second) {
                network.cool(level, now);
            }
            network.pull(now);
            network.show(level, now);
        }
    }

    /**
     * The network containing {@code pos}, built by flood fill when not yet known, or null when
     * {@code pos} is not a loaded cable.
     */
    @Nullable
    private CableNetwork find(BlockPos pos) {
        CableNetwork known = byCable.get(pos);
        if (known != null) {
            return known;
        }
        // Unloaded positions and non-cables give null without building anything.
        if (!level.isLoaded(pos) || !(level.getBlockState(pos).getBlock() instanceof CableBlock start)) {
            return null;
        }
        CableTier tier = start.tier();
        Set<BlockPos> cables = new HashSet<>();
        List<CableNetwork.Endpoint> endpoints = new ArrayList<>();
        Set<BlockPos> stations = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        BlockPos first = pos.immutable();
        cables.add(first);
        queue.add(first);
        while (!queue.isEmpty()) {
            BlockPos at = queue.poll();
            BlockState state = level.getBlockState(at);
            // A cable without its block entity stays in the network but contributes no sides.
            if (!(level.getBlockEntity(at) instanceof CableBlockEntity entity) || !(state.getBlock() instanceof CableBlock)) {
                continue;
            }
            for (Direction side : Direction.values()) {
                if (entity.clamped(side)) {
                    continue;
                }
                BlockPos next = at.relative(side);
                // Unloaded neighbours are skipped, so a network crossing into an unloaded chunk is
                // cut at its edge.
                if (!level.isLoaded(next)) {
                    continue;
                }
                BlockState neighbour = level.getBlockState(next);
                if (neighbour.getBlock() instanceof CableBlock other) {
                    // A clamp on either side of the joint stops connectivity in both directions.
                    if (other.tier() == tier && !cables.contains(next)
                            && !(level.getBlockEntity(next) instanceof CableBlockEntity across
                            && across.clamped(side.getOpposite()))) {
                        cables.add(next);
                        queue.add(next);
                    }
                } else if (tier.cooled() && level.getBlockEntity(next) instanceof CryoStationBlockEntity) {
                    stations.add(next.immutable());
                } else if (state.getValue(CableBlock.SIDES.get(side))) {
                    endpoints.add(new CableNetwork.Endpoint(entity, side, next));
                }
            }
        }
        CableNetwork network = new CableNetwork(tier, cables, endpoints, stations);
        // Any network still holding one of these cables is replaced by this one.
        for (BlockPos cable : cables) {
            CableNetwork old = byCable.get(cable);
            if (old != null && old != network) {
                drop(old);
            }
        }
        long now = level.getGameTime();
        network.startCooling(level, now);
        // Inherit once from each recently retired network that shared these cables.
        Set<CableNetwork> before = new HashSet<>();
        for (BlockPos cable : cables) {
            CableNetwork old = retired.remove(cable);
            // An old network is stored under many positions; the set makes sure it is inherited
            // from once.
            if (old != null && before.add(old)) {
                network.inherit(old, now);
            }
            // Claiming the position here means the earlier loop has already dropped any other
            // network on it.
            byCable.put(cable, network);
        }
        networks.add(network);
        return network;
    }
}
