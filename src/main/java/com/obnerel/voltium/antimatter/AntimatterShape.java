package com.obnerel.voltium.antimatter;

import com.obnerel.voltium.multiblock.BuildPlan;
import com.obnerel.voltium.multiblock.Frame;
import com.obnerel.voltium.multiblock.LayoutShape;
import com.obnerel.voltium.multiblock.LoadedBlocks;
import com.obnerel.voltium.multiblock.MultiblockPartBlock;
import com.obnerel.voltium.registry.ModBlocks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The antimatter ring: a square footprint of odd side, five floors high. A walled chamber stands in the middle,
 * hollow inside with the core at its centre. Around it a circle of magnets on the middle floor is wrapped in a shell
 * band three floors high, and beam pipes run along the two centre lines between the chamber and the ring.
 * <p>
 * The column layout of each side length is computed once and cached.
 */
public final class AntimatterShape {

    /**
     * Only odd sides in this range are valid: 25, 27, 29, 31 and 33.
     */
    public static final int MIN_SIDE = 25;
    public static final int MAX_SIDE = 33;

    /** Floors from bottom to top. */
    public static final int HEIGHT = 5;
    /** The lowest floor of the ring band. */
    public static final int BAND_BOTTOM = 1;
    /** The floor the controller, magnets and pipes sit on. */
    public static final int CONTROLLER_LAYER = 2;
    /** Number of floors the ring band spans. */
    public static final int BAND = 3;
    /** Width of the central chamber. */
    public static final int CHAMBER = 5;
    public static final int CORE_LAYER = CONTROLLER_LAYER;

    private static final byte COLUMN_FREE = 0;
    private static final byte COLUMN_OUTER = 1;
    private static final byte COLUMN_INNER = 2;
    private static final byte COLUMN_MAGNET = 3;

    private AntimatterShape() { }

    public enum Part { FREE, SHELL, WINDOW, CONTROLLER, MAGNET, PIPE, WALL, CORE, HOLLOW }

    private static final LayoutShape.Cell SHELL = LayoutShape.Cell.of(AntimatterShape::isShell).orPort();
    private static final LayoutShape.Cell CONTROLLER = SHELL.orController();
    private static final LayoutShape.Cell MAGNET = LayoutShape.Cell.of(AntimatterShape::isMagnet);
    /** Pipes must lie along the axis of their arm. */
    private static final LayoutShape.Cell PIPE_X = LayoutShape.Cell.of(state -> isPipe(state, Direction.Axis.X));
    private static final LayoutShape.Cell PIPE_Z = LayoutShape.Cell.of(state -> isPipe(state, Direction.Axis.Z));
    private static final LayoutShape.Cell WALL = LayoutShape.Cell.of(AntimatterShape::isShell);
    private static final LayoutShape.Cell HOLLOW = LayoutShape.Cell.of(
            (Predicate<BlockState>) BlockBehaviour.BlockStateBase::isAir).inside();
    private static final LayoutShape.Cell CORE = LayoutShape.Cell.of(AntimatterShape::isCore).inside();
    // Free space accepts anything.
    private static final LayoutShape.Cell FREE = LayoutShape.Cell.of(state -> true);

    /** Column kinds per side length, filled lazily. */
    private static final byte[][][] COLUMNS = new byte[MAX_SIDE + 1][][];
    /** Magnet positions per side length, sorted by angle around the centre. */
    private static final int[][][] LOOPS = new int[MAX_SIDE + 1][][];

    public static final LayoutShape SHAPE = new LayoutShape(32, 1,
            AntimatterShape::isPort, AntimatterShape::locate, AntimatterShape::cell);

    public static boolean isShell(BlockState state) {
        return state.is(ModBlocks.ANTIMATTER_CASING.get()) || state.is(ModBlocks.ANTIMATTER_GLASS.get());
    }

    public static boolean isPort(BlockState state) {
        return state.is(ModBlocks.ANTIMATTER_PORT.get());
    }

    public static boolean isMagnet(BlockState state) {
        return state.is(ModBlocks.ANTIMATTER_MAGNET.get());
    }

    public static boolean isCore(BlockState state) {
        return state.is(ModBlocks.ANTIMATTER_CORE.get());
    }

    public static boolean isPipe(BlockState state) {
        return state.is(ModBlocks.ANTIMATTER_BEAM_PIPE.get());
    }

    /** A beam pipe lying along the given axis. */
    private static boolean isPipe(BlockState state, Direction.Axis axis) {
        return isPipe(state) && state.getValue(AntimatterBeamPipeBlock.AXIS) == axis;
    }

    public static boolean isSide(int side) {
        return side >= MIN_SIDE && side <= MAX_SIDE && ((side & 1) == 1);
    }

    public static int magnets(int side) {
        // Zero for an invalid side, so no cache slot is touched for it.
        return isSide(side) ? loop(side).length : 0;
    }

    public static int pipes(int side) {
        // Pipes per arm between the chamber wall and the ring's inner shell: side 25 gives 12 - 5
        // = 7, side 33 gives 11.
        return side / 2 - CHAMBER;
    }

    /**
     * The frame of a ring whose controller faces {@code facing}: rows run away from the controller, and the origin is
     * the bottom corner of the controller's row.
     */
    public static Frame frame(BlockPos controller, Direction facing, int side) {
        // Rows run away from the controller. The origin is shifted side / 2 columns back and two
        // floors down, so the controller lands at row 0, column mid, level 2; with side 25 that is
        // column 12.
        Direction along = facing.getOpposite();
        Direction across = along.getClockWise();
        return new Frame(controller.relative(across, -(side / 2)).below(CONTROLLER_LAYER),
                along, across, Direction.UP, side, side, HEIGHT);
    }

    /** The core's position in the frame. */
    public static BlockPos core(Frame frame) {
        int mid = (frame.length() - 1) / 2;
        return frame.at(mid, mid, CORE_LAYER);
    }

    /** The magnets of one side, in order around the loop. */
    public static int[][] loop(int side) {
        columns(side);
        return LOOPS[side];
    }

    /**
     * The part at a position of the footprint; positions outside it, or of an invalid side, are free. The controller
     * sits on the middle floor of the first row's centre column, the core at the centre of the chamber.
     */
    public static Part part(int side, int row, int col, int level) {
        int last = side - 1;
        // Bounds and side are checked first, so the column cache below is never indexed out of
        // range.
        if (level < 0 || level >= HEIGHT || row < 0 || col < 0 || row > last || col > last || !isSide(side)) return Part.FREE;
        int mid = last / 2;
        int half = CONTROLLER_LAYER;
        int da = Math.abs(row - mid), dc = Math.abs(col - mid);
        // The chamber: casing on its sides, floor and roof, hollow inside with the core at the centre.
        if (da <= half && dc <= half) {
            // Away from the chamber's rim and its floor and roof this leaves a hollow 3 by 3 by 3
            // inside, with the core at its centre on level 2.
            if (da != half && dc != half && level != 0 && level != HEIGHT - 1)
                return da == 0 && dc == 0 && level == CORE_LAYER ? Part.CORE : Part.HOLLOW;
            return Part.WALL;
        }
        // The ring band covers levels 1 to 3 only.
        if (level < BAND_BOTTOM || level >= BAND_BOTTOM + BAND) return Part.FREE;
        byte column = columns(side)[row][col];
        if (column == COLUMN_FREE) {
            // Beam pipes run along the centre lines on the middle floor, between the chamber and the ring.
            if (level == CORE_LAYER && (da == 0 || dc == 0) && Math.max(da, dc) <= side / 2 - BAND) return Part.PIPE;
            return Part.FREE;
        }
        if (column == COLUMN_MAGNET) {
            if (level == CORE_LAYER) return Part.MAGNET;
            // A window above the magnet, shell below it.
            return level == CORE_LAYER + 1 ? Part.WINDOW : Part.SHELL;
        }
        if (row == 0 && col == mid && level == CORE_LAYER) return Part.CONTROLLER;
        // Outer columns show a window on the middle floor; every other band block is shell.
        return column == COLUMN_OUTER && level == CORE_LAYER ? Part.WINDOW : Part.SHELL;
    }

    /**
     * The ring's column kinds for one side: a midpoint circle of magnets, with the columns next to a magnet marked
     * outer or inner depending on which side of the circle they lie.
     */
    private static byte[][] columns(int side) {
        // Read only under the lock, so each side is built only once and its arrays are seen whole.
        synchronized (COLUMNS) {
            if (COLUMNS[side] != null) return COLUMNS[side];
            int mid = (side - 1) / 2;
            // The circle's radius is one less than mid, so the outer shell at distance mid still
            // fits in row 0. Side 25 gives mid 12 and radius 11.
            int r = mid - 1;
            byte[][] columns = new byte[side][side];
            List<int[]> magnets = new ArrayList<>();
            // Midpoint circle over one octant, with d as the decision value. Each point is
            // mirrored to all eight octants below.
            int x = r, y = 0, d = 1 - r;
            while (y <= x) {
                for (int[] p : new int[][] { { x, y }, { y, x } }) {
                    for (int sa = -1; sa <= 1; sa += 2) {
                        for (int sc = -1; sc <= 1; sc += 2) {
                            int row = mid + sa * p[0], col = mid + sc * p[1];
                            // Mirroring repeats cells where y is 0 or x equals y; the check keeps
                            // each magnet only once in the loop list.
                            if (columns[row][col] != COLUMN_MAGNET) {
                                columns[row][col] = COLUMN_MAGNET;
                                magnets.add(new int[] { row, col });
                            }
                        }
                    }
                }
                y++;
                if (d < 0) {
                    d += 2 * y + 1;
                } else {
                    x--;
                    d += 2 * (y - x) + 1;
                }
            }
            // Free neighbours of a magnet become shell: outer beyond the circle, inner within it.
            for (int[] m : magnets) {
                // Magnets lie at most mid - 1 from the centre, so their neighbours stay inside the
                // footprint.
                for (int row = m[0] - 1; row <= m[0] + 1; row++) {
                    for (int col = m[1] - 1; col <= m[1] + 1; col++) {
                        if (columns[row][col] != COLUMN_FREE) continue;
                        int da = row - mid, dc = col - mid;
                        // Compares squared distances against the radius, diagonal neighbours
                        // included.
                        columns[row][col] = da * da + dc * dc > r * r ? COLUMN_OUTER : COLUMN_INNER;
                    }
                }
            }
            // Order the magnets by angle around the centre, starting from the controller's side.
            magnets.sort(Comparator.comparingDouble(magnet -> {
                // Angle 0 points toward row 0, the controller's row, and grows toward higher
                // columns. It is normalised to [0, 2π), so the magnet at row 1, column mid comes
                // first.
                double angle = Math.atan2(magnet[1] - mid, mid - magnet[0]);
                return angle < 0 ? angle + 2 * Math.PI : angle;
            }));
            // LOOPS is stored before COLUMNS because loop() reads LOOPS only after columns() has
            // returned the cached array.
            LOOPS[side] = magnets.toArray(new int[0][]);
            COLUMNS[side] = columns;
            return columns;
        }
    }

    /**
     * The blocks of a built ring: every part except free space and the controller, with a port in the shell at the
     * far end of the controller's row. Magnet slots are flagged.
     */
    public static BuildPlan plan(BlockPos controller, Direction facing, int side) {
        Frame frame = frame(controller, facing, side);
        int last = side - 1, mid = last / 2;
        BlockState casing = ModBlocks.ANTIMATTER_CASING.get().defaultBlockState();
        BlockState pipeAlong = ModBlocks.ANTIMATTER_BEAM_PIPE.get().defaultBlockState()
                .setValue(AntimatterBeamPipeBlock.AXIS, frame.along().getAxis());
        BlockState pipeAcross = ModBlocks.ANTIMATTER_BEAM_PIPE.get().defaultBlockState()
                .setValue(AntimatterBeamPipeBlock.AXIS, frame.across().getAxis());
        List<BuildPlan.Slot> slots = new ArrayList<>();
        for (int level = 0; level < HEIGHT; level++) {
            for (int row = 0; row <= last; row++) {
                for (int col = 0; col <= last; col++) {
                    Part part = part(side, row, col, level);
                    if (part == Part.FREE || part == Part.CONTROLLER) continue;
                    BlockState ghost = switch (part) {
                        // The one port sits on the middle floor at the far end of the controller's
                        // column, where a window would otherwise be.
                        case SHELL, WINDOW -> row == last && col == mid && level == CORE_LAYER
                                ? ModBlocks.ANTIMATTER_PORT.get().defaultBlockState() : casing;
                        case MAGNET -> ModBlocks.ANTIMATTER_MAGNET.get().defaultBlockState();
                        // Pipes on the centre column run along the frame; those on the centre row
                        // run across.
                        case PIPE -> col == mid ? pipeAlong : pipeAcross;
                        case WALL -> casing;
                        case CORE -> ModBlocks.ANTIMATTER_CORE.get().defaultBlockState();
                        // Hollow cells reach this branch and get no ghost block.
                        default -> null;
                    };
                    slots.add(new BuildPlan.Slot(frame.at(row, col, level), ghost,
                            SHAPE.fits(frame, row, col, level), part == Part.MAGNET));
                }
            }
        }
        return new BuildPlan(frame, slots);
    }

    public static boolean isPart(@Nullable Frame frame, BlockPos pos) {
        if (frame == null) return false;
        int dx = pos.getX() - frame.origin().getX();
        int dy = pos.getY() - frame.origin().getY();
        int dz = pos.getZ() - frame.origin().getZ();
        // Projects the offset onto the frame's row and column directions. Level is the plain
        // height difference, since the frame's up is always UP.
        int row = dx * frame.along().getStepX() + dz * frame.along().getStepZ();
        int col = dx * frame.across().getStepX() + dz * frame.across().getStepZ();
        return part(frame.length(), row, col, dy) != Part.FREE;
    }

    private static LayoutShape.Located locate(LoadedBlocks blocks, BlockPos controller, Direction facing) {
        // A controller facing up or down cannot start a horizontal ring, so no walk is made.
        if (facing.getAxis().isVertical()) return LayoutShape.Located.controller(controller);
        // Walk away from the controller: a magnet, shell or a port, then beam pipes up to the chamber wall.
        // The number of pipes gives the side.
        Direction along = facing.getOpposite();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // With the controller on the outer shell, the walk expects a magnet first, then inner
        // shell or a port, then pipes.
        BlockState state = blocks.get(pos.setWithOffset(controller, along));
        if (state == null) return LayoutShape.Located.unloaded(pos);
        if (!isMagnet(state)) return LayoutShape.Located.missing(pos, AntimatterShape::isMagnet, state);
        state = blocks.get(pos.move(along));
        if (state == null) return LayoutShape.Located.unloaded(pos);
        if (!isShell(state) && !isPort(state)) return LayoutShape.Located.missing(pos,
                candidate -> isShell(candidate) || isPort(candidate), state);
        int pipes = 0;
        for (;;) {
            state = blocks.get(pos.move(along));
            if (state == null) return LayoutShape.Located.unloaded(pos);
            if (isPipe(state)) {
                // One pipe beyond the largest ring's count means no valid side can follow, so
                // shell is required here; this also bounds the walk.
                if (pipes == AntimatterShape.pipes(MAX_SIDE))
                    return LayoutShape.Located.missing(pos, AntimatterShape::isShell, state);
                pipes++;
                continue;
            }
            if (!isShell(state))
                return LayoutShape.Located.missing(pos, AntimatterShape::isPipe, state);
            // The pipe count fixes the side: 7 pipes give (7 + 5) * 2 + 1 = 25. The result is
            // always odd, so only the range check can fail.
            int side = (pipes + CHAMBER) * 2 + 1;
            if (!isSide(side)) return LayoutShape.Located.size(pos, side, MIN_SIDE, MAX_SIDE, true, 1);
            return LayoutShape.Located.at(frame(controller, facing, side));
        }
    }

    private static LayoutShape.Cell cell(Frame frame, int row, int col, int level) {
        int side = frame.length();
        return switch (part(side, row, col, level)) {
            case FREE -> FREE;
            case SHELL, WINDOW -> SHELL;
            case CONTROLLER -> CONTROLLER;
            case MAGNET -> MAGNET;
            // The pipe's required axis follows the frame direction its arm runs in, turned into a
            // world axis.
            case PIPE -> (col == (side - 1) / 2 ? frame.along() : frame.across()).getAxis() == Direction.Axis.X
                    ? PIPE_X : PIPE_Z;
            case WALL -> WALL;
            case CORE -> CORE;
            case HOLLOW -> HOLLOW;
        };
    }
}
