package com.obnerel.voltium.pipe;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/**
 * The fluid pipe networks of one server level. Follows the pipes and their
 * endpoints, and rebuilds networks when pipes change.
 */
public final class FluidPipeNetworks {

    /** One set of networks for each server level. */
    private static final Map<Level, FluidPipeNetworks> LEVELS = new WeakHashMap<>();

    /**
     * Only server levels get networks; the level here is the one the positions and game time come
     * from.
     */
    private final ServerLevel level;
    /**
     * Every pipe of a live network maps to it here; drop removes both together, so a pipe with no
     * entry still needs a network.
     */
    private final Map<BlockPos, FluidPipeNetwork> byPipe = new HashMap<>();
    private final Set<FluidPipeNetwork> networks = new LinkedHashSet<>();
    /** Pipes that need to find a network again: changed, removed or added. */
    private final Set<BlockPos> pending = new LinkedHashSet<>();
    /** Pipes that need their connections rebuilt. */
    private final Set<BlockPos> rechecks = new LinkedHashSet<>();
    /** Dropped networks that were still recent, by their former pipes; see {@link FluidPipeNetwork#recent}. */
    private final Map<BlockPos, FluidPipeNetwork> retired = new HashMap<>();

    private FluidPipeNetworks(ServerLevel level) {
        this.level = level;
    }

    /**
     * Null for non-server levels. With create false, read-only paths such as tick and saving make
     * no instance for a level that has none.
     */
    @Nullable
    private static FluidPipeNetworks of(Level level, boolean create) {
        if (!(level instanceof ServerLevel server)) {
            return null;
        } else if (create) {
            return LEVELS.computeIfAbsent(server, key -> new FluidPipeNetworks(server));
        } else {
            return LEVELS.get(server);
        }
    }

    /** Notice that something at this position was placed, changed or went away. */
    public static void changed(Level level, BlockPos pos) {
        var networks = of(level, true);
        if (networks != null) {
            // Positions are kept as map keys, so a mutable position must not be stored.
            networks.drop(pos.immutable());
        }
    }

    /** A pipe went away: let its network know and forget it. */
    static void removed(ServerLevel level, BlockPos pos, FluidPipeBlockEntity entity) {
        var networks = of(level, true);
        if (networks == null) {
            return;
        }
        pos = pos.immutable();
        var network = networks.byPipe.get(pos);
        if (network != null) {
            // Tell the network first, because drop removes the pipe from byPipe.
            network.leave(pos, entity, level.getGameTime());
        }
        networks.drop(pos);
    }

    /** Rebuild the connections of this pipe on the next tick. */
    static void recheck(ServerLevel level, BlockPos pos) {
        var networks = of(level, true);
        if (networks != null) {
            networks.rechecks.add(pos.immutable());
        }
    }

    /** Find the network a pipe belongs to. */
    @Nullable
    static FluidPipeNetwork network(ServerLevel level, BlockPos pos) {
        var networks = of(level, true);
        return networks != null ? networks.find(pos) : null;
    }

    /** A pipe is saved: let its network know. */
    static void saving(ServerLevel level, BlockPos pos) {
        var networks = of(level, false);
        var network = networks != null ? networks.byPipe.get(pos) : null;
        if (network != null) {
            network.saved(level.getGameTime());
        }
    }

    /** The state of a network: content, fill, flow in and out last tick, pipe limit and size. */
    public record Info(
            FluidStack content,
            long amount,
            long capacity,
            int in,
            int out,
            int limit,
            int pipes
    ) {
    }

    /** The state of the network of a pipe, or nothing if there is none. */
    @Nullable
    public static Info info(ServerLevel level, BlockPos pos) {
        var network = network(level, pos);
        if (network == null) {
            return null;
        }
        long now = level.getGameTime();
        // The limit of this pipe.
        int limit = level.getBlockState(pos).getBlock() instanceof FluidPipeBlock block ? block.throughput() : 0;
        return new Info(network.content(now), network.amount(), network.capacity(),
                network.inLastTick(now), network.outLastTick(now), limit, network.pipes.size());
    }

    public static void tick(Level level) {
        var networks = of(level, false);
        if (networks != null) {
            networks.tick();
        }
    }

    /**
     * Removes the networks of this level as they stand; pending and recheck work is discarded with
     * them.
     */
    public static void forget(Level level) {
        LEVELS.remove(level);
    }

    /**
     * A change can join or split the networks on any side, so the networks of the position and its
     * six neighbours are all broken down and queued.
     */
    private void drop(BlockPos pos) {
        drop(this.byPipe.get(pos));

        this.pending.add(pos);
        for (var side : Direction.values()) {
            var neighbour = pos.relative(side);
            drop(this.byPipe.get(neighbour));
            this.pending.add(neighbour);
        }
    }

    /** Break down a network, so that its pipes find a network again. */
    private void drop(@Nullable FluidPipeNetwork network) {
        // A network that is already gone is skipped, so retire runs at most once per network.
        if (network == null || !this.networks.remove(network)) {
            return;
        }
        network.retire(this.level.getGameTime());

        // Recent networks are kept by their pipes, so that a new network there can inherit them.
        boolean keep = network.recent(this.level.getGameTime());
        for (var pos : network.pipes) {
            this.byPipe.remove(pos);
            if (keep) {
                this.retired.put(pos, network);
            }
        }
        // Each former pipe searches for a network again on the next tick.
        this.pending.addAll(network.pipes);
    }

    private void tick() {
        // First the connections.
        if (!this.rechecks.isEmpty()) {
            // Copy, then clear: setBlock below can cause new rechecks, and those are kept for the
            // next tick instead of changing the set while it is read.
            var checks = new ArrayList<>(this.rechecks);
            this.rechecks.clear();
            for (var pos : checks) {
                // Unloaded positions are dropped from the queue, not retried.
                if (!this.level.isLoaded(pos)) {
                    continue;
                }
                var state = this.level.getBlockState(pos);
                if (!(state.getBlock() instanceof FluidPipeBlock pipe)) {
                    continue;
                }
                if (this.level.getBlockEntity(pos) instanceof FluidPipeBlockEntity entity) {
                    entity.listen();
                }
                var connected = pipe.withConnections(this.level, pos, state);
                if (connected != state) {
                    // Flag 3 updates neighbours and sends the change to clients.
                    this.level.setBlock(pos, connected, 3);
                }
            }
        }

        if (!this.pending.isEmpty()) {
            var list = new ArrayList<>(this.pending);
            this.pending.clear();
            for (var pos : list) {
                // A position already taken in by an earlier find in this loop returns at once.
                find(pos);
            }
        }

        var now = this.level.getGameTime();
        // Forget retired networks that are no longer recent.
        if (!this.retired.isEmpty()) {
            // Removes every entry that points at an expired network, however many pipes it stood
            // under.
            this.retired.values().removeIf(network -> !network.recent(now));
        }
        // The game runs 20 ticks a second, so this is true once a second.
        boolean second = now % 20 == 0;
        var swallow = new ArrayList<FluidPipeNetwork>();
        // A copy, with a membership check, so a network dropped during another one's pull, push or
        // show is skipped.
        for (var network : new ArrayList<>(this.networks)) {
            if (!this.networks.contains(network)) {
                continue;
            }
            network.pull(now);
            network.push(now);
            network.show(this.level, now);
            // An empty network without a fluid kind that touches others, once a second:
            // rebuild it together with its neighbours.
            if (second && !network.borders.isEmpty() && network.amount() <= 0 && network.kind(now).isEmpty()) {
                swallow.add(network);
            }
        }

        for (var empty : swallow) {
            if (!this.networks.contains(empty)) {
                continue; // Already dropped earlier in this round.
            }
            var borders = empty.borders;
            drop(empty);
            for (var border : borders) {
                drop(this.byPipe.get(border));
            }
        }
    }

    /** Find the network around a pipe, and if need be build a new one. */
    @Nullable
    private FluidPipeNetwork find(BlockPos start) {
        var existing = this.byPipe.get(start);
        if (existing != null) {
            return existing;
        }
        // Null for an unloaded or non-pipe position; it is not queued again here.
        if (!this.level.isLoaded(start)
                || !(this.level.getBlockState(start).getBlock() instanceof FluidPipeBlock)
                || !(this.level.getBlockEntity(start) instanceof FluidPipeBlockEntity startEntity)) {
            return null;
        }

        long now = this.level.getGameTime();
        var origin = start.immutable();
        // Which kind the network has: the content of the start pipe, or else that of a retired
        // network that was standing here.
        var kind = startEntity.share();
        if (kind.isEmpty()) {
            var old = this.retired.get(origin);
            kind = old != null ? old.kind(now) : FluidStack.EMPTY;
        }
        // Only the fluid and its components matter for the kind, so the amount is fixed at one.
        kind = kind.isEmpty() ? FluidStack.EMPTY : kind.copyWithAmount(1);

        var members = new HashSet<BlockPos>();
        var entities = new LinkedHashMap<BlockPos, FluidPipeBlockEntity>();
        var borders = new HashSet<BlockPos>();
        var endpoints = new ArrayList<FluidPipeNetwork.Endpoint>();
        var chunks = new LinkedHashMap<ChunkPos, LevelChunk>();
        var queue = new ArrayDeque<BlockPos>();

        members.add(origin);
        queue.add(origin);
        // Capacity adds every pipe's buffer, e.g. 10 pipes at 1000 each give 10000; interior adds
        // only content of the network's kind.
        long interior = 0;
        long capacity = 0;
        while (!queue.isEmpty()) {
            var pos = queue.poll();
            var state = this.level.getBlockState(pos);
            if (!(this.level.getBlockEntity(pos) instanceof FluidPipeBlockEntity entity)
                    || !(state.getBlock() instanceof FluidPipeBlock pipe)) {
                continue; // Not (or no longer) a pipe.
            }
            entities.put(pos, entity);
            capacity += pipe.capacityPerPipe();
            // The chunks the network lives in.
            chunks.computeIfAbsent(new ChunkPos(pos), x -> this.level.getChunkAt(pos));

            var content = entity.share();
            if (!content.isEmpty()) {
                if (kind.isEmpty()) {
                    kind = content.copyWithAmount(1);
                }
                // Only content of the network's kind counts.
                if (FluidStack.isSameFluidSameComponents(content, kind)) {
                    interior += content.getAmount();
                }
            }

            for (var side : Direction.values()) {
                // A clamped side neither joins a pipe nor forms an endpoint.
                if (entity.clamped(side)) {
                    continue; // This side is clamped.
                }
                var neighbour = pos.relative(side);
                // Unloaded neighbours are skipped, so a network ends at the edge of loaded chunks.
                if (!this.level.isLoaded(neighbour)) {
                    continue;
                }
                var neighbourState = this.level.getBlockState(neighbour);
                if (neighbourState.getBlock() instanceof FluidPipeBlock) {
                    // Only a pipe that is not clamped towards this one.
                    if (members.contains(neighbour)
                            || !(this.level.getBlockEntity(neighbour) instanceof FluidPipeBlockEntity across)
                            || across.clamped(side.getOpposite())) {
                        continue;
                    }
                    var acrossContent = across.share();
                    var other = this.byPipe.get(neighbour);
                    // Only when both have content; an empty pipe joins a network of any kind.
                    boolean different = !acrossContent.isEmpty() && !kind.isEmpty()
                            && !FluidStack.isSameFluidSameComponents(acrossContent, kind);
                    // Another network, or another fluid: that becomes a border, not a member.
                    if (other != null || different) {
                        borders.add(neighbour);
                    } else {
                        // The first content found sets the kind for every pipe after it.
                        if (kind.isEmpty() && !acrossContent.isEmpty()) {
                            kind = acrossContent.copyWithAmount(1);
                        }
                        members.add(neighbour);
                        queue.add(neighbour);
                    }
                } else {
                    // The endpoint role comes from this pipe's own side state; NONE and PIPE sides
                    // facing a block add no endpoint.
                    var role = state.getValue(FluidPipeBlock.SIDES.get(side));
                    if (role.block()) {
                        endpoints.add(new FluidPipeNetwork.Endpoint(entity, side, neighbour));
                    }
                }
            }
        }

        // Pipes that joined the network after all are no border.
        borders.removeAll(members);
        var network = new FluidPipeNetwork(entities, endpoints, borders,
                new ArrayList<>(chunks.values()), capacity, kind, interior);

        // Pipes that stood in a retired network hand it on to the new one, once per old network.
        var inherited = new HashSet<FluidPipeNetwork>();
        // Several pipes may have stood in the same old network; it is inherited only once, and its
        // retired entries are consumed.
        for (var pos : network.pipes) {
            var old = this.retired.remove(pos);
            if (old != null && inherited.add(old)) {
                network.inherit(old, now);
            }
            this.byPipe.put(pos, network);
        }
        this.networks.add(network);
        return network;
    }
}
