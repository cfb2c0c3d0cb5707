package com.obnerel.voltium.breeder;

import com.obnerel.voltium.hall.HallShape;
import com.obnerel.voltium.multiblock.BuildPlan;
import com.obnerel.voltium.multiblock.MultiblockShape;
import com.obnerel.voltium.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The breeder's multiblock frame, built on {@link HallShape}: casing, glass and port walls around a pool of cores,
 * breeding blankets and coolant tanks. The side ranges from {@link #MIN_SIDE} to {@link #MAX_SIDE}.
 */
public final class BreederShape {
    /** The smallest side of the frame. */
    public static final int MIN_SIDE = 11;

    /** The largest side of the frame. */
    public static final int MAX_SIDE = 21;

    /** The full height of the frame. */
    public static final int HEIGHT = 11;

    /** The pool layer. */
    public static final int POOL_LAYER = 1;

    /** The shared cuboid frame. */
    public static final HallShape HALL = HallShape.of(MIN_SIDE, MAX_SIDE, HEIGHT,
            BreederShape::isCasing, BreederShape::isGlass, BreederShape::isPort, BreederShape::isPool,
            BlockBehaviour.BlockStateBase::isAir);

    /** The breeder's preview and validation geometry, backed by its {@link #HALL}. */
    public static final MultiblockShape SHAPE = HALL.shape();

    /**
     * Holds only constants and static block tests, so it is never instantiated.
     */
    private BreederShape() {
    }

    /** Whether a block is a breeder port. */
    private static boolean isPort(BlockState state) {
        return state.is(ModBlocks.BREEDER_PORT.get());
    }

    /** Whether a block is breeder casing. */
    private static boolean isCasing(BlockState state) {
        return state.is(ModBlocks.BREEDER_CASING.get());
    }

    /** Whether a block is breeder glass. */
    private static boolean isGlass(BlockState state) {
        return state.is(ModBlocks.BREEDER_GLASS.get());
    }

    /** Whether a block is a breeder core. */
    public static boolean isCore(BlockState state) {
        return state.is(ModBlocks.BREEDER_CORE.get());
    }

    /** Whether a block is a breeding blanket. */
    public static boolean isBlanket(BlockState state) {
        return state.is(ModBlocks.BREEDER_BLANKET.get());
    }

    /**
     * Whether a block is a breeder coolant tank.
     */
    public static boolean isCoolantTank(BlockState state) {
        return state.is(ModBlocks.BREEDER_COOLANT_TANK.get());
    }

    /** Whether a block may sit in the pool — a core, a breeding blanket, a coolant tank, or air. */
    private static boolean isPool(BlockState state) {
        // Air is accepted, so a pool that is partly or wholly empty still passes the frame check.
        return isCore(state) || isBlanket(state) || isCoolantTank(state) || state.isAir();
    }

    /**
     * The breeder plan for a {@code side}-square frame: casing walls with ports, and a pool suggesting a core on
     * even-even cells, a coolant tank on odd-odd cells and a blanket everywhere else.
     */
    public static BuildPlan plan(BlockPos controller, Direction facing, int side) {
        BlockState core = ModBlocks.BREEDER_CORE.get().defaultBlockState();
        BlockState tank = ModBlocks.BREEDER_COOLANT_TANK.get().defaultBlockState();
        BlockState blanket = ModBlocks.BREEDER_BLANKET.get().defaultBlockState();
        return HALL.plan(controller, facing, side, ModBlocks.BREEDER_CASING.get().defaultBlockState(),
                ModBlocks.BREEDER_PORT.get().defaultBlockState(), (row, col) -> {
                    // In any 3x3 patch from (0,0), cores sit on the four corners, a tank in the
                    // centre and blankets on the four edges. Every blanket lies between two cores,
                    // and every tank has cores on its four diagonals. Only the core suggestion
                    // passes true.
                    if (row % 2 == 0 && col % 2 == 0) return BuildPlan.Ghost.suggest(core, true);
                    if (row % 2 == 1 && col % 2 == 1) return BuildPlan.Ghost.suggest(tank, false);
                    return BuildPlan.Ghost.suggest(blanket, false);
                });
    }
}
