package com.obnerel.voltium.orbital;

import com.obnerel.voltium.multiblock.BuildPlan;
import com.obnerel.voltium.multiblock.Frame;
import com.obnerel.voltium.multiblock.LayoutShape;
import com.obnerel.voltium.multiblock.LoadedBlocks;
import com.obnerel.voltium.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The orbital field frame.
 *
 * <p>It stands on a square ground plan of odd side between {@link #MIN_SIDE}
 * and {@link #MAX_SIDE}. The surface is a dish of antennas rising toward a rim
 * of frame and port blocks, with the controller in the middle of one rim edge
 * and a port in the middle of the opposite one. Four legs of focus blocks climb
 * from the dish to a 3x3 focus head above its centre.
 */
public final class OrbitalShape {

    /**
     * These bounds give 4 satellites at side 25 and 8 at side 33 (see maxSatellites).
     */
    public static final int MIN_SIDE = 25;
    public static final int MAX_SIDE = 33;
    /** Rings the focus head stands above the rim. */
    public static final int ABOVE_RIM = 3;

    private static final LayoutShape.Cell RIM = LayoutShape.Cell.of(OrbitalShape::isFrame).orPort();
    private static final LayoutShape.Cell CONTROLLER = RIM.orController();
    private static final LayoutShape.Cell ANTENNA = LayoutShape.Cell.of(OrbitalShape::isAntenna).inside();
    private static final LayoutShape.Cell FOCUS = LayoutShape.Cell.of(OrbitalShape::isFocus);
    private static final LayoutShape.Cell FREE = LayoutShape.Cell.of(state -> true);
    /** Leg points per side, computed once. */
    private static final Map<Integer, int[][]> LEGS = new ConcurrentHashMap<>();
    public static final LayoutShape SHAPE = new LayoutShape(32, 1, OrbitalShape::isPort, OrbitalShape::locate,
            OrbitalShape::cell);

    private OrbitalShape() {
    }

    // -- block predicates -----------------------------------------------------

    public static boolean isFrame(BlockState state) {
        return state.is(ModBlocks.ORBITAL_FRAME.get());
    }

    public static boolean isPort(BlockState state) {
        return state.is(ModBlocks.ORBITAL_PORT.get());
    }

    public static boolean isAntenna(BlockState state) {
        return state.is(ModBlocks.ORBITAL_ANTENNA.get());
    }

    public static boolean isFocus(BlockState state) {
        return state.is(ModBlocks.ORBITAL_FOCUS.get());
    }

    private static boolean isRim(BlockState state) {
        return isFrame(state) || isPort(state);
    }

    // -- proportions ----------------------------------------------------------

    /** A usable side: odd and between {@link #MIN_SIDE} and {@link #MAX_SIDE}. */
    public static boolean isSide(int side) {
        return side >= MIN_SIDE && side <= MAX_SIDE && (side & 1) == 1;
    }

    /** Satellites a field of this side can hold; zero for an unusable side. */
    public static int maxSatellites(int side) {
        // (side - 1) / 2 is the half-width: side 25 gives 12 - 8 = 4, side 33 gives 16 - 8 = 8.
        return isSide(side) ? (side - 1) / 2 - 8 : 0;
    }

    /** Height of the rim above the frame's base. */
    public static int rim(int side) {
        // The rim is at 6 for side 25 and 8 for side 33. The head is then at 9 and the top at 10
        // for side 25.
        return (side - 1) / 4;
    }

    /** Height of the focus head. */
    public static int head(int side) {
        return rim(side) + ABOVE_RIM;
    }

    /** Height of the whole frame: one ring above the head. */
    public static int top(int side) {
        return head(side) + 1;
    }

    /** Distance from the centre at which each leg stands on the dish. */
    public static int foot(int side) {
        // Half the half-width, rounded up: side 25 gives 6, side 33 gives 8.
        return ((side - 1) / 2 + 1) / 2;
    }

    /** Height of the dish surface at a column, reaching the rim at the edges. */
    public static int height(int side, int a, int c) {
        int r = (side - 1) / 2;
        int rim = rim(side);
        // r is both the centre index and the half-width, so t is 0 at the centre and 1 at the
        // middle of an edge. It reaches about 1.41 at the corners.
        double t = Math.sqrt((double) (a - r) * (a - r) + (double) (c - r) * (c - r)) / r;
        // The curve gives 0 at t = 0 and exactly rim at t = 1. The min clamps the corners, which
        // would overshoot. Side 25 at t = 0.5: 6 * 1.25 / 4 = 1.875, rounded to 2.
        return Math.min(rim, (int) Math.floor(rim * (3.0 * t * t + t) / 4.0 + 0.5));
    }

    /** Points of one leg as (distance from centre, height) pairs. */
    public static int[][] leg(int side) {
        // The cached array is shared by every caller and must not be modified.
        return LEGS.computeIfAbsent(side, OrbitalShape::line);
    }

    /** Rasterises a leg from its foot on the dish up to just under the head. */
    private static int[][] line(int side) {
        int r = (side - 1) / 2;
        int x = foot(side);
        // The leg starts one block above the dish at its foot, not in the dish. For side 25 that
        // is (6, 3).
        int y = height(side, r + x, r) + 1;
        // The leg ends at distance 2, just outside the 3x3 head, and one block under it.
        // All-octant Bresenham follows, and it may step both x and y in one pass.
        int x1 = 2;
        int y1 = head(side) - 1;
        int dx = Math.abs(x1 - x);
        int dy = -Math.abs(y1 - y);
        int sx = x < x1 ? 1 : -1;
        int sy = y < y1 ? 1 : -1;
        int err = dx + dy;
        List<int[]> points = new ArrayList<>();
        while (true) {
            points.add(new int[]{x, y});
            // The end point is always reached, so the loop ends.
            if (x == x1 && y == y1) {
                return points.toArray(int[][]::new);
            }
            int e2 = 2 * err;
            if (e2 >= dy) {
                err += dy;
                x += sx;
            }
            if (e2 <= dx) {
                err += dx;
                y += sy;
            }
        }
    }

    /** Whether a cell belongs to the focus head or one of its legs. */
    public static boolean isMount(int side, int a, int c, int u) {
        int mid = (side - 1) / 2;
        int da = Math.abs(a - mid);
        int dc = Math.abs(c - mid);
        if (u == head(side)) {
            return da <= 1 && dc <= 1;
        }
        int out;
        // Legs exist only on the two centre lines, which gives four legs. Leg points never reach
        // distance 0, so the centre column below the head is never a mount.
        if (da == 0) {
            out = dc;
        } else {
            if (dc != 0) {
                return false;
            }
            out = da;
        }
        for (int[] block : leg(side)) {
            if (block[0] == out && block[1] == u) {
                return true;
            }
        }
        return false;
    }

    /** Highest structural block in a column: its mount if any, else the dish. */
    public static int columnTop(int side, int a, int c) {
        // The head is checked first because it is the highest mount. If no mount is found, the
        // dish height is used.
        for (int u = head(side); u > 0; u--) {
            if (isMount(side, a, c, u)) {
                return u;
            }
        }
        return height(side, a, c);
    }

    public static Frame frame(BlockPos controller, Direction facing, int side) {
        Direction along = facing.getOpposite();
        Direction across = along.getClockWise();
        // Because side is odd, side / 2 equals the middle index, which shifts the origin to the c
        // = 0 edge. Dropping by rim(side) puts it at u = 0, since the controller sits at rim
        // height on the middle of its edge.
        return new Frame(controller.relative(across, -(side / 2)).below(rim(side)), along, across, Direction.UP, side,
                side, top(side));
    }

    public static BlockPos headCenter(Frame frame) {
        int mid = (frame.length() - 1) / 2;
        return frame.at(mid, mid, head(frame.length()));
    }

    public static BlockPos surface(Frame frame, int a, int c) {
        return frame.at(a, c, height(frame.length(), a, c));
    }

    public static boolean isPart(@Nullable Frame frame, BlockPos pos) {
        if (frame == null) {
            return false;
        }
        int dx = pos.getX() - frame.origin().getX();
        int dy = pos.getY() - frame.origin().getY();
        int dz = pos.getZ() - frame.origin().getZ();
        // Along and across are horizontal, so projecting the offset onto their steps gives the
        // frame's a and c coordinates.
        int a = dx * frame.along().getStepX() + dz * frame.along().getStepZ();
        int c = dx * frame.across().getStepX() + dz * frame.across().getStepZ();
        int last = frame.length() - 1;
        if (dy >= 0 && dy < frame.height() && a >= 0 && c >= 0 && a <= last && c <= last) {
            // Only the dish surface and the mounts count as parts. Free cells above the dish do
            // not.
            return dy == height(frame.length(), a, c) || isMount(frame.length(), a, c, dy);
        }
        return false;
    }

    /** Finds the side by walking from the controller to the opposite rim. */
    private static LayoutShape.Located locate(LoadedBlocks blocks, BlockPos controller, Direction facing) {
        // A vertical facing has no ground edge to walk along, so only the controller is reported.
        if (facing.getAxis().isVertical()) {
            return LayoutShape.Located.controller(controller);
        }
        Direction along = facing.getOpposite();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int step = 1; step < MAX_SIDE; step++) {
            BlockState state = blocks.get(pos.setWithOffset(controller, along.getStepX() * step, 0,
                    along.getStepZ() * step));
            if (state == null) {
                return LayoutShape.Located.unloaded(pos);
            }
            // The first frame or port block met decides the side. The controller is index 0 and
            // this block is index step, so side = step + 1. Focus blocks crossed at rim height are
            // not rim and are passed over.
            if (isRim(state)) {
                int side = step + 1;
                if (!isSide(side)) {
                    return LayoutShape.Located.size(pos, side, MIN_SIDE, MAX_SIDE, true, 1);
                }
                return LayoutShape.Located.at(frame(controller, facing, side));
            }
        }
        // When no rim is found, the missing rim is reported where the largest frame would put it.
        BlockPos far = controller.relative(along, MAX_SIDE - 1);
        BlockState there = blocks.get(far);
        return there == null ? LayoutShape.Located.unloaded(far)
                : LayoutShape.Located.missing(far, OrbitalShape::isRim, there);
    }

    private static LayoutShape.Cell cell(Frame frame, int a, int c, int u) {
        int side = frame.length();
        int last = side - 1;
        int mid = last / 2;
        // Mounts are checked before the dish, so a focus cell takes precedence wherever the two
        // overlap.
        if (isMount(side, a, c, u)) {
            return FOCUS;
        }
        // Anything off the dish surface is unconstrained.
        if (u != height(side, a, c)) {
            return FREE;
        }
        if (a != 0 && c != 0 && a != last && c != last) {
            return ANTENNA;
        }
        return a == 0 && c == mid ? CONTROLLER : RIM;
    }

    public static BuildPlan plan(BlockPos controller, Direction facing, int side) {
        Frame frame = frame(controller, facing, side);
        int last = side - 1;
        int mid = last / 2;
        BlockState rim = ModBlocks.ORBITAL_FRAME.get().defaultBlockState();
        BlockState port = ModBlocks.ORBITAL_PORT.get().defaultBlockState();
        BlockState antenna = ModBlocks.ORBITAL_ANTENNA.get().defaultBlockState();
        BlockState focus = ModBlocks.ORBITAL_FOCUS.get().defaultBlockState();
        // Free cells map to null, so nothing is planned for them.
        return BuildPlan.of(SHAPE, frame, controller, (a, c, u) -> {
            LayoutShape.Cell cell = cell(frame, a, c, u);
            if (cell == FREE) {
                return null;
            }
            if (cell == FOCUS) {
                return BuildPlan.Ghost.key(focus);
            }
            if (cell == ANTENNA) {
                return BuildPlan.Ghost.of(antenna);
            }
            // The port sits opposite the controller.
            return BuildPlan.Ghost.of(a == last && c == mid ? port : rim);
        });
    }
}
