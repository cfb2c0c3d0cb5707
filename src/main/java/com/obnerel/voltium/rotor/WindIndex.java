/*
 * Keeps, per level, a map from a mast foot's packed BlockPos.asLong key to the nacelle standing on
 * it, so a nacelle can be found from its foot. The outer WeakHashMap holds levels weakly, so a
 * level's map can be dropped once nothing else refers to that level. put and remove are
 * package-private; callers outside the package only read.
 */
package com.obnerel.voltium.rotor;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Per-level index of wind nacelles by the position of their mast foot.
 */
public final class WindIndex {
    private static final Map<Level, Long2ObjectMap<WindNacelleBlockEntity>> LEVELS = new WeakHashMap<>();

    private WindIndex() {}

    static void put(Level level, BlockPos foot, WindNacelleBlockEntity nacelle) {
        LEVELS.computeIfAbsent(level, l -> new Long2ObjectOpenHashMap<>()).put(foot.asLong(), nacelle);
    }

    static void remove(Level level, BlockPos foot, WindNacelleBlockEntity nacelle) {
        Long2ObjectMap<WindNacelleBlockEntity> feet = LEVELS.get(level);
        // A nacelle removes only its own entry, so another nacelle registered later at the same
        // foot stays indexed.
        if (feet != null && feet.get(foot.asLong()) == nacelle) feet.remove(foot.asLong());
    }

    /** The nacelle standing on {@code foot}, or {@code null} if none is loaded. */
    @Nullable
    public static WindNacelleBlockEntity at(Level level, BlockPos foot) {
        Long2ObjectMap<WindNacelleBlockEntity> feet = LEVELS.get(level);
        WindNacelleBlockEntity nacelle = feet == null ? null : feet.get(foot.asLong());
        // A removed block entity still in the map reads as none.
        return nacelle == null || nacelle.isRemoved() ? null : nacelle;
    }

    public static int count(Level level) {
        Long2ObjectMap<WindNacelleBlockEntity> feet = LEVELS.get(level);
        return feet == null ? 0 : feet.size();
    }

    /** Drops a level's index wholesale. */
    public static void forget(Level level) {
        LEVELS.remove(level);
    }
}
