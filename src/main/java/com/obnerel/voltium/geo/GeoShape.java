/*
 * Defines the geo plant multiblock as a LayoutShape: a 3 wide, 3 deep column of casing around a
 * centre core of pipes topped by a vent, with the controller in the middle of its front face one
 * layer above the floor. locate finds the height by climbing the core column behind the controller
 * and builds a Frame from it. cell then says what each position of that frame must hold. frame and
 * plan rebuild the same frame from a known height, and plan turns it into ghost block states
 * through BuildPlan, with the port on the back face.
 */
package com.obnerel.voltium.geo;

import com.obnerel.voltium.multiblock.BuildPlan;
import com.obnerel.voltium.multiblock.Frame;
import com.obnerel.voltium.multiblock.LayoutShape;
import com.obnerel.voltium.multiblock.LoadedBlocks;
import com.obnerel.voltium.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The geo plant's fixed arrangement.
 *
 * <p>A 3×3 casing column around a core of pipes capped by a vent. The height is set by where the vent sits in the
 * core column behind the controller.
 */
public final class GeoShape {
    /** Smallest total height, floor through vent. */
    public static final int MIN_HEIGHT = 5;

    /** Tallest column the layout scan searches for. */
    public static final int MAX_HEIGHT = 9;

    /** Layer the controller sits on, counted from the floor. */
    public static final int CONTROLLER_LAYER = 1;

    private static final int REACH = 7;

    /**
     * Shell positions match casing, widened by orPort. The one front-centre position on the
     * controller layer also accepts the controller.
     */
    private static final LayoutShape.Cell CASING = LayoutShape.Cell.of(GeoShape::isCasing).orPort();
    private static final LayoutShape.Cell CASING_OR_CONTROLLER = CASING.orController();
    private static final LayoutShape.Cell PIPE = LayoutShape.Cell.of(GeoShape::isPipe).inside();
    private static final LayoutShape.Cell VENT = LayoutShape.Cell.of(state -> state.is(ModBlocks.GEO_VENT.get()));

    public static final LayoutShape SHAPE = new LayoutShape(
            REACH, CONTROLLER_LAYER, state -> state.is(ModBlocks.GEO_PORT.get()),
            GeoShape::locate, GeoShape::cell);

    private GeoShape() {
    }

    private static boolean isCasing(BlockState state) {
        return state.is(ModBlocks.GEO_CASING.get());
    }

    public static boolean isPipe(BlockState state) {
        return state.is(ModBlocks.GEO_PIPE.get());
    }

    /** Measure the pipe column behind the controller up to its vent. */
    private static LayoutShape.Located locate(LoadedBlocks blocks, BlockPos controller, Direction facing) {
        // The core runs directly behind the controller, opposite its facing, so the scan starts
        // one block back at the controller's own height (dy 0).
        Direction along = facing.getOpposite();
        BlockPos middle = controller.relative(along);
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();

        int dy = 0;
        while (true) {
            BlockState state = blocks.get(scratch.setWithOffset(middle, 0, dy, 0));
            // A null state means the block is not loaded, and the scan stops there without judging
            // the shape.
            if (state == null) {
                return LayoutShape.Located.unloaded(scratch);
            }
            // dy 0 is the controller layer, so a vent there never counts. The height adds the vent
            // layer itself and the floor below the controller. Example: a vent at dy 3 gives 3 + 1
            // + 1 = 5, the minimum, while a vent at dy 2 gives 4 and is reported as too short.
            if (dy > 0 && state.is(ModBlocks.GEO_VENT.get())) {
                int height = dy + 1 + CONTROLLER_LAYER; // the layers up to the vent, plus the floor below
                if (height < MIN_HEIGHT) {
                    return LayoutShape.Located.size(scratch, height, MIN_HEIGHT, MAX_HEIGHT, false, 3);
                }
                Direction across = along.getClockWise();
                // The origin is the floor corner one step counter-clockwise of the controller.
                // This puts the controller at along 0, across 1, up 1 and the core at along 1,
                // across 1.
                Frame frame = new Frame(
                        controller.relative(across, -1).below(CONTROLLER_LAYER),
                        along, across, Direction.UP, 3, 3, height);
                return LayoutShape.Located.at(frame);
            }
            if (!isPipe(state)) {
                // On the first layer only pipe fits. Higher up, either another pipe or the vent
                // would be accepted, and that expected set is reported together with the block
                // actually found.
                return LayoutShape.Located.missing(scratch, dy == 0
                        ? GeoShape::isPipe
                        : s -> isPipe(s) || s.is(ModBlocks.GEO_VENT.get()), state);
            }
            // dy 7 is the highest core layer below the tallest allowed vent (7 + 1 + 1 = 9 =
            // MAX_HEIGHT). A pipe still here therefore means there is no vent within reach.
            if (dy == MAX_HEIGHT - 2) {
                return LayoutShape.Located.missing(scratch, s -> s.is(ModBlocks.GEO_VENT.get()), state);
            }
            dy++;
        }
    }

    private static LayoutShape.Cell cell(Frame frame, int along, int across, int up) {
        // The whole centre column, floor included, is pipe except its top layer, which must be the
        // vent. Every other position is shell.
        if (along == 1 && across == 1) {
            return up == frame.height() - 1 ? VENT : PIPE;
        }
        return along == 0 && across == 1 && up == CONTROLLER_LAYER ? CASING_OR_CONTROLLER : CASING;
    }

    /** Frame for a controller block with a known facing and height. */
    public static Frame frame(BlockPos controller, Direction facing, int height) {
        // Uses the same origin and axes as locate, so a frame built here matches one found by
        // scanning for the same controller, facing and height.
        Direction along = facing.getOpposite();
        Direction across = along.getClockWise();
        return new Frame(controller.relative(across, -1).below(CONTROLLER_LAYER),
                along, across, Direction.UP, 3, 3, height);
    }

    public static BuildPlan plan(BlockPos controller, Direction facing, int height) {
        Frame frame = frame(controller, facing, height);
        BlockState casing = ModBlocks.GEO_CASING.get().defaultBlockState();
        BlockState port = ModBlocks.GEO_PORT.get().defaultBlockState();
        BlockState pipe = ModBlocks.GEO_PIPE.get().defaultBlockState();
        BlockState vent = ModBlocks.GEO_VENT.get().defaultBlockState();
        // The shell ghosts put the port at along 2, across 1 on the controller layer. That is the
        // back-centre position, directly opposite the controller across the core.
        return BuildPlan.of(SHAPE, frame, controller, (along, across, up) -> {
            if (along == 1 && across == 1) {
                return up == height - 1 ? BuildPlan.Ghost.of(vent) : BuildPlan.Ghost.key(pipe);
            }
            return BuildPlan.Ghost.of(along == 2 && across == 1 && up == CONTROLLER_LAYER ? port : casing);
        });
    }
}
