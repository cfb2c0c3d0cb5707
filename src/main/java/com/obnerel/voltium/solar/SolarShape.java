package com.obnerel.voltium.solar;

import com.obnerel.voltium.multiblock.BuildPlan;
import com.obnerel.voltium.multiblock.Frame;
import com.obnerel.voltium.multiblock.LayoutShape;
import com.obnerel.voltium.multiblock.LoadedBlocks;
import com.obnerel.voltium.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The solar tower's shape: a 3x3 column of casing with the controller and ports in its walls,
 * salt tanks allowed in the lowest layers and a layer of receivers on top.
 */
public final class SolarShape {
    /** Bounds of the tower's height, controller and receiver layers included. */
    public static final int MIN_HEIGHT = 9;
    /**
     * Equal to REACH + 1, the tallest tower locate can find.
     */
    public static final int MAX_HEIGHT = 21;

    /** The lowest layers, which may hold salt tanks. */
    public static final int TANK_LAYERS = 2;

    /** How far above the controller the receiver is searched for. */
    private static final int REACH = 20;

    /**
     * Cell roles: walls of casing or ports, an open middle of air or casing, tanks allowed in the
     * tank layers, the controller in the front wall and receivers on top.
     */
    private static final LayoutShape.Cell WALL = LayoutShape.Cell.of(SolarShape::isCasing).orPort();
    /**
     * In the tank layers, wall cells may also hold salt tanks.
     */
    private static final LayoutShape.Cell WALL_OR_TANK = LayoutShape.Cell.of(SolarShape::isCasingOrTank).orPort();
    private static final LayoutShape.Cell CONTROLLER = WALL_OR_TANK.orController();
    /**
     * Inside cells: the middle column may be air or casing.
     */
    private static final LayoutShape.Cell MIDDLE = LayoutShape.Cell.of(s -> s.isAir() || isCasing(s)).inside();

    private static final LayoutShape.Cell MIDDLE_OR_TANK = LayoutShape.Cell
            .of(s -> s.isAir() || isCasingOrTank(s))
            .inside();
    private static final LayoutShape.Cell RECEIVER = LayoutShape.Cell.of(SolarShape::isReceiver);

    public static final LayoutShape SHAPE = new LayoutShape(
            REACH, 1,
            s -> s.is(ModBlocks.SOLAR_TOWER_PORT.get()),
            SolarShape::locate,
            SolarShape::cell);

    private SolarShape() {}

    private static boolean isCasing(BlockState s) {
        return s.is(ModBlocks.SOLAR_TOWER_CASING.get());
    }

    public static boolean isTank(BlockState s) {
        return s.is(ModBlocks.SOLAR_SALT_TANK.get());
    }

    private static boolean isCasingOrTank(BlockState s) {
        return isCasing(s) || isTank(s);
    }

    public static boolean isReceiver(BlockState s) {
        return s.is(ModBlocks.SOLAR_RECEIVER.get());
    }

    /**
     * Finds the receiver straight above the controller, at most {@link #REACH} blocks up; the
     * tower's height runs from the controller to it.
     */
    private static LayoutShape.Located locate(LoadedBlocks blocks, BlockPos controller, Direction facing) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int rise = 1; rise <= REACH; rise++) {
            BlockState state = blocks.get(m.setWithOffset(controller, 0, rise, 0));
            // An unloaded block ends the search and is reported at its own position.
            if (state == null) return LayoutShape.Located.unloaded(m);
            if (isReceiver(state)) {
                // The height counts the controller layer. A receiver 8 blocks up gives 9, which is
                // MIN_HEIGHT; 20 up gives 21, which is MAX_HEIGHT.
                int height = rise + 1;
                // The first receiver found sets the height, so a lower receiver ends the search
                // even if the tower is too short.
                if (height < MIN_HEIGHT)
                    return LayoutShape.Located.size(m, height, MIN_HEIGHT, MAX_HEIGHT, false, 3);
                Direction along = facing.getOpposite();
                Direction across = along.getClockWise();
                // This is the same frame that frame() builds; the two must stay in step or the
                // checked shape and the plan will differ.
                return LayoutShape.Located.at(new Frame(controller.relative(across, -1), along, across, Direction.UP,
                        3, 3, height));
            }
        }
        // No receiver within reach: report the highest cell searched.
        BlockPos up = controller.above(REACH);
        return LayoutShape.Located.missing(up, SolarShape::isReceiver,
                blocks.get(up));
    }

    /**
     * The role of each cell: receivers on the top layer, the middle column open, the controller in
     * the middle of the front wall on the floor and walls elsewhere; the lowest
     * {@link #TANK_LAYERS} layers may also hold tanks.
     */
    private static LayoutShape.Cell cell(Frame frame, int along, int across, int up) {
        // The whole top layer is receivers, middle column included.
        if (up == frame.height() - 1) return RECEIVER;
        // True for layers 0 and 1 only.
        boolean tanks = up < TANK_LAYERS;
        if (along == 1 && across == 1) return tanks
                ? MIDDLE_OR_TANK
                : MIDDLE;
        // The frame's anchor sits one block beside the controller, which puts the controller at
        // along 0, across 1.
        if (up == 0 && along == 0 && across == 1) return CONTROLLER;
        return tanks
                ? WALL_OR_TANK
                : WALL;
    }

    /** The tower's 3x3 frame, anchored one block beside the controller and running away from its face. */
    public static Frame frame(BlockPos controller, Direction facing, int height) {
        Direction along = facing.getOpposite();
        Direction across = along.getClockWise();
        // Offsetting by -1 across places the controller at along 0, across 1, the middle of the
        // front wall.
        return new Frame(controller.relative(across, -1), along, across, Direction.UP, 3, 3, height);
    }

    /**
     * The construction ghost: receivers on the top layer, an empty middle, a port on the floor
     * opposite the controller and casing elsewhere.
     */
    public static BuildPlan plan(BlockPos controller, Direction facing, int height) {
        Frame frame = frame(controller, facing, height);
        BlockState casing = ModBlocks.SOLAR_TOWER_CASING.get().defaultBlockState();
        BlockState port = ModBlocks.SOLAR_TOWER_PORT.get().defaultBlockState();
        BlockState receiver = ModBlocks.SOLAR_RECEIVER.get().defaultBlockState();
        return BuildPlan.of(SHAPE, frame, controller, (along, across, up) -> {
            if (up == height - 1) return BuildPlan.Ghost.key(receiver);
            if (along == 1 && across == 1) return BuildPlan.Ghost.EMPTY;
            // The port goes in the middle of the back wall, along 2, on the floor.
            return BuildPlan.Ghost.of(along == 2 && across == 1 && up == 0
                    ? port
                    : casing);
        });
    }
}
