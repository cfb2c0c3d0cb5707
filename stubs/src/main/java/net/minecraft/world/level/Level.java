// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level;

import java.util.*;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import org.jetbrains.annotations.Nullable;

/**
 * A level that really holds block states and block entities by position, in chunks; chunks within
 * {@link #loadedRadius} of chunk 0,0 are loaded unless a caller changes that with {@link #setChunkLoaded}.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final RegistryAccess registryAccess;
    protected long gameTime, dayTime;
    protected boolean raining, thundering;
    /** Stand-in: chunks with |x| and |z| up to this are loaded by default. */
    protected int loadedRadius = 16;
    private final Map<Long, Boolean> loadOverrides = new HashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private @Nullable DamageSources damageSources;
    private int updateDepth;

    protected Level(boolean isClientSide, ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess) {
        this.isClientSide = isClientSide; this.dimension = dimension; this.dimensionType = dimensionType; this.registryAccess = registryAccess;
    }

    // --- identity and time
    @Override public boolean isClientSide() { return isClientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    @Override public DimensionType dimensionType() { return dimensionType; }
    @Override public RegistryAccess registryAccess() { return registryAccess; }
    public @Nullable MinecraftServer getServer() { return null; }
    @Override public long getGameTime() { return gameTime; }
    public long getDayTime() { return dimensionType.fixedTime().orElse(dayTime); }
    /** Fraction of the day, 0 at noon, 0.5 at midnight (plain, linear). */
    public float getTimeOfDay(float partialTick) {
        double f = getDayTime() / 24000.0 - 0.25;
        // Linear in this stub, whereas the game bends the curve with a cosine, so values between
        // noon and midnight differ: at dayTime 12000 this gives 0.25 and the game about 0.22.
        return (float) (f - Math.floor(f));
    }
    public boolean isRaining() { return raining; }
    public boolean isThundering() { return raining && thundering; }
    /**
     * Fixed at 63 in this stub, whereas in the game a server level reads it from its chunk
     * generator.
     */
    @Override public int getSeaLevel() { return 63; }

    // --- chunks
    private static long key(int cx, int cz) { return ChunkPos.asLong(cx, cz); }
    public boolean isChunkLoaded(int cx, int cz) {
        return loadOverrides.getOrDefault(key(cx, cz), Math.abs(cx) <= loadedRadius && Math.abs(cz) <= loadedRadius);
    }
    /** Stand-in: loads or unloads a chunk; its block entities hear onChunkUnloaded and setRemoved, or clearRemoved and onLoad. */
    public void setChunkLoaded(int cx, int cz, boolean loaded) {
        boolean was = isChunkLoaded(cx, cz);
        loadOverrides.put(key(cx, cz), loaded);
        LevelChunk c = chunks.get(key(cx, cz));
        if (c == null || was == loaded) return;
        for (BlockEntity be : List.copyOf(c.getBlockEntities().values())) {
            if (loaded) { be.clearRemoved(); be.onLoad(); } else { be.onChunkUnloaded(); be.setRemoved(); }
        }
    }
    @Override public boolean hasChunk(int cx, int cz) { return isChunkLoaded(cx, cz); }
    /**
     * Creates an empty chunk on first request even where isChunkLoaded is false, where the game
     * would load or generate one.
     */
    public LevelChunk getChunk(int cx, int cz) { return chunks.computeIfAbsent(key(cx, cz), k -> new LevelChunk(this, new ChunkPos(cx, cz))); }
    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    public @Nullable LevelChunk getChunkIfLoaded(int cx, int cz) { return isChunkLoaded(cx, cz) ? getChunk(cx, cz) : null; }
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos) && isChunkLoaded(pos.getX() >> 4, pos.getZ() >> 4); }

    // --- blocks
    @Override public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.VOID_AIR.defaultBlockState();
        LevelChunk c = chunks.get(key(pos.getX() >> 4, pos.getZ() >> 4));
        return c == null ? Blocks.AIR.defaultBlockState() : c.getBlockState(pos);
    }
    @Override public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk c = chunks.get(key(pos.getX() >> 4, pos.getZ() >> 4));
        return c == null ? null : c.getBlockEntity(pos);
    }
    public <T extends BlockEntity> Optional<T> getBlockEntity(BlockPos pos, BlockEntityType<T> type) {
        BlockEntity be = getBlockEntity(pos);
        @SuppressWarnings("unchecked") T t = be != null && be.getType() == type ? (T) be : null;
        return Optional.ofNullable(t);
    }
    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        if (isOutsideBuildHeight(pos)) return;
        BlockEntity old = getChunkAt(pos).putBlockEntity(pos, be);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.clearRemoved();
    }
    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = getChunkAt(pos).removeBlockEntityAt(pos);
        if (be != null) be.setRemoved();
    }


    /**
     * Puts a state: the old block hears onRemove, the new one onPlace; an entity block gets its block entity
     * (newBlockEntity, setLevel, onLoad); then per flags the neighbours hear neighborChanged (1) and,
     * unless UPDATE_KNOWN_SHAPE (16), get their shapes updated.
     */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.getBlockState(pos);
        if (old == state) return false;
        chunk.putBlockState(pos, state);
        boolean moving = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        old.onRemove(this, pos, state, moving);
        if (old.getBlock() != state.getBlock()) {
            BlockEntity stale = chunk.getBlockEntity(pos);
            if (stale != null) removeBlockEntity(pos);
        }
        state.onPlace(this, pos, old, moving);
        if (getBlockState(pos) == state && state.getBlock() instanceof EntityBlock eb) {
            BlockEntity be = chunk.getBlockEntity(pos);
            if (be != null && be.getType().isValid(state)) be.setBlockState(state);
            else {
                be = eb.newBlockEntity(pos, state);
                if (be != null) { setBlockEntity(be); be.onLoad(); }
            }
        }
        chunk.setUnsaved(true);
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, state.getBlock());
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && updateDepth < 512) {
            updateDepth++;
            try {
                for (Direction d : Direction.values()) {
                    BlockPos n = pos.relative(d);
                    BlockState ns = getBlockState(n);
                    BlockState shaped = ns.updateShape(d.getOpposite(), state, this, n, pos);
                    // A neighbour whose new shape is air is simply set to air here, while the game
                    // destroys it and drops its loot unless UPDATE_SUPPRESS_DROPS is set.
                    if (shaped != ns) setBlock(n, shaped, flags & ~Block.UPDATE_NEIGHBORS);
                }
            } finally { updateDepth--; }
        }
        return true;
    }
    public void updateNeighborsAt(BlockPos pos, Block from) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            if (isLoaded(n)) getBlockState(n).handleNeighborChanged(this, n, from, pos, false);
        }
    }
    public void neighborChanged(BlockPos pos, Block from, BlockPos fromPos) { getBlockState(pos).handleNeighborChanged(this, pos, from, fromPos, false); }
    @Override public boolean removeBlock(BlockPos pos, boolean moving) {
        // A block holding fluid is left in place and false comes back, while the game would
        // replace it with the fluid's own block, such as water.
        BlockState air = getFluidState(pos).isEmpty() ? Blocks.AIR.defaultBlockState() : getBlockState(pos);
        return air != getBlockState(pos) && setBlock(pos, air, Block.UPDATE_ALL | (moving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }
    public boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }
    /** Removes the block; with drop, its loot falls as item entities. */
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) Block.dropResources(state, this, pos, getBlockEntity(pos));
        // Always leaves air and never uses the breaker, while the game leaves the block of any
        // remaining fluid, shows the break effect and passes the breaker to its drop logic.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Tells clients of a block change (the stand-in has no connection to send on). */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    public void blockEntityChanged(BlockPos pos) { if (isLoaded(pos)) getChunkAt(pos).setUnsaved(true); }

    // --- heights and light
    @Override public int getHeight(Heightmap.Types type, int x, int z) {
        LevelChunk c = chunks.get(key(x >> 4, z >> 4));
        if (c != null) {
            BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
            for (int y = Math.min(c.highestY(), getMaxBuildHeight() - 1); y >= getMinBuildHeight(); y--)
                if (type.isOpaque().test(c.getBlockState(p.set(x, y, z)))) return y + 1;
        }
        return getMinBuildHeight();
    }
    /** Sky light is 15 where every block above lets sky light down (none spreads sideways); block light is the block's own. */
    @Override public int getBrightness(LightLayer layer, BlockPos pos) {
        // Block light is only the block's own emission here, while the game also spreads light
        // from nearby sources, one level weaker per block.
        if (layer == LightLayer.BLOCK) return getBlockState(pos).getLightEmission();
        if (!dimensionType.hasSkyLight()) return 0;
        LevelChunk c = chunks.get(key(pos.getX() >> 4, pos.getZ() >> 4));
        if (c == null) return 15;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = Math.min(c.highestY(), getMaxBuildHeight() - 1); y > pos.getY(); y--) {
            BlockState s = c.getBlockState(p.set(pos.getX(), y, pos.getZ()));
            if (!s.propagatesSkylightDown(this, p)) return 0;
        }
        return 15;
    }

    // --- entities
    public boolean addFreshEntity(Entity entity) { entities.add(entity); return true; }
    public List<Entity> getEntities() { return Collections.unmodifiableList(entities); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities))
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    public abstract List<? extends Player> players();
    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }

    // --- effects (nothing to show in the stand-in)
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    // --- NeoForge capabilities
    public <T, C> @Nullable T getCapability(BlockCapability<T, C> cap, BlockPos pos, @Nullable C context) {
        return cap.getCapability(this, pos, null, null, context);
    }
    public <T, C> @Nullable T getCapability(BlockCapability<T, C> cap, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity be, @Nullable C context) {
        return cap.getCapability(this, pos, state, be, context);
    }
    public void invalidateCapabilities(BlockPos pos) { BlockCapabilityCache.invalidate(this, pos.immutable()); }

    // --- ticking
    /** Runs the ticker each entity block hands out, for every block entity in a loaded chunk. */
    protected void tickBlockEntities() {
        List<BlockEntity> all = new ArrayList<>();
        for (LevelChunk c : chunks.values())
            if (isChunkLoaded(c.getPos().x, c.getPos().z)) all.addAll(c.getBlockEntities().values());
        // Ticks in the HashMap order of chunks and positions, unlike the game, which ticks block
        // entities in the order they were added.
        for (BlockEntity be : all) {
            if (be.isRemoved() || getBlockEntity(be.getBlockPos()) != be) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (state.getBlock() instanceof EntityBlock eb) tickOne(eb, state, be);
        }
    }
    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickOne(EntityBlock eb, BlockState state, T be) {
        BlockEntityTicker<T> ticker = eb.getTicker(this, state, (BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
    }
}
