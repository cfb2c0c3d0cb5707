package com.obnerel.voltium.multiblock;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** A multiblock shape described cell by cell inside a located frame. */
public final class LayoutShape implements MultiblockShape {

    private final int reach;
    private final int minPorts;
    private final Predicate<BlockState> port;
    private final Locator locator;
    private final Layout layout;

    /**
     * Answers where the structure lies, if one is there at all, reading the world
     * through {@link LoadedBlocks}.
     */
    @FunctionalInterface
    public interface Locator {

        /**
         * @param facing the controller's facing
         */
        Located locate(LoadedBlocks blocks, BlockPos controller, Direction facing);
    }

    /** What {@link Locator#locate} found. */
    public record Located(StructureScan.Result result, @Nullable Frame frame, @Nullable Problem problem) {

        public static final Located BROKEN = new Located(StructureScan.Result.BROKEN, null, null);
        public static final Located UNLOADED = new Located(StructureScan.Result.UNLOADED, null, null);

        public static Located at(Frame frame) {
            return new Located(StructureScan.Result.RUNNING, frame, null);
        }

        public static Located unloaded(BlockPos pos) {
            return new Located(StructureScan.Result.UNLOADED, null, Problem.unloaded(pos));
        }

        public static Located missing(BlockPos pos, Predicate<BlockState> expected, @Nullable BlockState found) {
            return new Located(StructureScan.Result.BROKEN, null, Problem.block(pos, expected, found));
        }

        /** A dimension outside the shape's allowed range. */
        public static Located size(BlockPos pos, int value, int min, int max, boolean odd, int measure) {
            return new Located(StructureScan.Result.BROKEN, null, Problem.size(pos, value, min, max, odd, measure));
        }

        /** The structure is larger than the shape allows. */
        public static Located tooLarge(BlockPos pos, int min, int max, boolean odd, int measure) {
            return new Located(StructureScan.Result.BROKEN, null, Problem.tooLarge(pos, min, max, odd, measure));
        }

        public static Located controller(BlockPos pos) {
            return new Located(StructureScan.Result.BROKEN, null, Problem.controller(pos));
        }
    }

    /** Describes the block occupying cell ({@code along}, {@code across}, {@code up}). */
    @FunctionalInterface
    public interface Layout {
        Cell cell(Frame frame, int along, int across, int up);
    }

    /**
     * One cell of the structure.
     *
     * @param block what must stand here, unless {@code port} also accepts it
     * @param port a {@link #port port block} is accepted here as well
     * @param controller the controller may stand here
     * @param interior the cell counts as an interior block
     */
    public record Cell(BiPredicate<BlockState, Frame> block, boolean port, boolean controller, boolean interior) {

        public static Cell of(Predicate<BlockState> block) {
            return new Cell((state, frame) -> block.test(state), false, false, false);
        }

        public static Cell of(BiPredicate<BlockState, Frame> block) {
            return new Cell(block, false, false, false);
        }

        public Cell orPort() {
            return new Cell(block, true, controller, interior);
        }

        public Cell orController() {
            return new Cell(block, port, true, interior);
        }

        public Cell inside() {
            return new Cell(block, port, controller, true);
        }
    }

    /**
     * @param reach how far from the controller the structure may reach
     * @param minPorts ports needed for the structure to form
     * @param port the blocks ports can be
     * @param locator finds where the structure lies
     * @param layout fills the box it found
     */
    public LayoutShape(int reach, int minPorts, Predicate<BlockState> port, Locator locator, Layout layout) {
        this.reach = reach;
        this.minPorts = minPorts;
        this.port = port;
        this.locator = locator;
        this.layout = layout;
    }

    @Override
    public int reach() {
        return reach;
    }

    @Override
    public StructureScan begin(ServerLevel level, BlockPos controller, Direction facing) {
        // The scan keeps this position across ticks and compares it with equals, so a mutable
        // position passed in must not be held.
        return new Scan(new LoadedBlocks(level), controller.immutable(), facing);
    }

    /** Locates the frame once, then checks up to a budget of its blocks per advance. */
    private final class Scan implements StructureScan {

        private final LoadedBlocks blocks;
        private final BlockPos controller;
        private final Direction facing;
        /**
         * Holds immutable copies, since the position walked in advance is one mutable object
         * reused for every cell.
         */
        private final Set<BlockPos> ports = new HashSet<>();

        @Nullable
        private Frame frame;

        /**
         * Linear cell index, kept across advances so each call resumes where the last one stopped.
         */
        private int index;
        private int interiorBlocks;
        private boolean controllerSeen;

        private Formation formation;
        @Nullable
        private Problem problem;

        Scan(LoadedBlocks blocks, BlockPos controller, Direction facing) {
            this.blocks = blocks;
            this.controller = controller;
            this.facing = facing;
        }

        @Override
        public Result advance(int budget) {
            // The cached chunk is dropped on every advance, so a chunk unloaded between ticks is
            // never read through its old reference.
            blocks.forget();

            // The frame is located once per scan; later advances reuse it, and a change of frame
            // shows only in the next scan.
            if (frame == null) {
                var located = locator.locate(blocks, controller, facing);
                if (located.frame() == null) {
                    // The locator's own problem wins; otherwise UNLOADED leaves no problem and
                    // anything else becomes UNKNOWN_SHAPE.
                    problem = located.problem() != null ? located.problem()
                            : located.result() == Result.UNLOADED ? null : Problem.UNKNOWN_SHAPE;

                    // Any result without a frame, even RUNNING or FORMED, ends the scan as BROKEN.
                    return located.result() == Result.UNLOADED ? Result.UNLOADED : Result.BROKEN;
                }
                frame = located.frame();
            }
            Frame box = frame;

            int length = box.length();
            int width = box.width();
            int volume = box.volume();

            var pos = new BlockPos.MutableBlockPos();
            int looked = 0;
            while (looked < budget && index < volume) {
                // Along varies fastest, then across, then up. With length 3 and width 2, index 7
                // gives along 1, across 0, up 1.
                int along = index % length;
                int across = (index / length) % width;
                int up = index / (length * width);
                box.place(pos, along, across, up);

                var cell = layout.cell(box, along, across, up);

                // The controller's own block is never read or tested; the layout only has to allow
                // a controller here.
                if (pos.equals(controller)) {
                    if (!cell.controller()) {
                        problem = Problem.controller(controller);
                        return Result.BROKEN;
                    }
                    controllerSeen = true;

                } else {
                    var state = blocks.get(pos);
                    if (state == null) {
                        problem = Problem.unloaded(pos);
                        // The index is not advanced, so the same cell would be read first by a
                        // later advance.
                        return Result.UNLOADED;
                    }

                    // A port block is accepted before the cell's own rule is tried, and still
                    // counts as interior where the cell is.
                    if (cell.port() && port.test(state)) {
                        ports.add(pos.immutable());

                    } else if (!cell.block().test(state, box)) {
                        problem = Problem.block(pos, expected(cell, box), state);
                        return Result.BROKEN;
                    }

                    if (cell.interior())
                        interiorBlocks++;
                }

                looked++;
                index++;
            }
            // The budget ran out before the last cell; the rest waits for the next advance.
            if (index < volume)
                return Result.RUNNING;

            // The whole frame was walked without meeting the controller's position, so the
            // controller stands outside it.
            if (!controllerSeen) {
                problem = Problem.controller(controller);
                return Result.BROKEN;
            }
            // Ports are a set, so a position is never counted twice towards minPorts.
            if (ports.size() < minPorts) {
                problem = Problem.ports(ports.size(), minPorts, port);
                return Result.BROKEN;
            }

            // Set.copyOf gives an unmodifiable copy, so the formation does not share this scan's
            // set.
            formation = new Formation(box.bounds(), Set.copyOf(ports), interiorBlocks, box);
            return Result.FORMED;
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

    /**
     * What may stand at a cell: its own rule, or a port block where the cell allows one.
     */
    public Predicate<BlockState> fits(Frame frame, int along, int across, int up) {
        return expected(layout.cell(frame, along, across, up), frame);
    }

    private Predicate<BlockState> expected(Cell cell, Frame frame) {
        BiPredicate<BlockState, Frame> block = cell.block();
        Predicate<BlockState> fits = state -> block.test(state, frame);
        // Mirrors the test in advance: a port block passes only where the cell allows a port.
        return cell.port() ? fits.or(port) : fits;
    }
}
