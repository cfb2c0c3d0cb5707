/*
 * Defines the gas turbine's layout for checking a built structure, and the matching ghost plan for
 * building one. SHAPE hands locate and cell to LayoutShape: locate walks the rotor shaft behind a
 * controller to find the frame, and cell says which block each frame position must hold. frame and
 * plan work the other way, placing a frame of a chosen length around a controller and filling it
 * with default block states that satisfy the same cells.
 */
package com.obnerel.voltium.gas;

import com.obnerel.voltium.multiblock.BuildPlan;
import com.obnerel.voltium.multiblock.Frame;
import com.obnerel.voltium.multiblock.LayoutShape;
import com.obnerel.voltium.multiblock.LayoutShape.Cell;
import com.obnerel.voltium.multiblock.LoadedBlocks;
import com.obnerel.voltium.multiblock.MultiblockPartBlock;
import com.obnerel.voltium.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The gas turbine's layout and the {@link BuildPlan} for the same layout.
 *
 * <p>The structure has a 3 x 3 cross-section and is {@link #MIN_LENGTH}..
 * {@link #MAX_LENGTH} blocks long. The centres of the two end faces hold the
 * intake and the exhaust, a {@linkplain GasTurbineRotorBlock rotor} shaft runs
 * between them, and everything else is casing. Ports may take the middle of
 * the side, top and bottom faces; the controller sits in a side face.
 */
public final class GasTurbineShape {

    /**
     * Lengths count blocks along the shaft, including the intake and exhaust at the two ends.
     */
    public static final int MIN_LENGTH = 5;
    public static final int MAX_LENGTH = 9;
    private static final int REACH = 8; // MAX_LENGTH - 1

    private static final Cell CASING = Cell.of(GasTurbineShape::isCasing);
    private static final Cell CASING_OR_PORT = CASING.orPort();
    private static final Cell CASING_PORT_OR_CONTROLLER = CASING_OR_PORT.orController();
    private static final Cell ROTOR =
            Cell.of((state, frame) -> isRotor(state, frame.along().getAxis())).inside();
    /**
     * The intake must face against the flow direction and the exhaust must face with it; plan sets
     * FACING the same way so its ghosts pass these checks.
     */
    private static final Cell INTAKE = Cell.of((state, frame) ->
            state.is(ModBlocks.GAS_TURBINE_INTAKE.get())
                    && state.getValue(GasTurbineEndBlock.FACING) == frame.along().getOpposite());
    private static final Cell EXHAUST = Cell.of((state, frame) ->
            state.is(ModBlocks.GAS_TURBINE_EXHAUST.get())
                    && state.getValue(GasTurbineEndBlock.FACING) == frame.along());

    /**
     * The port predicate lets LayoutShape recognise port blocks, while locate and cell supply the
     * geometry.
     */
    public static final LayoutShape SHAPE = new LayoutShape(
            REACH, 1, state -> state.is(ModBlocks.GAS_TURBINE_PORT.get()),
            GasTurbineShape::locate, GasTurbineShape::cell);

    private GasTurbineShape() {}

    private static boolean isCasing(BlockState state) {
        return state.is(ModBlocks.GAS_TURBINE_CASING.get());
    }

    private static boolean isRotor(BlockState state, Direction.Axis axis) {
        return state.is(ModBlocks.GAS_TURBINE_ROTOR.get())
                && state.getValue(GasTurbineRotorBlock.AXIS) == axis;
    }

    /**
     * Follow the rotor shaft behind the controller in both directions. One of
     * the first non-rotor blocks at its ends must be the intake, which sets
     * the direction of flow.
     */
    private static LayoutShape.Located locate(LoadedBlocks blocks,
                                              BlockPos controller, Direction facing) {
        // The shaft runs horizontally across the controller's face, perpendicular to facing;
        // forward is the positive end of that axis, so the two scans below cover both directions.
        Direction.Axis axis = facing.getClockWise().getAxis();
        Direction forward = Direction.fromAxisAndDirection(
                axis, Direction.AxisDirection.POSITIVE);
        // The anchor is the centre rotor block directly behind the controller, which sits in the
        // middle of a side face.
        BlockPos shaft = controller.relative(facing.getOpposite());
        BlockState anchor = blocks.get(shaft);
        if (anchor == null) {
            return LayoutShape.Located.unloaded(shaft);
        }
        if (!isRotor(anchor, axis)) {
            return LayoutShape.Located.missing(shaft, s -> isRotor(s, axis), anchor);
        }

        // Count the rotor blocks beyond the anchor in each direction; each loop stops at the first
        // loaded non-rotor block, which must be an end block.
        int forwardRun = 0;
        int backwardRun = 0;
        BlockPos.MutableBlockPos searchPos = new BlockPos.MutableBlockPos();
        while (true) {
            BlockPos forwardPos = shaft.relative(forward, forwardRun + 1);
            BlockState forwardState = blocks.get(searchPos.set(forwardPos));
            if (forwardState == null) {
                return LayoutShape.Located.unloaded(searchPos);
            }
            if (!isRotor(forwardState, axis)) {
                break;
            }
            // The anchor plus 6 extra rotors plus two ends gives length 9, the maximum, so a 7th
            // extra rotor (sum 7 > REACH - 2 = 6) is reported as too large without scanning
            // further.
            if (++forwardRun + backwardRun > REACH - 2) {
                return LayoutShape.Located.tooLarge(
                        searchPos, MIN_LENGTH, MAX_LENGTH, false, 2);
            }
        }
        while (true) {
            BlockPos backwardPos = shaft.relative(forward.getOpposite(), backwardRun + 1);
            BlockState backwardState = blocks.get(searchPos.set(backwardPos));
            if (backwardState == null) {
                return LayoutShape.Located.unloaded(searchPos);
            }
            if (!isRotor(backwardState, axis)) {
                break;
            }
            if (++backwardRun + forwardRun > REACH - 2) {
                return LayoutShape.Located.tooLarge(
                        searchPos, MIN_LENGTH, MAX_LENGTH, false, 2);
            }
        }

        // Rotors in both runs, plus the anchor, plus the two ends: forwardRun 1 and backwardRun 2
        // give 6. Since the loops cap the runs at 6 in total, this check in practice rejects
        // shafts of fewer than 3 rotors.
        int length = forwardRun + backwardRun + 3;
        if (length < MIN_LENGTH || length > MAX_LENGTH) {
            return LayoutShape.Located.size(
                    shaft, length, MIN_LENGTH, MAX_LENGTH, false, 2);
        }

        // Neither end state can be null here, because each loop only broke after reading a loaded,
        // non-rotor block at these positions.
        BlockState forwardState = blocks.get(shaft.relative(forward, forwardRun + 1));
        BlockState backwardState = blocks.get(shaft.relative(forward,
                -(backwardRun + 1)));
        // The forward end is tested first, so if both ends are intakes the forward one is used.
        boolean forwardIsIntake = forwardState.is(ModBlocks.GAS_TURBINE_INTAKE.get());
        Direction along;
        BlockPos first;
        if (forwardIsIntake) {
            // Flow runs from the intake toward the exhaust, so along points away from whichever
            // end holds the intake, and that intake becomes along 0.
            along = forward.getOpposite();
            first = shaft.relative(forward, forwardRun + 1);
        } else if (backwardState.is(ModBlocks.GAS_TURBINE_INTAKE.get())) {
            along = forward;
            first = shaft.relative(forward, -(backwardRun + 1));
        } else {
            // With no intake at either end, the failure is reported at the forward end.
            BlockPos forwardPos = shaft.relative(forward, forwardRun + 1);
            return LayoutShape.Located.missing(forwardPos,
                    s -> s.is(ModBlocks.GAS_TURBINE_INTAKE.get()), forwardState);
        }
        // The origin steps one block against across and one down from the intake, which puts the
        // intake at across 1, up 1, the centre of the 3 x 3 end face.
        Direction across = along.getClockWise();
        return LayoutShape.Located.at(new Frame(
                first.relative(across, -1).below(), along, across, Direction.UP,
                length, 3, 3));
    }

    private static Cell cell(Frame frame, int along, int across, int up) {
        boolean core = across == 1 && up == 1;
        // Each position is classified by its coordinates: the centre column holds intake, rotors
        // and exhaust, and in the middle slices the side middles (across 0 or 2, up 1) may also
        // take a port or the controller, the top and bottom middles (across 1, up 0 or 2) may take
        // a port, and the corners must be casing.
        if (along == 0) return core ? INTAKE : CASING;
        if (along == frame.length() - 1) return core ? EXHAUST : CASING;
        if (core) return ROTOR;
        if (up == 1) return CASING_PORT_OR_CONTROLLER;
        return across == 1 ? CASING_OR_PORT : CASING;
    }

    /**
     * This is the frame for a controller facing {@code facing}, with the shaft running to its left. The
     * controller lands at along length / 2, across 2, up 1; length 7 and length 6 both put it at
     * along 3.
     */
    public static Frame frame(BlockPos controller, Direction facing, int length) {
        Direction along = facing.getCounterClockWise();
        // Because along is counter-clockwise of facing, across equals facing, the same handedness
        // locate uses (across = along clockwise); stepping 2 against facing puts the controller on
        // the across 2 face.
        BlockPos first = controller.relative(along, -(length / 2))
                .relative(facing, -2).below();
        return new Frame(first, along, facing, Direction.UP, length, 3, 3);
    }

    public static BuildPlan plan(BlockPos controller, Direction facing, int length) {
        Frame frame = frame(controller, facing, length);
        // Each state matches a cell predicate: the rotor gets the frame's axis and the ends get
        // the same FACING that INTAKE and EXHAUST require.
        BlockState casing = ModBlocks.GAS_TURBINE_CASING.get().defaultBlockState();
        BlockState port = ModBlocks.GAS_TURBINE_PORT.get().defaultBlockState();
        BlockState rotor = ModBlocks.GAS_TURBINE_ROTOR.get().defaultBlockState()
                .setValue(GasTurbineRotorBlock.AXIS, frame.along().getAxis());
        BlockState intake = ModBlocks.GAS_TURBINE_INTAKE.get().defaultBlockState()
                .setValue(GasTurbineEndBlock.FACING, frame.along().getOpposite());
        BlockState exhaust = ModBlocks.GAS_TURBINE_EXHAUST.get().defaultBlockState()
                .setValue(GasTurbineEndBlock.FACING, frame.along());
        int end = length - 1;
        return BuildPlan.of(SHAPE, frame, controller, (along, across, up) -> {
            if (across == 1 && up == 1) {
                if (along == 0) return BuildPlan.Ghost.of(intake);
                if (along == end) return BuildPlan.Ghost.of(exhaust);
                return BuildPlan.Ghost.key(rotor);
            }
            // The single port goes in the middle slice on the across 0 face, opposite the
            // controller's across 2 face, at the mid height.
            boolean side = along == length / 2 && across == 0 && up == 1;
            return BuildPlan.Ghost.of(side ? port : casing);
        });
    }
}
