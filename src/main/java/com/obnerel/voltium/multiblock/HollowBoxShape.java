package com.obnerel.voltium.multiblock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jetbrains.annotations.Nullable;

/**
 * A hollow box: walls of shell or port blocks around an interior.
 *
 * <p>The controller sits in a wall and faces away from the box. The scan starts at the block behind the controller and
 * measures how far the interior runs in each direction to find the walls, then checks every block of the box.</p>
 */
public final class HollowBoxShape implements MultiblockShape {

    private final int minEdge;
    private final int maxEdge;
    private final boolean cubic;
    private final boolean centred;

    private final Predicate<BlockState> shell;
    private final Predicate<BlockState> port;
    private final Predicate<BlockState> interior;

    /**
     * @param minEdge  the least any edge may be, at least 3
     * @param maxEdge  the most any edge may be
     * @param cubic    whether every edge must be equal
     * @param centred  whether the controller must sit at the centre of its wall
     * @param shell    what the walls may be, other than a port
     * @param port     what a port is
     * @param interior what the inside may be
     */
    public HollowBoxShape(
            int minEdge,
            int maxEdge,
            boolean cubic,
            boolean centred,
            Predicate<BlockState> shell,
            Predicate<BlockState> port,
            Predicate<BlockState> interior) {
        if (minEdge < 3 || maxEdge < minEdge) {
            // Anything smaller than 3 has no interior.
            throw new IllegalArgumentException("edges " + minEdge + ".." + maxEdge);
        }

        this.minEdge = minEdge;
        this.maxEdge = maxEdge;
        this.cubic = cubic;
        this.centred = centred;
        this.shell = shell;
        this.port = port;
        this.interior = interior;
    }

    /**
     * A plan for a cube of side {@code edge} behind the controller, centred on it. Walls show {@code wallGhost}, one spot
     * in the centre of the far wall shows {@code portGhost}, and interior spots show nothing.
     */
    public BuildPlan plan(BlockPos controller, Direction facing, int edge, BlockState wallGhost, BlockState portGhost) {
        Direction inward = facing.getOpposite();
        Direction side = inward.getClockWise();
        // For an odd edge the controller is the centre of the near wall: edge 5 gives half 2,
        // placing it at across 2, up 2. For an even edge it sits one off centre.
        int half = edge / 2;
        int last = edge - 1;

        // Along 0 is the controller's wall, and along runs away from the controller's face into
        // the box.
        Frame frame = new Frame(controller.relative(side, -half).below(half), inward, side, Direction.UP, edge, edge, edge);
        // Any wall spot accepts either a shell block or a port.
        Predicate<BlockState> wallLike = shell.or(port);

        List<BuildPlan.Slot> slots = new ArrayList<>();
        for (int up = 0; up < edge; up++) {
            for (int across = 0; across < edge; across++) {
                for (int along = 0; along < edge; along++) {
                    BlockPos at = frame.at(along, across, up);
                    if (at.equals(controller)) {
                        continue;
                    }

                    boolean outer = along == 0 || along == last
                            || across == 0 || across == last
                            || up == 0 || up == last;
                    if (outer) {
                        // The port ghost goes only at the centre of the far wall; every other
                        // outer spot shows the wall ghost.
                        slots.add(new BuildPlan.Slot(at, along == last && across == half && up == half ? portGhost : wallGhost, wallLike));
                    } else {
                        slots.add(new BuildPlan.Slot(at, null, interior));
                    }
                }
            }
        }

        return new BuildPlan(frame, slots);
    }

    @Override
    public int reach() {
        return maxEdge;
    }

    @Override
    public StructureScan begin(ServerLevel level, BlockPos controller, Direction facing) {
        // The controller is copied as immutable because the scan keeps it across calls.
        return new Scan(new LoadedBlocks(level), controller.immutable(), facing);
    }

    private final class Scan implements StructureScan {

        /** A run that reached an unloaded block. */
        private static final int UNKNOWN = -1;

        private final LoadedBlocks blocks;
        private final BlockPos controller;
        private final Direction facing;

        private final Set<BlockPos> ports = new HashSet<>();
        private BoundingBox bounds;
        private int index;
        private int interiorBlocks;
        private Formation formation;
        @Nullable
        private Problem problem;

        Scan(LoadedBlocks blocks, BlockPos controller, Direction facing) {
            this.blocks = blocks;
            this.controller = controller;
            this.facing = facing;
        }

        @Override
        public Result advance(int max) {
            blocks.forget();

            // First find the bounds of the box.
            if (bounds == null) {
                // Bounds are set only when locating succeeds. On any other result they stay null,
                // and the next call locates again.
                Result probe = locate();
                if (probe != Result.RUNNING) {
                    return probe;
                }
            }

            // Then check up to max blocks of the box per call, carrying on from where the last call stopped.
            int wx = bounds.getXSpan();
            int wy = bounds.getYSpan();
            int wz = bounds.getZSpan();
            int cells = wx * wy * wz;
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            int examined = 0;

            // index is kept between calls, so blocks already checked are not read again. max
            // limits reads per call.
            while (examined < max && index < cells) {
                // x varies fastest, then z, then y.
                int x = bounds.minX() + index % wx;
                // With wx 5 and wz 4, index 23 gives x offset 3, z offset 0 (23 / 5 = 4, 4 % 4 =
                // 0), and y offset 1 (23 / 20).
                int z = bounds.minZ() + index / wx % wz;
                int y = bounds.minY() + index / (wx * wz);
                pos.set(x, y, z);

                // The controller itself is part of the wall but is not checked.
                boolean outside = x == bounds.minX() || x == bounds.maxX()
                        || y == bounds.minY() || y == bounds.maxY()
                        || z == bounds.minZ() || z == bounds.maxZ();
                // Skipping the controller still counts toward max, so each call's work stays
                // bounded.
                if (outside && pos.equals(controller)) {
                    index++;
                    examined++;
                    continue;
                }

                BlockState state = blocks.get(pos);
                // index is not advanced, so a later call retries this same block.
                if (state == null) {
                    problem = Problem.unloaded(pos);
                    return Result.UNLOADED;
                }

                if (outside) {
                    // The port test comes first, so a block that passes both tests is recorded as
                    // a port.
                    if (port.test(state)) {
                        ports.add(pos.immutable());
                    } else if (!shell.test(state)) {
                        problem = Problem.block(pos, shell.or(port), state);
                        return Result.BROKEN;
                    }
                } else if (!interior.test(state)) {
                    problem = Problem.block(pos, interior, state);
                    return Result.BROKEN;
                } else {
                    interiorBlocks++;
                }

                index++;
                examined++;
            }

            if (index < cells) {
                return Result.RUNNING;
            }

            // The ports are copied into an immutable set for the formation.
            formation = new Formation(bounds, Set.copyOf(ports), interiorBlocks);
            return Result.FORMED;
        }

        private Result locate() {
            Direction inward = facing.getOpposite();
            // The block behind the controller must itself be interior; every run is measured from
            // it.
            BlockPos first = controller.relative(inward);

            BlockState floor = blocks.get(first);
            if (floor == null) {
                problem = Problem.unloaded(first);
                return Result.UNLOADED;
            }
            if (!interior.test(floor)) {
                problem = Problem.block(first, interior, floor);
                return Result.BROKEN;
            }

            Direction left = facing.getClockWise();

            // How far the interior runs each way before it meets a wall.
            int deep = run(first, inward);
            int toLeft = run(first, left);
            int toRight = run(first, left.getOpposite());
            int up = run(first, Direction.UP);
            int down = run(first, Direction.DOWN);
            if (deep == UNKNOWN || toLeft == UNKNOWN || toRight == UNKNOWN || up == UNKNOWN || down == UNKNOWN) {
                problem = Problem.unloaded(first);
                return Result.UNLOADED;
            }

            // A depth of deep means a box of deep + 3. A run that hit its cap found no wall, so
            // the report points where the far wall of a maxEdge box would be.
            if (deep > maxEdge - 3) {
                return wallMissing(first.relative(inward, maxEdge - 2));
            }
            if (centred) {
                // Each half of the interior may be at most half the largest interior.
                int limit = (maxEdge - 3) / 2;
                for (int probe = 0; probe < 2; probe++) {
                    int measured = probe == 0 ? toLeft : toRight;
                    Direction direction = probe == 0 ? left : left.getOpposite();
                    if (measured > limit) {
                        return wallMissing(first.relative(direction, limit + 1));
                    }
                }
                for (int probe = 0; probe < 2; probe++) {
                    int measured = probe == 0 ? up : down;
                    Direction direction = probe == 0 ? Direction.UP : Direction.DOWN;
                    if (measured > limit) {
                        return wallMissing(first.relative(direction, limit + 1));
                    }
                }
            } else {
                // toLeft + toRight + 1 interior blocks plus two walls must not exceed maxEdge.
                if (toLeft + toRight > maxEdge - 3) {
                    problem = Problem.tooLarge(first, minEdge, maxEdge, false, Problem.LENGTH);
                    return Result.BROKEN;
                }
                if (up + down > maxEdge - 3) {
                    problem = Problem.tooLarge(first, minEdge, maxEdge, false, Problem.HEIGHT);
                    return Result.BROKEN;
                }
            }

            // before is the far end of the interior. top and bottom are opposite interior corners,
            // one at the far left top and one at the near right bottom.
            BlockPos before = first.relative(inward, deep);
            BlockPos leftCorner = before.relative(left, toLeft);
            BlockPos rightCorner = first.relative(left, -toRight);
            BlockPos top = leftCorner.above(up);
            BlockPos bottom = rightCorner.below(down);

            if (centred) {
                // A centred controller needs the interior to reach equally far on both sides.
                if (toLeft != toRight) {
                    problem = Problem.controller(controller);
                    return Result.BROKEN;
                }
                if (up != down) {
                    problem = Problem.controller(controller);
                    return Result.BROKEN;
                }
            }

            // Growing the interior by one on every side adds the walls.
            BoundingBox found = BoundingBox.fromCorners(top, bottom).inflatedBy(1);
            int wx = found.getXSpan();
            int wy = found.getYSpan();
            int wz = found.getZSpan();
            int smallest = Math.min(wx, Math.min(wy, wz));
            int largest = Math.max(wx, Math.max(wy, wz));
            // The smallest edge is checked against minEdge and the largest against maxEdge. A
            // cubic box must also have all three spans equal.
            if (smallest < minEdge || largest > maxEdge || (cubic && (wx != wy || wy != wz))) {
                // The reported edge is the one out of range; a cubic mismatch within range reports
                // the largest.
                int edge = smallest < minEdge ? smallest : largest;
                problem = Problem.size(first, edge, minEdge, maxEdge, false, edge == wy ? Problem.HEIGHT : Problem.LENGTH);
                return Result.BROKEN;
            }

            bounds = found;
            return Result.RUNNING;
        }

        /** Reports the block standing where a wall should be. */
        private Result wallMissing(BlockPos at) {
            // The block found where a wall was expected is reported against the wall test.
            problem = Problem.block(at, shell.or(port), blocks.get(at));
            return Result.BROKEN;
        }

        /** How many interior blocks follow {@code first} in a direction, or {@link #UNKNOWN} if an unloaded block is reached. */
        private int run(BlockPos first, Direction direction) {
            BlockPos.MutableBlockPos pos = first.mutable();
            int length = 0;
            // A run of maxEdge - 2 already means no wall within the largest allowed box, so
            // reading stops there.
            while (length < maxEdge - 2) {
                // The position moves before it is read, so first itself is never counted.
                BlockState state = blocks.get(pos.move(direction));
                if (state == null) {
                    return UNKNOWN;
                }
                if (!interior.test(state)) {
                    return length;
                }
                length++;
            }
            return length;
        }

        @Override
        public Formation formation() {
            return formation;
        }

        @Override
        @Nullable
        public Problem problem() {
            return problem;
        }
    }
}
