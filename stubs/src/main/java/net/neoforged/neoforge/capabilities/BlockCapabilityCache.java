// Stand-in for the host (NeoForge), written from the mod's calls; not the real thing.
package net.neoforged.neoforge.capabilities;

import java.util.*;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/** Looks up one capability at one position (through the level); tells its listener when that position's capabilities are invalidated. */
public final class BlockCapabilityCache<T, C> {
    private static final Map<Level, Map<BlockPos, List<BlockCapabilityCache<?, ?>>>> CACHES = new WeakHashMap<>();

    private final BlockCapability<T, C> capability;
    private final ServerLevel level;
    private final BlockPos pos;
    private final C context;
    private final BooleanSupplier isValid;
    private final Runnable invalidationListener;

    private BlockCapabilityCache(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos, C context, BooleanSupplier isValid, Runnable invalidationListener) {
        this.capability = capability; this.level = level; this.pos = pos; this.context = context;
        this.isValid = isValid; this.invalidationListener = invalidationListener;
    }

    public static <T, C> BlockCapabilityCache<T, C> create(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos, C context) {
        return create(capability, level, pos, context, () -> true, () -> {});
    }

    public static <T, C> BlockCapabilityCache<T, C> create(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos, C context, BooleanSupplier isValid, Runnable invalidationListener) {
        BlockCapabilityCache<T, C> cache = new BlockCapabilityCache<>(capability, level, pos.immutable(), context, isValid, invalidationListener);
        CACHES.computeIfAbsent(level, l -> new HashMap<>()).computeIfAbsent(cache.pos, p -> new ArrayList<>()).add(cache);
        return cache;
    }

    /** Stand-in only (called by Level.invalidateCapabilities): runs the listeners of the still valid caches at pos, drops the others. */
    public static void invalidate(Level level, BlockPos pos) {
        Map<BlockPos, List<BlockCapabilityCache<?, ?>>> byPos = CACHES.get(level);
        List<BlockCapabilityCache<?, ?>> list = byPos == null ? null : byPos.get(pos);
        if (list == null) return;
        for (BlockCapabilityCache<?, ?> cache : List.copyOf(list)) {
            if (cache.isValid.getAsBoolean()) cache.invalidationListener.run();
            else list.remove(cache);
        }
    }

    public @Nullable T getCapability() {
        if (!level.isLoaded(pos)) return null;
        return level.getCapability(capability, pos, context);
    }
}
