package com.obnerel.voltium.storage;

import com.obnerel.voltium.Config;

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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Bookkeeping for every {@link StorageNetwork} in one level.
 *
 * <p>Networks are <b>derived</b> state, not saved: they are rebuilt from the 6-neighbour flood
 * fill of the storage blocks that are already there.
 *
 * <p>All mutation is funnelled through {@link #changed}, which queues the affected blocks; the
 * actual walking happens in {@link #build}, once per tick and lazily whenever something asks for
 * a network through {@link #find}.
 */
public final class StorageNetworks {
    /** Hard safety net behind the size limits, so one bad flood can never walk forever. */
    static final int WALK_LIMIT = 65536;

    /**
     * Keyed by level; forget removes a level's entry outright.
     */
    private static final Map<Level, StorageNetworks> LEVELS = new WeakHashMap<>();

    private final ServerLevel level;
    private final Map<BlockPos, StorageNetwork> byPos = new HashMap<>();
    private final Set<StorageNetwork> networks = new LinkedHashSet<>();
    /** Blocks whose network has to be (re)formed on the next {@link #build}. */
    private final Set<BlockPos> pending = new LinkedHashSet<>();
    /** GameTests only: positions to treat as absent, standing in for unloaded chunks. */
    private final Set<BlockPos> hidden = new HashSet<>();

    private StorageNetworks(ServerLevel level) {
        this.level = level;
    }

    @Nullable
    private static StorageNetworks of(Level level, boolean create) {
        if (!(level instanceof ServerLevel server)) {
            return null;
        }
        // Only changed, find and the test seam create an instance; tick never does, so a level
        // without storage blocks gets no bookkeeping.
        return create ? LEVELS.computeIfAbsent(server, key -> new StorageNetworks(server)) : LEVELS.get(server);
    }

    /**
     * Drop the networks around a placed/removed block and queue the block for re-forming.
     */
    public static void changed(Level level, BlockPos pos) {
        StorageNetworks networks = of(level, true);
        if (networks == null) {
            return;
        }
        // The position is kept in pending and byPos, so it must not change after being hashed.
        BlockPos at = pos.immutable();
        // The block's own network and all six neighbouring ones are dropped, because placing a
        // block can join networks and removing one can split them.
        networks.drop(at);
        for (Direction side : Direction.values()) {
            networks.drop(at.relative(side));
        }
        // Queued even when the block was removed; build skips positions with no live storage block
        // entity.
        networks.pending.add(at);
    }

    public static void tick(Level level) {
        StorageNetworks networks = of(level, false);
        if (networks != null) {
            networks.tick();
        }
    }

    /**
     * Throws away every network of the level; the next changed or find starts from an empty
     * instance with nothing pending.
     */
    public static void forget(Level level) {
        LEVELS.remove(level);
    }

    /** The storage network at {@code pos}, forming it first if it is pending. */
    @Nullable
    public static StorageNetwork find(ServerLevel level, BlockPos pos) {
        StorageNetworks networks = of(level, true);
        if (networks == null) {
            return null;
        }
        // Forming pending networks first means a block changed this tick is already found in its
        // new network.
        networks.build();
        return networks.byPos.get(pos);
    }

    /**
     * Test seam: pretend a position is not loaded, so the walk treats it like an unloaded chunk.
     */
    public static void hideForTest(ServerLevel level, BlockPos pos, boolean hide) {
        StorageNetworks networks = of(level, true);
        if (networks == null) {
            return;
        }
        if (hide) {
            networks.hidden.add(pos.immutable());
        } else {
            networks.hidden.remove(pos);
        }
    }

    private boolean loaded(BlockPos pos) {
        return level.isLoaded(pos) && !hidden.contains(pos);
    }

    /** Forget the network at {@code pos}, queueing its members for a re-form. */
    private void drop(BlockPos pos) {
        StorageNetwork network = byPos.get(pos);
        if (network == null) {
            return;
        }
        network.retire();
        networks.remove(network);
        for (StorageBlockEntity member : network.members) {
            BlockPos at = member.getBlockPos();
            byPos.remove(at);
            pending.add(at);
            // The member may already have been claimed by a newer network; only a link that still
            // points here is cleared.
            if (member.network() == network) {
                member.network(null);
            }
        }
        network.markChunks(level);
    }

    private void tick() {
        build();
        // drive from a snapshot, the set may change while networks tick
        for (StorageNetwork network : List.copyOf(networks)) {
            if (network.valid()) {
                network.tick(level);
            }
        }
    }

    private void build() {
        if (pending.isEmpty()) {
            return;
        }
        // Copied and cleared up front, so positions queued while walking wait for the next build
        // instead of joining this batch.
        List<BlockPos> todo = new ArrayList<>(pending);
        pending.clear();
        for (BlockPos start : todo) {
            // An earlier walk in this batch may already have claimed this start.
            if (byPos.containsKey(start) || !loaded(start)) {
                continue;
            }
            if (level.getBlockEntity(start) instanceof StorageBlockEntity first && !first.isRemoved()) {
                walk(first);
            }
        }
    }

    /** Flood one network starting at {@code first} and decide whether it is valid. */
    private void walk(StorageBlockEntity first) {
        int maxBlocks = Config.STORAGE_MAX_BLOCKS.get();
        int maxSpan = Config.STORAGE_MAX_SPAN.get();

        List<StorageBlockEntity> members = new ArrayList<>();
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
        boolean cell = false;
        boolean input = false;
        boolean output = false;
        boolean partial = false;

        // Stopping at WALK_LIMIT leaves the queue non-empty, which marks the network TOO_LARGE
        // below.
        while (!queue.isEmpty() && members.size() < WALK_LIMIT) {
            BlockPos pos = queue.poll();
            if (!(level.getBlockEntity(pos) instanceof StorageBlockEntity entity) || entity.isRemoved()) {
                continue;
            }
            // Already part of another network
            if (byPos.containsKey(pos)) {
                continue;
            }
            members.add(entity);
            switch (entity.kind()) {
                case CELL -> cell = true;
                case INPUT -> input = true;
                case OUTPUT -> output = true;
                default -> {}
            }
            minX = Math.min(minX, pos.getX());
            maxX = Math.max(maxX, pos.getX());
            minY = Math.min(minY, pos.getY());
            maxY = Math.max(maxY, pos.getY());
            minZ = Math.min(minZ, pos.getZ());
            maxZ = Math.max(maxZ, pos.getZ());

            for (Direction side : Direction.values()) {
                BlockPos next = pos.relative(side);
                // Positions are marked seen when queued, so each is read at most once, including
                // non-storage neighbours.
                if (seen.contains(next) || level.isOutsideBuildHeight(next)) {
                    continue;
                }
                // Unloaded neighbours are not marked seen; the network only counts as partial.
                if (!loaded(next)) {
                    partial = true;
                    continue;
                }
                seen.add(next);
                if (level.getBlockState(next).getBlock() instanceof StorageBlock) {
                    queue.add(next);
                }
            }
        }

        StorageNetwork.Problem problem = null;
        // Too big is checked first: a half-walked network has no roles worth naming
        if (members.size() > maxBlocks || !queue.isEmpty()
                || maxX - minX + 1 > maxSpan || maxY - minY + 1 > maxSpan || maxZ - minZ + 1 > maxSpan) {
            problem = StorageNetwork.Problem.TOO_LARGE;
        } else if (!cell || !input || !output) {
            problem = StorageNetwork.Problem.NOT_FORMED;
        }

        // Invalid networks are still registered, so their blocks stay claimed and are not walked
        // again on every build.
        StorageNetwork network = new StorageNetwork(level, members, problem);
        networks.add(network);
        for (StorageBlockEntity member : members) {
            byPos.put(member.getBlockPos(), network);
            member.network(network);
            // Members may have been queued by an earlier drop; this walk already formed them.
            pending.remove(member.getBlockPos());
        }

        // A walk that touched unloaded blocks leaves the FORMED states alone, unless the caps
        // already failed.
        if (partial && problem != StorageNetwork.Problem.TOO_LARGE) {
            return;
        }
        syncFormed(members, problem == null);
    }

    private void syncFormed(List<StorageBlockEntity> members, boolean formed) {
        for (StorageBlockEntity member : members) {
            BlockPos pos = member.getBlockPos();
            BlockState state = level.getBlockState(pos);
            // Blocks without FORMED, or already in the wanted state, get no block update.
            if (!state.hasProperty(StorageBlock.FORMED) || state.getValue(StorageBlock.FORMED) == formed) {
                continue;
            }
            // No neighbour-update flag: clients are told, neighbouring blocks are not notified.
            level.setBlock(pos, state.setValue(StorageBlock.FORMED, formed), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            // Non-cell blocks expose capabilities depending on FORMED
            if (member.kind() != StorageKind.CELL) {
                level.invalidateCapabilities(pos);
            }
        }
    }
}
