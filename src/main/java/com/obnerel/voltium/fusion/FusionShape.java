package com.obnerel.voltium.fusion;

import com.obnerel.voltium.multiblock.BuildPlan;
import com.obnerel.voltium.multiblock.Frame;
import com.obnerel.voltium.multiblock.LayoutShape;
import com.obnerel.voltium.multiblock.LoadedBlocks;
import com.obnerel.voltium.multiblock.MultiblockPartBlock;
import com.obnerel.voltium.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The fusion reactor's structure: a square ring of odd side (11 to 21) on a 5-tall frame, with a
 * solenoid column at its centre. The outer three cells of the ring form the body; on the second
 * ring the middle layer is the air channel, with coils above and below it. The controller sits on
 * the front face at the middle of the controller layer, the port opposite it on the rear face.
 */
public final class FusionShape {

    public static final int MIN_SIDE = 11;
    public static final int MAX_SIDE = 21;
    public static final int HEIGHT = 5;
    public static final int CONTROLLER_LAYER = 1;
    public static final int CHANNEL_LAYER = 2;
    /// Thickness of the ring's body, in cells from the outer edge.
    public static final int BAND = 3;

    private static final LayoutShape.Cell SHELL = LayoutShape.Cell.of(FusionShape::isShell).orPort();
    private static final LayoutShape.Cell CONTROLLER = SHELL.orController();
    private static final LayoutShape.Cell COIL = LayoutShape.Cell.of(FusionShape::isCoil);
    private static final LayoutShape.Cell CHANNEL = LayoutShape.Cell.of(BlockBehaviour.BlockStateBase::isAir).inside();
    private static final LayoutShape.Cell SOLENOID = LayoutShape.Cell.of(FusionShape::isSolenoid);
    private static final LayoutShape.Cell FREE = LayoutShape.Cell.of(state -> true);

    public static final LayoutShape SHAPE = new LayoutShape(20, CONTROLLER_LAYER, FusionShape::isPort,
            FusionShape::locate, FusionShape::cell);

    private FusionShape() {
    }

    /// Casing or glass.
    public static boolean isShell(BlockState state) {
        return state.is(ModBlocks.FUSION_CASING.get())
                || state.is(ModBlocks.FUSION_GLASS.get());
    }

    public static boolean isPort(BlockState state) {
        return state.is(ModBlocks.FUSION_PORT.get());
    }

    public static boolean isCoil(BlockState state) {
        return state.is(ModBlocks.FUSION_COIL.get());
    }

    public static boolean isSolenoid(BlockState state) {
        return state.is(ModBlocks.FUSION_SOLENOID.get());
    }

    /** An odd side within the allowed range. */
    public static boolean isSide(int side) {
        // Bit test for an odd side, so the controller, port and solenoid each have a single middle
        // cell.
        return side >= MIN_SIDE && side <= MAX_SIDE && (side & 1) == 1;
    }

    /** Number of channel cells on a ring of the given side. */
    public static int channelBlocks(int side) {
        // This is the perimeter of the depth-1 ring, whose side is two less: 4 * (side - 2) - 4,
        // which gives 32 cells for side 11.
        return 4 * side - 12;
    }

    /** The reactor's frame, centred across on the controller, starting one layer below it. */
    public static Frame frame(BlockPos controller, Direction facing, int side) {
        Direction along = facing.getOpposite();
        Direction across = along.getClockWise();
        // The origin shifts half a side across so the controller lands at c = side / 2, and one
        // layer down so it sits at u = CONTROLLER_LAYER. The along axis points into the ring.
        return new Frame(controller.relative(across, -(side / 2)).below(CONTROLLER_LAYER),
                along, across, Direction.UP, side, side, HEIGHT);
    }

    /** The channel cells as (a, c) pairs in order around the ring, starting and ending at the
     *  front middle. */
    public static int[][] loop(int side) {
        // The five runs cover the depth-1 ring once. For side 11 they hold 5, 8, 8, 8 and 3 cells,
        // 32 in all, and the last cell (1, mid - 1) adjoins the first.
        int last = side - 1;
        int mid = last / 2;
        int[][] loop = new int[channelBlocks(side)][];
        int index = 0;
        for (int c = mid; c <= last - 1; c++) {
            loop[index++] = new int[] { 1, c };
        }
        for (int a = 2; a <= last - 1; a++) {
            loop[index++] = new int[] { a, last - 1 };
        }
        for (int c = last - 2; c >= 1; c--) {
            loop[index++] = new int[] { last - 1, c };
        }
        for (int a = last - 2; a >= 1; a--) {
            loop[index++] = new int[] { a, 1 };
        }
        for (int c = 2; c < mid; c++) {
            loop[index++] = new int[] { 1, c };
        }
        return loop;
    }

    /**
     * Whether a world position belongs to the reactor in the given frame: the ring body or the
     * centre column.
     */
    public static boolean isPart(@Nullable Frame frame, BlockPos pos) {
        if (frame == null) {
            return false;
        }
        int dx = pos.getX() - frame.origin().getX();
        int dy = pos.getY() - frame.origin().getY();
        int dz = pos.getZ() - frame.origin().getZ();
        // Projects the offset onto the frame's horizontal axes. Both a and c are bounded by
        // frame.length() because the ring is square.
        int a = dx * frame.along().getStepX() + dz * frame.along().getStepZ();
        int c = dx * frame.across().getStepX() + dz * frame.across().getStepZ();
        int last = frame.length() - 1;
        // Outside the frame's bounds.
        if (dy < 0 || dy >= FusionShape.HEIGHT || a < 0 || c < 0 || a > last || c > last) {
            return false;
        }
        int mid = last / 2;
        // Depth is the distance to the nearest outer edge. The outer three rings and the centre
        // column belong; the interior between them does not.
        return a == mid && c == mid || Math.min(Math.min(a, c), Math.min(last - a, last - c)) < BAND;
    }

    /** Finds the side by counting coils from the cell behind the controller across the ring. */
    private static LayoutShape.Located locate(LoadedBlocks blocks, BlockPos controller, Direction facing) {
        // A controller facing up or down gives no horizontal axis to walk, so only the controller
        // is reported.
        if (facing.getAxis().isVertical()) {
            return LayoutShape.Located.controller(controller);
        }
        Direction along = facing.getOpposite();
        Direction across = along.getClockWise();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int coils = 0;
        for (;;) {
            // Walks from the cell behind the controller (a = 1, c = mid) across the controller
            // layer. A valid ring has mid coils there, so side 11 shows 5.
            BlockState state = blocks.get(pos.setWithOffset(controller, along).move(across, coils));
            if (state == null) {
                return LayoutShape.Located.unloaded(pos);
            }
            if (!isCoil(state)) {
                if (coils == 0) {
                    return LayoutShape.Located.missing(pos, FusionShape::isCoil, state);
                }
                // The side is always odd. The walk stops after MAX_SIDE / 2 coils, so only sides
                // below MIN_SIDE fail here.
                int side = 2 * coils + 1;
                return isSide(side) ? LayoutShape.Located.at(frame(controller, facing, side))
                        : LayoutShape.Located.size(pos, side, MIN_SIDE, MAX_SIDE, true,
                                CONTROLLER_LAYER);
            }
            // An eleventh coil in a row means no side up to MAX_SIDE fits, so that cell is
            // reported as needing shell or port.
            if (coils++ == MAX_SIDE / 2) {
                return LayoutShape.Located.missing(pos, candidate -> isShell(candidate) || isPort(candidate), state);
            }
        }
    }

    /// The expected cell at (a, c, u) of a frame.
    private static LayoutShape.Cell cell(Frame frame, int a, int c, int u) {
        int last = frame.length() - 1;
        int mid = last / 2;
        if (a == mid && c == mid) {
            return SOLENOID;
        }
        // This is the same depth as in isPart, so only cells isPart accepts get a non-FREE cell.
        int depth = Math.min(Math.min(a, c), Math.min(last - a, last - c));
        if (depth >= BAND) {
            return FREE;
        }
        if (depth == 1) {
            if (u == CHANNEL_LAYER) {
                return CHANNEL;
            }
            // At depth 1, coils sit on layers 1 and 3 around the channel on layer 2. Layers 0 and
            // 4 fall through to shell.
            if (u == CONTROLLER_LAYER || u == BAND) {
                return COIL;
            }
        }
        // Depths 0 and 2 are shell throughout, apart from the one controller cell on the front
        // face at layer 1.
        return a == 0 && c == mid && u == CONTROLLER_LAYER ? CONTROLLER : SHELL;
    }

    public static BuildPlan plan(BlockPos controller, Direction facing, int side) {
        Frame frame = frame(controller, facing, side);
        int last = side - 1;
        int mid = last / 2;
        BlockState casing = ModBlocks.FUSION_CASING.get().defaultBlockState();
        BlockState port = ModBlocks.FUSION_PORT.get().defaultBlockState();
        BlockState coil = ModBlocks.FUSION_COIL.get().defaultBlockState();
        BlockState solenoid = ModBlocks.FUSION_SOLENOID.get().defaultBlockState();
        // Maps each cell to a placement: nothing for the free interior, air for the channel, and
        // casing for shell cells except the port spot.
        return BuildPlan.of(SHAPE, frame, controller, (a, c, u) -> {
            LayoutShape.Cell cell = cell(frame, a, c, u);
            if (cell == FREE) {
                return null;
            }
            if (cell == SOLENOID) {
                return BuildPlan.Ghost.key(solenoid);
            }
            if (cell == COIL) {
                return BuildPlan.Ghost.key(coil);
            }
            if (cell == CHANNEL) {
                return BuildPlan.Ghost.EMPTY;
            }
            // The port goes on the rear face opposite the controller (a = last). SHELL accepts
            // glass, but the plan never places it.
            return BuildPlan.Ghost.of(a == last && c == mid && u == CONTROLLER_LAYER ? port : casing);
        });
    }
}
