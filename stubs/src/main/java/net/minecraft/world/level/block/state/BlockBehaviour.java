// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

/** What a block does; states ask their block through BlockStateBase. */
public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;

    protected BlockBehaviour(Properties properties) { this.properties = properties; this.hasCollision = properties.hasCollision; }

    public Properties properties() { return properties; }
    public abstract Block asBlock();

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.block(); }
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return hasCollision ? state.getShape(level, pos) : Shapes.empty();
    }
    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) { return state.getShape(level, pos); }
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return getCollisionShape(state, level, pos, ctx);
    }
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        // Only the canOcclude flag and the fluid decide this here, whereas Minecraft asks whether
        // the block's shape is a full cube, so a full-cube block marked noOcclusion gives
        // different answers.
        return !state.canOcclude() && state.getFluidState().isEmpty();
    }
    /**
     * This is decided by canOcclude here, whereas Minecraft gives 0.2 only when the collision
     * shape is a full block.
     */
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) { return state.canOcclude() ? 0.2f : 1.0f; }
    /**
     * Only AIR can pass here, and only for blocks without collision, so LAND and WATER are always
     * false; Minecraft answers LAND and AIR by whether the collision shape fills the block, and
     * WATER by whether the fluid is water.
     */
    protected boolean isPathfindable(BlockState state, PathComputationType type) { return type == PathComputationType.AIR && !hasCollision; }
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {}
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {}
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) level.removeBlockEntity(pos);
    }
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean moving) {}
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    protected FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }
    protected boolean canBeReplaced(BlockState state) { return properties.replaceable; }
    protected boolean isSignalSource(BlockState state) { return false; }
    protected net.minecraft.world.level.block.RenderShape getRenderShape(BlockState state) { return net.minecraft.world.level.block.RenderShape.MODEL; }
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) { return 0; }

    public static class Properties {
        MapColor mapColor = MapColor.NONE;
        boolean hasCollision = true, canOcclude = true, isAir, replaceable, requiresCorrectToolForDrops, isRandomlyTicking, noLootTable, forceSolidOn, forceSolidOff, liquid;
        float destroyTime, explosionResistance;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        /**
         * These defaults read canOcclude, whereas Minecraft's defaults test whether the collision
         * shape is a full block.
         */
        StatePredicate isRedstoneConductor = (s, l, p) -> s.canOcclude(), isSuffocating = (s, l, p) -> s.blocksMotion() && s.canOcclude(),
                isViewBlocking = (s, l, p) -> s.blocksMotion() && s.canOcclude();
        /**
         * Every spawn passes by default here, whereas Minecraft's default asks for a sturdy top
         * face and light emission below 14.
         */
        StateArgumentPredicate<?> isValidSpawn = (s, l, p, a) -> true;

        protected Properties() {}

        public static Properties of() { return new Properties(); }
        public static Properties ofFullCopy(BlockBehaviour b) {
            Properties o = b.properties, p = new Properties();
            p.mapColor = o.mapColor; p.hasCollision = o.hasCollision; p.canOcclude = o.canOcclude; p.isAir = o.isAir; p.replaceable = o.replaceable;
            p.requiresCorrectToolForDrops = o.requiresCorrectToolForDrops; p.isRandomlyTicking = o.isRandomlyTicking; p.noLootTable = o.noLootTable;
            p.forceSolidOn = o.forceSolidOn; p.forceSolidOff = o.forceSolidOff; p.liquid = o.liquid; p.destroyTime = o.destroyTime;
            p.explosionResistance = o.explosionResistance; p.soundType = o.soundType; p.lightEmission = o.lightEmission;
            p.isRedstoneConductor = o.isRedstoneConductor; p.isSuffocating = o.isSuffocating; p.isViewBlocking = o.isViewBlocking; p.isValidSpawn = o.isValidSpawn;
            return p;
        }

        public Properties mapColor(MapColor c) { mapColor = c; return this; }
        public Properties noCollission() { hasCollision = false; canOcclude = false; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties strength(float destroy, float resistance) { destroyTime = destroy; explosionResistance = Math.max(0f, resistance); return this; }
        public Properties strength(float both) { return strength(both, both); }
        public Properties destroyTime(float t) { destroyTime = t; return this; }
        public Properties explosionResistance(float r) { explosionResistance = Math.max(0f, r); return this; }
        public Properties requiresCorrectToolForDrops() { requiresCorrectToolForDrops = true; return this; }
        public Properties sound(SoundType s) { soundType = s; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> f) { lightEmission = f; return this; }
        public Properties air() { isAir = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties liquid() { liquid = true; return this; }
        public Properties noLootTable() { noLootTable = true; return this; }
        public Properties forceSolidOn() { forceSolidOn = true; return this; }
        public Properties forceSolidOff() { forceSolidOff = true; return this; }
        public Properties isRedstoneConductor(StatePredicate p) { isRedstoneConductor = p; return this; }
        public Properties isSuffocating(StatePredicate p) { isSuffocating = p; return this; }
        public Properties isViewBlocking(StatePredicate p) { isViewBlocking = p; return this; }
        public Properties isValidSpawn(StateArgumentPredicate<net.minecraft.world.entity.EntityType<?>> p) { isValidSpawn = p; return this; }

        /** Stand-in readers of what was set. */
        public float destroyTime() { return destroyTime; }
        public float explosionResistance() { return explosionResistance; }
        public SoundType soundType() { return soundType; }
        public MapColor mapColor() { return mapColor; }
        public boolean hasCollision() { return hasCollision; }
        public boolean canOcclude() { return canOcclude; }
        public boolean isNoLootTable() { return noLootTable; }
    }

    @FunctionalInterface public interface StatePredicate { boolean test(BlockState state, BlockGetter level, BlockPos pos); }
    @FunctionalInterface public interface StateArgumentPredicate<A> { boolean test(BlockState state, BlockGetter level, BlockPos pos, A arg); }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }

        protected abstract BlockState asState();
        public Block getBlock() { return owner; }
        public boolean is(Block b) { return owner == b; }
        public boolean is(TagKey<Block> tag) { return owner.builtInRegistryHolderIsIn(tag); }
        public boolean isAir() { return owner.properties.isAir; }
        public boolean canBeReplaced() { return owner.canBeReplaced(asState()); }
        public boolean hasBlockEntity() { return owner instanceof EntityBlock; }
        public FluidState getFluidState() { return owner.getFluidState(asState()); }
        public int getLightEmission() { return owner.properties.lightEmission.applyAsInt(asState()); }
        public boolean canOcclude() { return owner.properties.canOcclude; }
        /**
         * This is worked out from the air, collision and liquid flags only, whereas Minecraft
         * bases it on solidity computed from the state's shape.
         */
        public boolean blocksMotion() { return !isAir() && owner.properties.hasCollision && !owner.properties.liquid; }
        public boolean liquid() { return owner.properties.liquid; }
        public boolean requiresCorrectToolForDrops() { return owner.properties.requiresCorrectToolForDrops; }
        public SoundType getSoundType() { return owner.properties.soundType; }
        public SoundType getSoundType(LevelReader level, BlockPos pos, @Nullable Entity entity) { return getSoundType(); }
        public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) { return owner.properties.isRedstoneConductor.test(asState(), level, pos); }
        public boolean isSuffocating(BlockGetter level, BlockPos pos) { return owner.properties.isSuffocating.test(asState(), level, pos); }
        public boolean isViewBlocking(BlockGetter level, BlockPos pos) { return owner.properties.isViewBlocking.test(asState(), level, pos); }
        @SuppressWarnings("unchecked")
        public <A> boolean isValidSpawn(BlockGetter level, BlockPos pos, A type) {
            return ((StateArgumentPredicate<A>) owner.properties.isValidSpawn).test(asState(), level, pos, type);
        }
        public boolean isSolidRender(BlockGetter level, BlockPos pos) {
            // This needs one single box covering the whole unit cube in the plain shape, so a cube
            // built from two half boxes is not solid here, whereas Minecraft tests whether the
            // occlusion shape as a whole is a full block.
            return canOcclude() && getShape(level, pos).toAabbs().stream().anyMatch(a -> a.minX <= 0 && a.minY <= 0 && a.minZ <= 0 && a.maxX >= 1 && a.maxY >= 1 && a.maxZ >= 1);
        }
        public boolean propagatesSkylightDown(BlockGetter level, BlockPos pos) { return owner.propagatesSkylightDown(asState(), level, pos); }
        public float getShadeBrightness(BlockGetter level, BlockPos pos) { return owner.getShadeBrightness(asState(), level, pos); }
        public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }
        public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.getShape(asState(), level, pos, ctx); }
        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return owner.getCollisionShape(asState(), level, pos, CollisionContext.empty()); }
        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.getCollisionShape(asState(), level, pos, ctx); }
        public VoxelShape getOcclusionShape(BlockGetter level, BlockPos pos) { return owner.getOcclusionShape(asState(), level, pos); }
        public VoxelShape getVisualShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.getVisualShape(asState(), level, pos, ctx); }
        public boolean isPathfindable(PathComputationType type) { return owner.isPathfindable(asState(), type); }
        public net.minecraft.world.level.block.RenderShape getRenderShape() { return owner.getRenderShape(asState()); }
        public boolean isSignalSource() { return owner.isSignalSource(asState()); }
        public int getSignal(BlockGetter level, BlockPos pos, Direction dir) { return owner.getSignal(asState(), level, pos, dir); }
        public void onPlace(Level level, BlockPos pos, BlockState old, boolean moving) { owner.onPlace(asState(), level, pos, old, moving); }
        public void onRemove(Level level, BlockPos pos, BlockState newState, boolean moving) { owner.onRemove(asState(), level, pos, newState, moving); }
        public void handleNeighborChanged(Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) {
            owner.neighborChanged(asState(), level, pos, from, fromPos, moving);
        }
        public BlockState updateShape(Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
            return owner.updateShape(asState(), dir, neighbor, level, pos, neighborPos);
        }
        public void entityInside(Level level, BlockPos pos, Entity entity) { owner.entityInside(asState(), level, pos, entity); }
        public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.tick(asState(), level, pos, random); }
        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
            return owner.useWithoutItem(asState(), level, hit.getBlockPos(), player, hit);
        }
        public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return owner.useItemOn(stack, asState(), level, hit.getBlockPos(), player, hand, hit);
        }
    }
}
