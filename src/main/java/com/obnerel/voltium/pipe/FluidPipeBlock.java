package com.obnerel.voltium.pipe;

import com.obnerel.voltium.machine.NumberText;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.jetbrains.annotations.Nullable;

/**
 * One stretch of fluid pipe: a core with an arm on each connected side.
 *
 * <p>A pipe joins neighbouring pipes and any block offering a fluid
 * capability, recording a {@link PipeConnection} for each of its six sides.
 * Each side also carries a {@link PipeMode} set with {@link #wrench}; a side
 * that is off never connects.
 *
 * <p>A straight run of exactly two opposite connections is drawn as a single
 * column on that axis (see {@link #straightAxis}).
 */
public class FluidPipeBlock extends Block implements EntityBlock {

    /**
     * One property per side, named after the side. The copied map cannot be modified.
     */
    public static final Map<Direction, EnumProperty<PipeConnection>> SIDES = sides();

    private final PipeTier tier;

    /** Half the core's width, in block units. */
    private final double coreHalf;

    private static Map<Direction, EnumProperty<PipeConnection>> sides() {
        Map<Direction, EnumProperty<PipeConnection>> map = new EnumMap<>(Direction.class);
        for (Direction direction : Direction.values()) {
            map.put(direction, EnumProperty.create(direction.getSerializedName(), PipeConnection.class));
        }
        return Map.copyOf(map);
    }

    /** Outline per connection mask. */
    private final VoxelShape[] shapes = new VoxelShape[64];

    public FluidPipeBlock(PipeTier tier, BlockBehaviour.Properties properties) {
        super(properties);
        this.tier = tier;
        BlockState state = stateDefinition.any();
        for (EnumProperty<PipeConnection> side : SIDES.values()) {
            state = state.setValue(side, PipeConnection.NONE);
        }
        registerDefaultState(state);
        // Sizes are in sixteenths, the units box uses. The core spans core to 16 - core on each
        // axis. For core = 5 that is 5..11, which gives coreHalf = 3/16.
        int core = tier.core();
        int opposite = 16 - core;
        int armLo = tier.arm();
        int armHi = 16 - armLo;
        this.coreHalf = (8 - core) / 16.0;
        VoxelShape base = box(core, core, core, opposite, opposite, opposite);
        VoxelShape[] arms = new VoxelShape[6];
        for (Direction direction : Direction.values()) {
            double[] min = {armLo, armLo, armLo};
            double[] max = {armHi, armHi, armHi};
            // Axis ordinals X, Y and Z are 0, 1 and 2, matching the coordinate order of box.
            int axis = direction.getAxis().ordinal();
            if (direction.getAxisDirection() == Direction.AxisDirection.POSITIVE) {
                min[axis] = opposite;
                max[axis] = 16.0;
            } else {
                min[axis] = 0.0;
                max[axis] = core;
            }
            arms[direction.ordinal()] = box(min[0], min[1], min[2], max[0], max[1], max[2]);
        }
        // Precompute every outline: straight runs are one arm-width column,
        // everything else is the core plus its connected arms.
        for (int mask = 0; mask < 64; mask++) {
            Direction.Axis straight = straightAxis(mask);
            if (straight != null) {
                this.shapes[mask] = switch (straight) {
                    // A straight run is drawn at arm width only, so there is no core bulge.
                    case X -> box(0.0, armLo, armLo, 16.0, armHi, armHi);
                    case Y -> box(armLo, 0.0, armLo, armHi, 16.0, armHi);
                    case Z -> box(armLo, armLo, 0.0, armHi, armHi, 16.0);
                };
            } else {
                VoxelShape shape = base;
                for (Direction direction : Direction.values()) {
                    if ((mask & 1 << direction.ordinal()) != 0) {
                        shape = Shapes.or(shape, arms[direction.ordinal()]);
                    }
                }
                this.shapes[mask] = shape.optimize();
            }
        }
    }

    public int throughput() {
        return tier.throughput();
    }

    public int capacityPerPipe() {
        return tier.capacityPerPipe();
    }

    public PipeTier tier() {
        return tier;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        for (Direction direction : Direction.values()) {
            builder.add(SIDES.get(direction));
        }
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FluidPipeBlockEntity(pos, state);
    }

    /**
     * The connection on one side. A side switched off never connects; two pipes
     * connect unless the neighbour has its facing side off; any other block
     * connects when it offers a fluid handler on that face.
     */
    public PipeConnection connection(LevelAccessor level, BlockPos pos, Direction side, BlockState neighbour) {
        PipeMode mode = mode(level, pos, side);
        if (mode == PipeMode.OFF) return PipeConnection.NONE;
        BlockPos other = pos.relative(side);
        if (neighbour.getBlock() instanceof FluidPipeBlock) {
            // Between two pipes, only the neighbour's facing mode matters once this side is on,
            // and the result is always PIPE.
            return mode(level, other, side.getOpposite()) == PipeMode.OFF ? PipeConnection.NONE : PipeConnection.PIPE;
        }
        return handlerAt(level, pos, side) ? PipeConnection.toBlock(mode) : PipeConnection.NONE;
    }

    private static boolean handlerAt(LevelAccessor level, BlockPos pos, Direction side) {
        BlockPos other = pos.relative(side);
        // Accessors that are not a Level, and unloaded neighbours, never connect. This keeps
        // lookups out of chunks that are not loaded.
        if (!(level instanceof Level real) || !real.isLoaded(other)) {
            return false;
        }
        // On the server, let the pipe entity know about the queried neighbour.
        if (!real.isClientSide && level.getBlockEntity(pos) instanceof FluidPipeBlockEntity pipe
                && !pipe.isRemoved()) {
            pipe.neighbour(side);
        }
        return real.getCapability(Capabilities.FluidHandler.BLOCK, other, side.getOpposite()) != null;
    }

    /** The state with every side's connection recomputed. */
    public BlockState withConnections(LevelAccessor level, BlockPos pos, BlockState state) {
        for (Direction direction : Direction.values()) {
            state = state.setValue(SIDES.get(direction),
                    connection(level, pos, direction, level.getBlockState(pos.relative(direction))));
        }
        return state;
    }

    private static PipeMode mode(BlockGetter level, BlockPos pos, Direction side) {
        // Without an entity every side reads as NORMAL. A pipe being placed therefore connects
        // wherever it can.
        return level.getBlockEntity(pos) instanceof FluidPipeBlockEntity pipe
                ? pipe.mode(side) : PipeMode.NORMAL;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return withConnections(context.getLevel(), context.getClickedPos(), defaultBlockState());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction side, BlockState neighbour,
                                     LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Only the side whose neighbour changed is recomputed.
        return state.setValue(SIDES.get(side), connection(level, pos, side, neighbour));
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        super.onPlace(state, level, pos, old, moving);
        // The network is told only about new pipes and about changes to the connected set. A state
        // change that keeps the mask does not rebuild it.
        if (!level.isClientSide && state != old && (!old.is(this) || mask(state) != mask(old))) {
            FluidPipeNetworks.changed(level, pos);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState now, boolean moving) {
        // Replacing the pipe with another pipe state is not a removal. This runs before super,
        // while the old state is still known.
        if (!level.isClientSide && !now.is(this)) {
            FluidPipeNetworks.changed(level, pos);
        }
        super.onRemove(state, level, pos, now, moving);
    }

    /**
     * Advances a wrenched side to its next mode. Sides facing a fluid block
     * cycle through every mode; other sides only toggle between off and normal.
     */
    public PipeMode wrench(Level level, BlockPos pos, Direction side) {
        if (!(level.getBlockEntity(pos) instanceof FluidPipeBlockEntity pipe)) {
            // Without an entity nothing changes, and NORMAL is reported.
            return PipeMode.NORMAL;
        }
        PipeMode next = pipe.mode(side);
        next = atBlock(level, pos, side) ? next.next()
                : next == PipeMode.OFF ? PipeMode.NORMAL : PipeMode.OFF;
        setMode(level, pos, side, next);
        return next;
    }

    /** Whether the side points at a fluid inventory rather than another pipe. */
    public boolean atBlock(Level level, BlockPos pos, Direction side) {
        BlockPos other = pos.relative(side);
        return level.isLoaded(other)
                && !(level.getBlockState(other).getBlock() instanceof FluidPipeBlock)
                && level.getCapability(Capabilities.FluidHandler.BLOCK, other, side.getOpposite()) != null;
    }

    /**
     * Sets one side's mode, flushes the capability cache, refreshes the
     * connections of this pipe and of a pipe on that side, and marks the
     * network changed.
     */
    public void setMode(Level level, BlockPos pos, Direction side, PipeMode next) {
        if (!(level.getBlockEntity(pos) instanceof FluidPipeBlockEntity pipe)) {
            return;
        }
        pipe.setMode(side, next);
        // Capabilities are dropped before the connections are recomputed, so those lookups see the
        // new mode.
        level.invalidateCapabilities(pos);
        BlockState state = level.getBlockState(pos);
        BlockState updated = withConnections(level, pos, state);
        // Block states are shared instances, so identity comparison detects whether anything
        // changed.
        if (updated != state) {
            level.setBlock(pos, updated, Block.UPDATE_ALL);
        }
        BlockPos other = pos.relative(side);
        BlockState across = level.getBlockState(other);
        if (across.getBlock() instanceof FluidPipeBlock neighbour) {
            // The neighbour pipe's connection on the facing side depends on this pipe's mode, so
            // it is recomputed too.
            BlockState mirrored = neighbour.withConnections(level, other, across);
            if (mirrored != across) {
                level.setBlock(other, mirrored, Block.UPDATE_ALL);
            }
        }
        FluidPipeNetworks.changed(level, pos);
    }

    /**
     * Maps a hit to the pipe side it selected: a radial hit is that side, a
     * core hit keeps the face.
     */
    public Direction sideAt(BlockPos pos, Vec3 hit, Direction face) {
        // Coordinates are taken relative to the block centre, in block units.
        double x = hit.x - pos.getX() - 0.5;
        double y = hit.y - pos.getY() - 0.5;
        double z = hit.z - pos.getZ() - 0.5;
        double ax = Math.abs(x);
        double ay = Math.abs(y);
        double az = Math.abs(z);
        double largest = Math.max(ax, Math.max(ay, az));
        // A hit inside or on the core keeps the clicked face. The 0.001 margin catches hits that
        // land exactly on the core surface. With coreHalf 3/16, x = 0.4 gives EAST.
        if (largest <= coreHalf + 0.001) return face;
        // On ties, X wins over Y and Y wins over Z.
        if (largest == ax) return x > 0 ? Direction.EAST : Direction.WEST;
        if (largest == ay) return y > 0 ? Direction.UP : Direction.DOWN;
        return z > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    static int mask(BlockState state) {
        int mask = 0;
        for (Direction direction : Direction.values()) {
            if (state.getValue(SIDES.get(direction)).connected()) {
                // The bit order matches the shapes table and straightAxis.
                mask |= 1 << direction.ordinal();
            }
        }
        return mask;
    }

    /**
     * The axis when a pipe runs straight through: exactly the two opposite
     * sides of one axis are connected. Returns {@code null} for any other mask.
     */
    public static @Nullable Direction.Axis straightAxis(int mask) {
        for (Direction.Axis axis : Direction.Axis.values()) {
            int pair = 1 << Direction.fromAxisAndDirection(axis, Direction.AxisDirection.NEGATIVE).ordinal()
                    | 1 << Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE).ordinal();
            // Only an exact pair matches. Any extra or missing side returns null.
            if (mask == pair) return axis;
        }
        return null;
    }

    /** The straight axis of a pipe state, {@code null} when the run is not straight. */
    public static @Nullable Direction.Axis straightAxis(BlockState state) {
        return state.getBlock() instanceof FluidPipeBlock ? straightAxis(mask(state)) : null;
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
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(getDescriptionId() + ".tooltip",
                NumberText.number(throughput()), NumberText.number(capacityPerPipe()))
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("voltium.pipe.tooltip.modes")
                .withStyle(ChatFormatting.GRAY));
    }
}
