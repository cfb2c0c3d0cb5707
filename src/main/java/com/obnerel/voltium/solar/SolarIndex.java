package com.obnerel.voltium.solar;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.LongConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The server-side spatial index of solar tower controllers and mirrors, kept per level.
 *
 * <p>Both are kept in buckets of one chunk, so finding whatever is near a point touches the
 * chunks around it instead of walking every tower and mirror there is. Mirrors are kept by
 * packed position only.
 */
public final class SolarIndex {
    /** How far, in blocks along x and z, a tower is entered into the chunks around it. */
    private static final int REACH = 39;

    /**
     * Weak keys let the buckets of a level that is no longer referenced anywhere else be dropped;
     * forget removes them at once.
     */
    private static final Map<Level, Buckets> LEVELS = new WeakHashMap<>();

    private SolarIndex() {}

    /**
     * Mirrors are kept per chunk as packed positions, and towers per chunk. The entered map
     * records the exact chunks each tower went into, so remove undoes precisely those. mirrorCount
     * always equals the total size of all mirror sets.
     */
    private static final class Buckets {
        final Long2ObjectMap<LongSet> mirrors = new Long2ObjectOpenHashMap<>();
        final Long2ObjectMap<List<SolarTowerControllerBlockEntity>> towers = new Long2ObjectOpenHashMap<>();
        final Map<SolarTowerControllerBlockEntity, long[]> entered = new HashMap<>();
        int mirrorCount;
    }

    /** Enter a tower into every chunk within {@link #REACH} of it. */
    static void add(SolarTowerControllerBlockEntity tower) {
        if (!(tower.getLevel() instanceof ServerLevel level)) return;
        Buckets buckets = LEVELS.computeIfAbsent(level, k -> new Buckets());
        // A tower is entered only once, so each bucket holds it at most once and the single
        // List.remove in remove clears it.
        if (buckets.entered.containsKey(tower)) return;
        BlockPos pos = tower.getBlockPos();
        // Worked example: a tower at x=100 covers blocks 61..139, which are sections 3..8, so 6
        // chunks along x. The 79-block span always covers 5 or 6 chunks per axis, so 25 to 36
        // chunks in all.
        int minX = SectionPos.blockToSectionCoord(pos.getX() - REACH);
        int maxX = SectionPos.blockToSectionCoord(pos.getX() + REACH);
        int minZ = SectionPos.blockToSectionCoord(pos.getZ() - REACH);
        int maxZ = SectionPos.blockToSectionCoord(pos.getZ() + REACH);
        // The array fits the rectangle exactly, so count ends equal to its length.
        long[] chunks = new long[(maxX - minX + 1) * (maxZ - minZ + 1)];
        int count = 0;
        for (int x = minX; x <= maxX; x++)
            for (int z = minZ; z <= maxZ; z++) {
                long chunk = ChunkPos.asLong(x, z);
                chunks[count++] = chunk;
                buckets.towers.computeIfAbsent(chunk, k -> new ArrayList<>(2)).add(tower);
            }
        buckets.entered.put(tower, chunks);
    }

    /** Take a tower out of every chunk it was entered into. */
    static void remove(SolarTowerControllerBlockEntity tower) {
        Buckets buckets = LEVELS.get(tower.getLevel());
        if (buckets == null) return;
        long[] chunks = buckets.entered.remove(tower);
        if (chunks == null) return;
        for (long chunk : chunks) {
            List<SolarTowerControllerBlockEntity> bucket = buckets.towers.get(chunk);
            if (bucket == null) continue;
            bucket.remove(tower);
            // Empty buckets are dropped, so the map only ever holds chunks with at least one
            // tower.
            if (bucket.isEmpty()) buckets.towers.remove(chunk);
        }
    }

    /**
     * The nearest tower entered into the chunk of {@code pos}, or {@code null} if there is none.
     * Removed towers and towers whose {@link SolarTowerControllerBlockEntity#distanceTo distanceTo}
     * is negative are skipped.
     */
    @Nullable
    public static SolarTowerControllerBlockEntity nearestTower(Level level, BlockPos pos) {
        // Only the chunk of pos is looked up. Because a tower is entered into whole chunks, it can
        // be found from a little beyond REACH of it.
        Buckets buckets = LEVELS.get(level);
        List<SolarTowerControllerBlockEntity> bucket = buckets == null
                ? null
                : buckets.towers.get(ChunkPos.asLong(pos));
        if (bucket == null) return null;
        SolarTowerControllerBlockEntity best = null;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < bucket.size(); i++) {
            SolarTowerControllerBlockEntity tower = bucket.get(i);
            if (tower.isRemoved()) continue;
            long distance = tower.distanceTo(pos);
            if (distance < 0) continue;
            // The smaller packed block position breaks an exact tie, so two machines at the same
            // distance always answer the same way instead of in list order.
            if (distance < bestDistance
                    || (distance == bestDistance && tower.getBlockPos().asLong() < best.getBlockPos().asLong())) {
                best = tower;
                bestDistance = distance;
            }
        }
        return best;
    }

    /** A mirror block entity entered its level: record it and tell the towers covering its chunk. */
    static void add(SolarMirrorBlockEntity mirror) {
        if (!(mirror.getLevel() instanceof ServerLevel level)) return;
        Buckets buckets = LEVELS.computeIfAbsent(level, k -> new Buckets());
        BlockPos pos = mirror.getBlockPos();
        long chunk = ChunkPos.asLong(pos);
        // The set ignores a position it already has, so a mirror added again is not counted twice.
        // The towers are still told again.
        if (buckets.mirrors.computeIfAbsent(chunk, k -> new LongOpenHashSet()).add(pos.asLong())) buckets.mirrorCount++;
        List<SolarTowerControllerBlockEntity> bucket = buckets.towers.get(chunk);
        if (bucket == null) return;
        for (int i = 0; i < bucket.size(); i++) {
            SolarTowerControllerBlockEntity tower = bucket.get(i);
            if (!tower.isRemoved()) tower.mirrorSeen(mirror);
        }
    }

    /** A mirror block entity left its level; it is dropped from the index without telling any tower. */
    static void unloaded(Level level, BlockPos pos) {
        Buckets buckets = LEVELS.get(level);
        if (buckets == null) return;
        long chunk = ChunkPos.asLong(pos);
        LongSet bucket = buckets.mirrors.get(chunk);
        // The count drops only when the position was really present, which keeps mirrorCount in
        // step with the sets.
        if (bucket != null && bucket.remove(pos.asLong())) {
            buckets.mirrorCount--;
            if (bucket.isEmpty()) buckets.mirrors.remove(chunk);
        }
    }

    /** The mirror block is gone; drop it and tell the towers covering its chunk. */
    static void broken(Level level, BlockPos pos) {
        Buckets buckets = LEVELS.get(level);
        if (buckets == null) return;
        // The mirror leaves the index before the towers are told, so a tower that searches the
        // index from mirrorGone no longer finds it.
        unloaded(level, pos);
        List<SolarTowerControllerBlockEntity> bucket = buckets.towers.get(ChunkPos.asLong(pos));
        if (bucket == null) return;
        for (int i = 0; i < bucket.size(); i++) {
            SolarTowerControllerBlockEntity tower = bucket.get(i);
            if (!tower.isRemoved()) tower.mirrorGone(pos);
        }
    }

    /**
     * Call {@code action} with the packed position of every mirror in the chunks covering the
     * square of {@code radius} around the center.
     */
    static void forMirrors(Level level, int centerX, int centerZ, int radius, LongConsumer action) {
        Buckets buckets = LEVELS.get(level);
        // With no mirrors anywhere in the level, the chunk walk is skipped.
        if (buckets == null || buckets.mirrorCount == 0) return;
        // The walk covers whole chunks, so positions outside the radius are passed to action too.
        // For example, center 0 with radius 20 gives chunks -2..1 on each axis, 16 chunks.
        int minX = SectionPos.blockToSectionCoord(centerX - radius);
        int maxX = SectionPos.blockToSectionCoord(centerX + radius);
        int minZ = SectionPos.blockToSectionCoord(centerZ - radius);
        int maxZ = SectionPos.blockToSectionCoord(centerZ + radius);
        for (int x = minX; x <= maxX; x++)
            for (int z = minZ; z <= maxZ; z++) {
                LongSet bucket = buckets.mirrors.get(ChunkPos.asLong(x, z));
                if (bucket == null) continue;
                for (LongIterator it = bucket.iterator(); it.hasNext();) action.accept(it.nextLong());
            }
    }

    /** {@code [mirrors, entered towers]} of a level. */
    public static int[] size(Level level) {
        Buckets buckets = LEVELS.get(level);
        // An unknown level reports two zeros.
        return buckets == null ? new int[2] : new int[] {buckets.mirrorCount, buckets.entered.size()};
    }

    /** Forget a level entirely. */
    public static void forget(Level level) {
        // A later add starts the level with fresh, empty buckets.
        LEVELS.remove(level);
    }
}
