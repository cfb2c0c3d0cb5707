// Stand-in for the host (NeoForge), written from the mod's calls; not the real thing.
package net.neoforged.neoforge.capabilities;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/** A capability of blocks; keeps the providers registered per block and per block entity type. */
public final class BlockCapability<T, C> {
    private final ResourceLocation name;
    private final Map<Object, List<IBlockCapabilityProvider<T, C>>> providers = new HashMap<>();

    private BlockCapability(ResourceLocation name) { this.name = name; }

    public static <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return new BlockCapability<>(name);
    }
    public static <T> BlockCapability<T, @Nullable Direction> createSided(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, Direction.class);
    }

    public ResourceLocation name() { return name; }

    /** Asks the providers of the block, then those of its block entity's type; the first non-null answer wins. */
    public @Nullable T getCapability(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, C context) {
        if (state == null) state = level.getBlockState(pos);
        if (blockEntity == null && state.hasBlockEntity()) blockEntity = level.getBlockEntity(pos);
        T found = ask(state.getBlock(), level, pos, state, blockEntity, context);
        if (found == null && blockEntity != null) found = ask(blockEntity.getType(), level, pos, state, blockEntity, context);
        return found;
    }

    private @Nullable T ask(Object key, Level level, BlockPos pos, BlockState state, @Nullable BlockEntity be, C context) {
        for (IBlockCapabilityProvider<T, C> p : providers.getOrDefault(key, List.of())) {
            T t = p.getCapability(level, pos, state, be, context);
            if (t != null) return t;
        }
        return null;
    }

    void register(Object blockOrType, IBlockCapabilityProvider<T, C> provider) {
        providers.computeIfAbsent(blockOrType, k -> new ArrayList<>()).add(provider);
    }

    @Override public String toString() { return "BlockCapability[" + name + "]"; }
}
