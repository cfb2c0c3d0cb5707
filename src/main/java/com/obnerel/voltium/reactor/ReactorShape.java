package com.obnerel.voltium.reactor;

import com.obnerel.voltium.hall.HallShape;
import com.obnerel.voltium.multiblock.BuildPlan;
import com.obnerel.voltium.multiblock.MultiblockPartBlock;
import com.obnerel.voltium.multiblock.MultiblockShape;
import com.obnerel.voltium.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The reactor geometry: a square vessel with a {@linkplain ModBlocks#REACTOR_FUEL_CELL
 * fuel cell} and control rod core on a single layer (logic in {@link HallShape}).
 *
 * <p>The side ranges from {@link #MIN_SIDE} to {@link #MAX_SIDE}; the height is
 * fixed at {@link #HEIGHT}.
 */
public final class ReactorShape {

    /** Smallest reactor side. */
    public static final int MIN_SIDE = 11;
    /** Largest reactor side. */
    public static final int MAX_SIDE = 21;
    /** Height of the vessel. */
    public static final int HEIGHT = 9;
    /** Layer of the fuel-cell core, counted from the floor. */
    public static final int CORE_LAYER = 1;

    /** The whole geometry: part predicates, dimension limits, core rules. */
    public static final HallShape HALL = HallShape.of(
            MIN_SIDE, MAX_SIDE, HEIGHT,
            ReactorShape::isCasing,
            ReactorShape::isGlass,
            ReactorShape::isPort,
            ReactorShape::isCore,
            ReactorShape::isFree);

    /** Framework form of {@link #HALL}. */
    public static final MultiblockShape SHAPE = HALL.shape();

    /**
     * Static holder only. SHAPE reads HALL during class initialisation, so HALL must stay declared
     * above SHAPE or it would still be null.
     */
    private ReactorShape() {
    }

    /**
     * These predicates are private and reach callers only through HALL.
     */
    private static boolean isCasing(BlockState state) {
        return state.is(ModBlocks.REACTOR_CASING.get());
    }

    private static boolean isGlass(BlockState state) {
        return state.is(ModBlocks.REACTOR_GLASS.get());
    }

    private static boolean isPort(BlockState state) {
        return state.is(ModBlocks.REACTOR_PORT.get());
    }

    /** True for a reactor fuel cell. */
    public static boolean isFuelCell(BlockState state) {
        return state.is(ModBlocks.REACTOR_FUEL_CELL.get());
    }

    /** True for a {@linkplain ModBlocks#REACTOR_CONTROL_ROD control rod}. */
    public static boolean isControlRod(BlockState state) {
        return state.is(ModBlocks.REACTOR_CONTROL_ROD.get());
    }

    /** True where nothing occupies space: air, or plain water. */
    private static boolean isFree(BlockState state) {
        // Water counts as free so a flooded vessel interior still validates.
        return state.isAir() || state.is(Blocks.WATER);
    }

    /** True for blocks allowed on the core layer: fuel cells, control rods or free space. */
    private static boolean isCore(BlockState state) {
        // Free space passes too, so a core layer with no fuel cells or rods still matches.
        return isFuelCell(state) || isControlRod(state) || isFree(state);
    }

    /**
     * Build plan for a reactor of the given side: casing shell and ports, with
     * ghost suggestions for the core (see {@link HallShape#plan}).
     */
    public static BuildPlan plan(BlockPos controller, Direction facing, int side) {
        // Rods fall where (row + 2 * col) % 5 == 0: (0,0), (1,2), (3,1), (0,5). Within any one
        // row, 2 * col cycles through every remainder mod 5, so every fifth column holds a rod.
        BlockState fuelCell = ModBlocks.REACTOR_FUEL_CELL.get().defaultBlockState();
        BlockState controlRod = ModBlocks.REACTOR_CONTROL_ROD.get().defaultBlockState();
        // Control rods where (row + 2 * col) is a multiple of 5, fuel cells elsewhere.
        return HALL.plan(controller, facing, side,
                ModBlocks.REACTOR_CASING.get().defaultBlockState(),
                ModBlocks.REACTOR_PORT.get().defaultBlockState(),
                (row, col) -> (row + 2 * col) % 5 == 0
                        ? BuildPlan.Ghost.suggest(controlRod, true)
                        : BuildPlan.Ghost.suggest(fuelCell, false));
    }
}
