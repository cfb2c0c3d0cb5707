package com.obnerel.voltium.hall;

import com.obnerel.voltium.multiblock.BuildPlan;
import com.obnerel.voltium.multiblock.Frame;
import com.obnerel.voltium.multiblock.LayoutShape;
import com.obnerel.voltium.multiblock.LoadedBlocks;
import com.obnerel.voltium.multiblock.MultiblockShape;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The geometry of a square hall: a casing bottom layer, walls with the controller in the middle of
 * the front wall, a floor layer inside and free space above it.
 *
 * <p>The side of the hall is found by walking from the controller across the floor to the back
 * wall; only odd sides, so the controller sits centred, are valid.</p>
 */
public final class HallShape {
    /**
     * Index of the floor layer on the frame's up axis. The frame starts one block below the
     * controller, so layer 0 is the casing bottom and the controller stands on layer 1.
     */
    public static final int FLOOR_LAYER = 1;

    private final int minSide;
    private final int maxSide;
    private final int height;
    private final Predicate<BlockState> wall;
    private final Predicate<BlockState> port;
    private final Predicate<BlockState> floor;
    private final LayoutShape.Cell casingCell;
    private final LayoutShape.Cell wallCell;
    private final LayoutShape.Cell wallOrControllerCell;
    private final LayoutShape.Cell floorCell;
    private final LayoutShape.Cell freeCell;
    private final LayoutShape layout;

    private HallShape(
            int minSide,
            int maxSide,
            int height,
            Predicate<BlockState> casing,
            Predicate<BlockState> window,
            Predicate<BlockState> port,
            Predicate<BlockState> floor,
            Predicate<BlockState> free
    ) {
        this.minSide = minSide;
        this.maxSide = maxSide;
        this.height = height;
        this.wall = casing.or(window);
        this.port = port;
        this.floor = floor;
        this.casingCell = LayoutShape.Cell.of(casing);
        // Walls and roof accept ports as well as casing and windows.
        this.wallCell = LayoutShape.Cell.of(wall).orPort();
        this.wallOrControllerCell = wallCell.orController();
        this.floorCell = LayoutShape.Cell.of(floor).inside();
        this.freeCell = LayoutShape.Cell.of(free);
        this.layout = new LayoutShape(maxSide - 1, FLOOR_LAYER, port, this::locate, this::cell);
    }

    /**
     * Creates the shape of a hall.
     *
     * @param minSide smallest valid side, walls included
     * @param maxSide largest valid side, walls included
     * @param height  height of the hall, bottom layer and roof included
     * @param casing  blocks for the bottom layer and the edges
     * @param window  blocks that may stand in the walls besides the casing
     * @param port    blocks that may stand in the walls as ports
     * @param floor   blocks of the floor layer inside the walls
     * @param free    blocks accepted in the space above the floor
     */
    public static HallShape of(
            int minSide,
            int maxSide,
            int height,
            Predicate<BlockState> casing,
            Predicate<BlockState> window,
            Predicate<BlockState> port,
            Predicate<BlockState> floor,
            Predicate<BlockState> free
    ) {
        return new HallShape(minSide, maxSide, height, casing, window, port, floor, free);
    }

    /** The multiblock shape of the hall. */
    public MultiblockShape shape() {
        return layout;
    }

    /**
     * The frame of a hall with the given side: the controller in the middle of the front wall, one
     * layer above the bottom.
     */
    public Frame frame(BlockPos controller, Direction facing, int side) {
        // The hall extends behind the controller, away from the side it faces. Shifting the origin
        // side / 2 blocks against across puts the controller at across index side / 2. For side 7
        // the origin is 3 blocks to one side and one block down, and the controller lands at
        // across 3, the middle of 0..6.
        Direction along = facing.getOpposite();
        Direction across = along.getClockWise();
        return new Frame(
                controller.relative(across, -(side / 2)).below(FLOOR_LAYER),
                along,
                across,
                Direction.UP,
                side,
                side,
                height
        );
    }

    // ---- What is built ----------------------------------------------------

    /**
     * The ghost for a floor block, given by its position inside the walls.
     */
    @FunctionalInterface
    public interface Pattern {
        BuildPlan.Ghost at(int along, int across);
    }

    /**
     * The build plan of a hall: the floor from {@code pattern}, nothing in the free space, one
     * {@code port} in the back wall and {@code casing} everywhere else.
     */
    public BuildPlan plan(BlockPos controller, Direction facing, int side, BlockState casing, BlockState port, Pattern pattern) {
        Frame frame = frame(controller, facing, side);
        int last = side - 1;
        return BuildPlan.of(layout, frame, controller, (along, across, up) -> {
            LayoutShape.Cell cell = cell(frame, along, across, up);

            // Cells are compared by identity, so cell() must keep returning these same field
            // instances.
            if (cell == floorCell) {
                // Pattern coordinates start at the first floor block inside the walls. For side 7,
                // along and across 1..5 map to 0..4.
                return pattern.at(along - 1, across - 1);
            }
            if (cell == freeCell) {
                return BuildPlan.Ghost.EMPTY;
            }

            // The port goes in the middle of the back wall, one layer above the floor.
            return BuildPlan.Ghost.of(
                    along == last && across == last / 2 && up == FLOOR_LAYER + 1 ? port : casing
            );
        });
    }

    // ---- Discovery and validation -----------------------------------------

    /**
     * Walks from the controller across the floor until the back wall; the floor blocks walked plus
     * the two walls give the side.
     */
    private LayoutShape.Located locate(LoadedBlocks blocks, BlockPos controller, Direction facing) {
        Direction along = facing.getOpposite();
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        int inside = 0;

        // Probes at controller height, starting right behind the controller and moving one block
        // further along per step.
        while (true) {
            BlockState state = blocks.get(scratch.setWithOffset(
                    controller,
                    along.getStepX() * (inside + 1),
                    0,
                    along.getStepZ() * (inside + 1)
            ));
            // An unloaded block stops the walk and is reported as unloaded, not as missing.
            if (state == null) {
                return LayoutShape.Located.unloaded(scratch);
            }
            if (floor.test(state)) {
                inside++;
                // At most maxSide - 2 floor blocks fit between the walls. With maxSide 9, the
                // eighth floor block ends the walk.
                if (inside > maxSide - 2) {
                    // Deeper than any hall could be, no back wall in sight
                    return LayoutShape.Located.missing(scratch, wall.or(port), state);
                }
                continue;
            }
            if (wall.test(state) || port.test(state)) {
                // Only an odd side keeps the controller centred in the front wall
                int side = inside + 2;
                // The depth check keeps side at or below maxSide, so only the lower bound and
                // parity are tested here. Five floor blocks give side 7. A wall directly behind
                // the controller gives side 2, which is even and rejected.
                if (side < minSide || side % 2 == 0) {
                    return LayoutShape.Located.size(scratch, side, minSide, maxSide, true, FLOOR_LAYER);
                }

                Direction across = along.getClockWise();
                // Must match frame(controller, facing, side).
                return LayoutShape.Located.at(new Frame(
                        controller.relative(across, -(side / 2)).below(FLOOR_LAYER),
                        along,
                        across,
                        Direction.UP,
                        side,
                        side,
                        height
                ));
            }

            // Any other block is reported as expected floor, wall or port.
            return LayoutShape.Located.missing(scratch, floor.or(wall).or(port), state);
        }
    }

    private LayoutShape.Cell cell(Frame frame, int along, int across, int up) {
        if (up == FLOOR_LAYER - 1) {
            // The bottom layer is all casing
            return casingCell;
        }

        // Length also bounds across because the hall is square.
        int last = frame.length() - 1;
        // Counts how many outer faces the position lies on. The bottom layer was handled above and
        // is not counted.
        int outer = (along == 0 || along == last ? 1 : 0)
                + (across == 0 || across == last ? 1 : 0)
                + (up == frame.height() - 1 ? 1 : 0);

        if (outer >= 2) {
            // An edge of the hall
            return casingCell;
        }
        if (outer == 1) {
            // A wall or the roof; the controller sits in the middle of the front wall at floor level
            return along == 0 && across == last / 2 && up == FLOOR_LAYER ? wallOrControllerCell : wallCell;
        }

        // Inside the walls: the floor at floor level, and free space from there up to the roof.
        return up == FLOOR_LAYER ? floorCell : freeCell;
    }
}
