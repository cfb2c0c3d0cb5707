package com.obnerel.voltium.gas;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * The gas wells in the loaded world, indexed by chunk, deciding which one
 * in each chunk produces.
 */
public final class GasWellIndex {

    /**
     * Per level, this maps a packed chunk position to the wells indexed there. A chunk with no
     * wells has no entry.
     */
    private static final Map<Level, Long2ObjectMap<List<GasWellBlockEntity>>> LEVELS =
            new WeakHashMap<>();

    private GasWellIndex() {}

    /** Add a newly loaded well and, if needed, move gas production. */
    static void add(GasWellBlockEntity well) {
        Level level = well.getLevel();
        // Only the server chooses producers; client-side wells are never indexed.
        if (level == null || level.isClientSide()) return;

        List<GasWellBlockEntity> here = LEVELS
                .computeIfAbsent(level, unused -> new Long2ObjectOpenHashMap<>())
                .computeIfAbsent(ChunkPos.asLong(well.getBlockPos()),
                        unused -> new ArrayList<>(1));
        // onLoad and clearRemoved can both add the same well, and this check keeps it listed once.
        if (!here.contains(well)) here.add(well);
        decide(here);
    }

    /** Remove an unloaded or broken well and, if needed, select another one. */
    static void remove(GasWellBlockEntity well) {
        Level level = well.getLevel();
        Long2ObjectMap<List<GasWellBlockEntity>> levelWells =
                level == null ? null : LEVELS.get(level);
        if (levelWells == null) return;

        long chunk = ChunkPos.asLong(well.getBlockPos());
        List<GasWellBlockEntity> here = levelWells.get(chunk);
        if (here == null || !here.remove(well)) return;
        if (here.isEmpty()) {
            // The emptied list is dropped, so count finds no entry and dead chunks do not pile up.
            levelWells.remove(chunk);
        } else {
            decide(here);
        }
    }

    /**
     * The earliest-placed well produces; ties break on the lowest position.
     * The total order makes the choice independent of load order.
     */
    private static void decide(List<GasWellBlockEntity> here) {
        GasWellBlockEntity winner = null;
        for (GasWellBlockEntity well : here) {
            // Packed positions differ between blocks, so the order is strict and exactly one well
            // wins.
            if (winner == null || well.placedAt() < winner.placedAt()
                    || (well.placedAt() == winner.placedAt()
                    && well.getBlockPos().asLong() < winner.getBlockPos().asLong())) {
                winner = well;
            }
        }
        for (GasWellBlockEntity well : here) {
            well.setFirst(well == winner);
        }
    }

    /** The wells currently indexed in a chunk, or zero if there are none. */
    public static int count(Level level, ChunkPos chunk) {
        Long2ObjectMap<List<GasWellBlockEntity>> levelWells = LEVELS.get(level);
        List<GasWellBlockEntity> here = levelWells == null
                ? null : levelWells.get(chunk.toLong());
        // This counts every indexed well, producing or not.
        return here == null ? 0 : here.size();
    }

    /** Discard the index of a level. */
    public static void forget(Level level) {
        LEVELS.remove(level);
    }
}
