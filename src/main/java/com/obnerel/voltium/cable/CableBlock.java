package com.obnerel.voltium.cable;

import com.obnerel.voltium.Config;
import com.obnerel.voltium.machine.NumberText;
import com.obnerel.voltium.registry.ModDamageTypes;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.jetbrains.annotations.Nullable;

/**
 * An energy cable for one {@link CableTier}: a centred core plus an arm out each side it links to. Each side's link
 * is a blockstate boolean, and the shapes for all 64 combinations are built up front.
 */
public class CableBlock extends Block implements EntityBlock {
    /** The shared side properties, as vanilla's {@link PipeBlock} defines them. */
    public static final Map<Direction, BooleanProperty> SIDES = PipeBlock.PROPERTY_BY_DIRECTION;

    private final CableTier tier;
    private final boolean insulated;
    private final double half;
    /**
     * Indexed by arm mask, with bit d.ordinal() set for each linked side.
     */
    private final VoxelShape[] shapes = new VoxelShape[64];

    /**
     * @param widthPixels the cable's width in 16ths, used for both the core and its arms.
     */
    public CableBlock(CableTier tier, boolean insulated, int widthPixels, BlockBehaviour.Properties properties) {
        super(properties);
        this.tier = tier;
        this.insulated = insulated;
        // Half the width in block units; a width of 4 pixels gives 0.125. sideAt uses it as the
        // core's extent.
        this.half = widthPixels / 32.0;

        BlockState state = stateDefinition.any();
        // A fresh cable has no arms until placement works them out.
        for (BooleanProperty side : SIDES.values()) state = state.setValue(side, false);
        registerDefaultState(state);

        // One core box plus one arm box per side, combined into a shape for every arm mask.
        double lo = 8.0 - widthPixels / 2.0;
        double hi = 8.0 + widthPixels / 2.0;
        VoxelShape core = Block.box(lo, lo, lo, hi, hi, hi);
        VoxelShape[] arms = new VoxelShape[6];
        for (Direction d : Direction.values()) {
            double[] min = {lo, lo, lo};
            double[] max = {hi, hi, hi};
            // Axis ordinals 0 to 2 are X, Y and Z, matching the coordinate order of Block.box.
            int a = d.getAxis().ordinal();
            // A positive arm runs from the core face to the block edge; a negative one runs from 0
            // to the core face. With width 4, lo is 6, hi is 10, and the east arm spans x from 10
            // to 16.
            if (d.getAxisDirection() == Direction.AxisDirection.POSITIVE) {
                min[a] = hi;
                max[a] = 16;
            } else {
                min[a] = 0;
                max[a] = lo;
            }
            arms[d.ordinal()] = Block.box(min[0], min[1], min[2], max[0], max[1], max[2]);
        }
        // 64 is 2^6, one bit per side; mask 0 is the bare core.
        for (int mask = 0; mask < 64; mask++) {
            VoxelShape shape = core;
            for (Direction d : Direction.values()) {
                if ((mask & (1 << d.ordinal())) != 0) shape = Shapes.or(shape, arms[d.ordinal()]);
            }
            shapes[mask] = shape.optimize();
        }
    }

    public CableTier tier() {
        return tier;
    }

    /** Whether this cable is insulated; bare cables shock living entities touching them. */
    public boolean insulated() {
        return insulated;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SIDES.values().toArray(new BooleanProperty[0]));
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CableBlockEntity(pos, state);
    }

    /**
     * Whether this cable's {@code direction} arm reaches a neighbour — an unclamped cable of the same tier, a cryo
     * station for a cooled tier, or a loaded block exposing an energy capability on that side.
     */
    public boolean connects(LevelAccessor level, BlockPos pos, Direction direction, BlockState state) {
        // A clamp on this side blocks every link. For a cable neighbour, its clamp on the facing
        // side must be open too, and the tiers must match.
        if (clamped(level, pos, direction)) return false;
        BlockPos there = pos.relative(direction);
        if (state.getBlock() instanceof CableBlock neighbour) {
            return neighbour.tier == tier && !clamped(level, there, direction.getOpposite());
        }
        if (ForeignCables.is(state)) return false;
        if (state.getBlock() instanceof CryoStationBlock) return tier.cooled();
        // Positions that are unloaded, or levels that are not a Level, never connect. This keeps
        // the capability lookup off unloaded positions.
        if (!(level instanceof Level world) || !world.isLoaded(there)) return false;
        if (!level.isClientSide()
                && level.getBlockEntity(pos) instanceof CableBlockEntity cable
                && !cable.isRemoved()) {
            // Let the server-side block entity know about this neighbour.
            cable.neighbour(direction);
        }
        // The neighbour is asked for energy on its face that points back at this cable.
        return world.getCapability(Capabilities.EnergyStorage.BLOCK, there, direction.getOpposite()) != null;
    }

    /** Recompute every arm from {@link #connects}. */
    public BlockState withConnections(LevelAccessor level, BlockPos pos, BlockState state) {
        for (Direction d : Direction.values()) {
            state = state.setValue(SIDES.get(d), connects(level, pos, d, level.getBlockState(pos.relative(d))));
        }
        return state;
    }

    private static boolean clamped(BlockGetter level, BlockPos pos, Direction direction) {
        return level.getBlockEntity(pos) instanceof CableBlockEntity cable && cable.clamped(direction);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Placement works out all six arms straight away from the neighbours present.
        return withConnections(context.getLevel(), context.getClickedPos(), defaultBlockState());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction side, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // A foreign cable next door invalidates this cable's capabilities.
        if (level instanceof ServerLevel server && ForeignCables.is(neighbour)) {
            server.invalidateCapabilities(pos);
        }
        // Only the arm facing the changed neighbour is recomputed.
        return state.setValue(SIDES.get(side), connects(level, pos, side, neighbour));
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.onPlace(state, level, pos, oldState, moving);
        // Only a new cable or a change of arms alters the network.
        if (!level.isClientSide && state != oldState && (!oldState.is(this) || !sameArms(state, oldState))) {
            CableNetworks.changed(level, pos);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Replacement by the same block is not a removal; arm changes on such a replacement reach
        // the network through onPlace.
        if (!level.isClientSide && !newState.is(this)) CableNetworks.changed(level, pos);
        super.onRemove(state, level, pos, newState, moving);
    }

    /**
     * Toggle one side's clamp in the block entity, recompute the arms of this cable and of a cable across that side,
     * and notify the network. Returns the block entity's toggle result, or false without a cable block entity.
     */
    public boolean toggle(Level level, BlockPos pos, Direction direction) {
        if (!(level.getBlockEntity(pos) instanceof CableBlockEntity cable)) return false;
        boolean open = cable.toggle(direction);
        // The exposed capabilities depend on the clamps.
        level.invalidateCapabilities(pos);
        BlockState state = level.getBlockState(pos);
        BlockState rewired = withConnections(level, pos, state);
        // The block is written only when the arms actually change, which avoids needless block
        // updates.
        if (rewired != state) level.setBlock(pos, rewired, Block.UPDATE_ALL);
        BlockPos there = pos.relative(direction);
        BlockState far = level.getBlockState(there);
        // The far cable's arm also depends on this clamp, because connects checks the clamps on
        // both sides.
        if (far.getBlock() instanceof CableBlock) {
            BlockState farRewired = ((CableBlock) far.getBlock()).withConnections(level, there, far);
            if (farRewired != far) level.setBlock(there, farRewired, Block.UPDATE_ALL);
        }
        // The network is notified even when no arm changed, since the clamp itself changed.
        CableNetworks.changed(level, pos);
        return open;
    }

    /**
     * The side whose arm the hit lies on — the axis with the largest offset from the block centre. A hit within the
     * core falls back to the clicked face.
     */
    public Direction sideAt(BlockPos pos, Vec3 hit, Direction face) {
        // For a hit 0.9 along x and centred on y and z, dx is 0.4. That gives EAST whenever the
        // offset lies beyond the core's half width. On ties, x wins over y, and y wins over z.
        double dx = hit.x - pos.getX() - 0.5;
        double dy = hit.y - pos.getY() - 0.5;
        double dz = hit.z - pos.getZ() - 0.5;
        double ax = Math.abs(dx);
        double ay = Math.abs(dy);
        double az = Math.abs(dz);
        double major = Math.max(ax, Math.max(ay, az));
        // A small tolerance keeps hits on the core's surface counted as the core.
        if (major <= half + 0.001) return face;
        if (major == ax) return dx > 0 ? Direction.EAST : Direction.WEST;
        if (major == ay) return dy > 0 ? Direction.UP : Direction.DOWN;
        return dz > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /** Whether two states carry the same arms. */
    private static boolean sameArms(BlockState a, BlockState b) {
        return mask(a) == mask(b);
    }

    private static int mask(BlockState state) {
        int mask = 0;
        for (Direction d : Direction.values()) {
            if (state.getValue(SIDES.get(d))) mask |= 1 << d.ordinal();
        }
        return mask;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapes[mask(state)];
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        return false;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // The cheap checks run first: insulation, server side, and a living entity that is still
        // alive.
        if (insulated || !(level instanceof ServerLevel server) || !(entity instanceof LivingEntity living) || !living.isAlive()) return;
        float damage = tier.shockDamage();
        if (damage <= 0) return;
        // Shock only once per configured interval.
        if (server.getGameTime() % Config.CABLE_SHOCK_INTERVAL.get() != 0) return;
        // entityInside fires for any overlap of the block's bounds, so confirm contact against this arm pattern's boxes.
        AABB body = entity.getBoundingBox().inflate(0.01);
        boolean touching = false;
        for (AABB box : shapes[mask(state)].toAabbs()) {
            // The boxes are block-local, so they are moved to the cable's world position before
            // the test.
            if (box.move(pos).intersects(body)) {
                touching = true;
                break;
            }
        }
        // The network check runs last, only after contact is confirmed.
        if (!touching || !CableNetworks.live(server, pos)) return;
        living.hurt(server.damageSources().source(ModDamageTypes.ELECTRIC_SHOCK), damage);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The order of the values must match the placeholders of each tier's tooltip translation.
        Object[] values = switch (tier) {
            case SUPERCONDUCTOR -> new Object[]{
                    NumberText.number(tier.limit()),
                    NumberText.number(tier.uncooledLimit()),
                    NumberText.number(Config.CABLE_SUPERCONDUCTOR_BLOCKS_PER_MB.get()),
            };
            case FIELD -> new Object[]{NumberText.number(tier.limit()), NumberText.number(tier.upkeep())};
            default -> new Object[]{NumberText.number(tier.limit())};
        };
        tooltip.add(Component.translatable(getDescriptionId() + ".tooltip", values).withStyle(ChatFormatting.GRAY));
    }
}
