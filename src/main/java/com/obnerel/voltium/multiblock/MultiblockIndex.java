package com.obnerel.voltium.multiblock;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jetbrains.annotations.Nullable;

/**
 * Index from chunk to the controllers whose reach covers it, per server level.
 *
 * <p>{@link #add} registers a controller in every chunk its reach touches and {@link #remove} undoes exactly that.
 */
public final class MultiblockIndex {
    /**
     * Levels are held as weak keys, so buckets go away with an unloaded level even if forget() is
     * never called; forget() drops them at once.
     */
    private static final Map<Level, Buckets> LEVELS = new WeakHashMap<>();

    private MultiblockIndex() {}

    private static final class Buckets {
        final Long2ObjectMap<List<MultiblockControllerBlockEntity>> byChunk = new Long2ObjectOpenHashMap<>();
        /** What each controller registered, for the unregistration that mirrors it. */
        final Map<MultiblockControllerBlockEntity, long[]> entered = new HashMap<>();
    }

    static void add(MultiblockControllerBlockEntity controller) {
        // Only server levels are indexed; a client-side controller is never added.
        if(!(controller.getLevel() instanceof ServerLevel level)) return;
        Buckets buckets = LEVELS.computeIfAbsent(level, key -> new Buckets());
        // A second add is a no-op, so a controller sits at most once in each bucket and remove()
        // can undo it with a single pass.
        if(buckets.entered.containsKey(controller)) return;
        BlockPos pos = controller.getBlockPos();
        int reach = controller.reach();
        // Reach in blocks becomes a chunk range. For example, x = 20 and reach 5 give blocks
        // 15..25, which is chunks 0..1; x = -3 and reach 5 give blocks -8..2, which is chunks
        // -1..0.
        int minX = SectionPos.blockToSectionCoord(pos.getX() - reach);
        int maxX = SectionPos.blockToSectionCoord(pos.getX() + reach);
        int minZ = SectionPos.blockToSectionCoord(pos.getZ() - reach);
        int maxZ = SectionPos.blockToSectionCoord(pos.getZ() + reach);
        // Sized to the exact chunk rectangle: 2 by 1 chunks gives 2 entries. Reach is read only
        // here, so a later change to it does not move the registration.
        long[] chunks = new long[(maxX - minX + 1) * (maxZ - minZ + 1)];
        int count = 0;
        for(int x = minX; x <= maxX; x++) {
            for(int z = minZ; z <= maxZ; z++) {
                long chunk = ChunkPos.asLong(x, z);
                chunks[count++] = chunk;
                buckets.byChunk.computeIfAbsent(chunk, key -> new ArrayList<>(2)).add(controller);
            }
        }
        // These recorded chunks, not a fresh reach, are what remove() walks, so removal still
        // matches even if reach or position has changed since.
        buckets.entered.put(controller, chunks);
    }

    static void remove(MultiblockControllerBlockEntity controller) {
        // No ServerLevel check here: a level that was never indexed simply has no buckets.
        Buckets buckets = LEVELS.get(controller.getLevel());
        if(buckets == null) return;
        long[] chunks = buckets.entered.remove(controller);
        if(chunks == null) return;
        for(long chunk : chunks) {
            List<MultiblockControllerBlockEntity> bucket = buckets.byChunk.get(chunk);
            if(bucket == null) continue;
            bucket.remove(controller);
            // Empty buckets are dropped, so the chunk count from size() only counts chunks that
            // still hold a controller.
            if(bucket.isEmpty()) buckets.byChunk.remove(chunk);
        }
    }

    /** Drops everything indexed for the level. */
    public static void forget(Level level) {
        LEVELS.remove(level);
    }

    /** Controllers tracked and chunks indexed on a level. */
    public static int[] size(Level level) {
        Buckets buckets = LEVELS.get(level);
        // Holds {controllers tracked, chunks indexed}, or {0, 0} for a level with nothing indexed.
        return buckets == null ? new int[2] : new int[] { buckets.entered.size(), buckets.byChunk.size() };
    }

    /** Fans one change to the controllers watching that position. */
    public static void changed(Level level, BlockPos pos) {
        Buckets buckets = level instanceof ServerLevel ? LEVELS.get(level) : null;
        if(buckets == null) return;
        List<MultiblockControllerBlockEntity> bucket = buckets.byChunk.get(ChunkPos.asLong(pos));
        if(bucket == null) return;
        // Index, not iterator: the bucket may change while this runs.
        for(int i = 0; i < bucket.size(); i++) {
            MultiblockControllerBlockEntity controller = bucket.get(i);
            // A bucket covers a whole chunk, so watches() narrows it to the controllers that care
            // about this exact position.
            if(controller.isRemoved() || !controller.watches(pos)) continue;
            controller.requestCheck();
        }
    }

    /**
     * The controller that owns {@code pos}, else the nearest unformed controller watching it.
     * Null if none.
     */
    @Nullable
    public static MultiblockControllerBlockEntity near(Level level, BlockPos pos) {
        Buckets buckets = level instanceof ServerLevel ? LEVELS.get(level) : null;
        List<MultiblockControllerBlockEntity> bucket = buckets == null ? null
                : buckets.byChunk.get(ChunkPos.asLong(pos));
        if(bucket == null) return null;
        MultiblockControllerBlockEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for(MultiblockControllerBlockEntity controller : bucket) {
            if(controller.isRemoved() || !controller.watches(pos)) continue;
            // An owner wins at once, even over an unformed controller that is closer.
            if(controller.owns(pos)) return controller;
            double distance = controller.getBlockPos().distSqr(pos);
            // A formed controller that does not own the position is never picked; on equal
            // distance the first in bucket order is kept.
            if(!controller.isFormed() && distance < bestDistance) {
                best = controller;
                bestDistance = distance;
            }
        }
        return best;
    }

    /** Fans a change on one whole column to the controllers indexed in its chunk. */
    public static void columnChanged(Level level, BlockPos pos) {
        Buckets buckets = level instanceof ServerLevel ? LEVELS.get(level) : null;
        if(buckets == null) return;
        List<MultiblockControllerBlockEntity> bucket = buckets.byChunk.get(ChunkPos.asLong(pos));
        if(bucket == null) return;
        // Index, not iterator: the same guard as changed().
        for(int i = 0; i < bucket.size(); i++) {
            MultiblockControllerBlockEntity controller = bucket.get(i);
            if(controller.isRemoved()) continue;
            controller.columnChanged(pos);
        }
    }

    /** Releasing space wakes the unformed controllers that reach it. */
    static void released(Level level, BoundingBox box, MultiblockControllerBlockEntity by) {
        Buckets buckets = LEVELS.get(level);
        if(buckets == null) return;
        // A controller registered in several chunks of the box is visited once per shared chunk,
        // so it can be asked to check more than once.
        for(int x = SectionPos.blockToSectionCoord(box.minX());
            x <= SectionPos.blockToSectionCoord(box.maxX()); x++) {
            for(int z = SectionPos.blockToSectionCoord(box.minZ());
                z <= SectionPos.blockToSectionCoord(box.maxZ()); z++) {
                List<MultiblockControllerBlockEntity> bucket =
                        buckets.byChunk.get(ChunkPos.asLong(x, z));
                if(bucket == null) continue;
                // Index, not iterator: a check may change the bucket.
                for(int i = 0; i < bucket.size(); i++) {
                    MultiblockControllerBlockEntity controller = bucket.get(i);
                    if(controller == by || controller.isRemoved()) continue;
                    if(!controller.isFormed() && controller.reaches(box)) controller.requestCheck();
                }
            }
        }
    }

    /**
     * Who claims any of the box: a formed controller whose bounds intersect it, else, when
     * {@code waitForClaims} is set, an unformed controller that claims from before and reaches it.
     */
    @Nullable
    static MultiblockControllerBlockEntity rival(Level level, BoundingBox box,
                                                 MultiblockControllerBlockEntity asking,
                                                 boolean waitForClaims) {
        Buckets buckets = LEVELS.get(level);
        if(buckets == null) return null;
        MultiblockControllerBlockEntity waiting = null;
        for(int x = SectionPos.blockToSectionCoord(box.minX());
            x <= SectionPos.blockToSectionCoord(box.maxX()); x++) {
            for(int z = SectionPos.blockToSectionCoord(box.minZ());
                z <= SectionPos.blockToSectionCoord(box.maxZ()); z++) {
                List<MultiblockControllerBlockEntity> bucket =
                        buckets.byChunk.get(ChunkPos.asLong(x, z));
                if(bucket == null) continue;
                // A formed controller that intersects the box is returned as soon as it is seen,
                // even after a waiting one has been found; the waiting one kept is the first found
                // in chunk order, then bucket order.
                for(int i = 0; i < bucket.size(); i++) {
                    MultiblockControllerBlockEntity other = bucket.get(i);
                    if(other == asking || other.isRemoved()) continue;
                    Formation formation = other.formation();
                    if(formation != null) {
                        if(formation.bounds().intersects(box)) return other;
                    } else if(waitForClaims && waiting == null
                                      && other.claimsFromBefore() && other.reaches(box)) {
                        waiting = other;
                    }
                }
            }
        }
        // Null when nothing formed intersects and nothing waits, or when waitForClaims is off and
        // nothing formed intersects.
        return waiting;
    }
}
