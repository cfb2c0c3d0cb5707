package com.obnerel.voltium.multiblock;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The blocks a multiblock needs, laid out on a {@link Frame}: for each spot, what fits there and, where there is one,
 * a block to show as a suggestion.
 */
public record BuildPlan(Frame frame, List<Slot> slots) {

    /** Something that can offer a plan of its structure. */
    public interface Source {

        /** The plan, or null if there is none. */
        @Nullable
        BuildPlan buildPlan();
    }

    /** One spot of the structure. */
    public record Slot(BlockPos pos, @Nullable BlockState ghost, Predicate<BlockState> fits, boolean key) {

        public Slot {
            // Kept immutable, because of() passes one mutable position that it moves for every
            // slot.
            pos = pos.immutable();
        }

        /** A slot that is not a key slot. */
        public Slot(BlockPos pos, @Nullable BlockState ghost, Predicate<BlockState> fits) {
            // A slot made this way is never a key slot.
            this(pos, ghost, fits, false);
        }

        /** The block to show on this spot, or null for none. */
        @Nullable
        public BlockState ghost() {
            return ghost;
        }
    }

    /** What to suggest in one spot of the shape. */
    public record Ghost(@Nullable BlockState state, boolean key, boolean fill) {

        /**
         * Unlike a null from Ghosts.at, EMPTY still yields a slot: nothing is shown there, but the
         * spot is still checked.
         */
        public static final Ghost EMPTY = new Ghost(null, false, false);

        /**
         * A plain suggestion; the spot accepts whatever the shape lets fit there.
         */
        public static Ghost of(BlockState state) {
            return new Ghost(state, false, false);
        }

        /** Like {@link #of}, but marks the slot as a key slot. */
        public static Ghost key(BlockState state) {
            return new Ghost(state, true, false);
        }

        /**
         * A suggestion for a spot that must be filled: air no longer counts as fitting there.
         */
        public static Ghost suggest(BlockState state, boolean key) {
            return new Ghost(state, key, true);
        }

        @Nullable
        public BlockState state() {
            return state;
        }
    }

    /**
     * What to show at each cell of a frame, addressed in frame coordinates.
     */
    @FunctionalInterface
    public interface Ghosts {
        /**
         * The ghost at this cell, or null to leave the cell out of the plan.
         */
        @Nullable
        Ghost at(int along, int across, int up);
    }

    /**
     * A plan with a slot for every cell of the frame that {@code ghosts} gives a ghost for.
     *
     * @param shape      what fits where
     * @param frame      where it stands
     * @param controller where the controller stands, which gets no slot
     * @param ghosts     what to show in each cell
     */
    public static BuildPlan of(LayoutShape shape, Frame frame, BlockPos controller, Ghosts ghosts) {
        List<Slot> slots = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Up is the outer loop and along the inner one, so slots are listed layer by layer from
        // the frame's bottom.
        for (int up = 0; up < frame.height(); up++) {
            for (int across = 0; across < frame.width(); across++) {
                for (int along = 0; along < frame.length(); along++) {
                    // The controller's own cell never gets a slot, and its ghost is never asked
                    // for.
                    if (frame.place(pos, along, across, up).equals(controller)) {
                        continue;
                    }

                    Ghost ghost = ghosts.at(along, across, up);
                    if (ghost == null) {
                        continue;
                    }

                    // The fit test comes from the shape for this cell. A ghost with fill set
                    // narrows it further.
                    Predicate<BlockState> fits = shape.fits(frame, along, across, up);
                    // A ghost that must be filled does not accept air.
                    slots.add(new Slot(pos, ghost.state(), ghost.fill() ? fits.and(s -> !s.isAir()) : fits, ghost.key()));
                }
            }
        }

        return new BuildPlan(frame, slots);
    }

    public int height() {
        return frame.height();
    }

    public BuildPlan {
        // The copy cannot be modified. List.copyOf throws on a null slot.
        slots = List.copyOf(slots);
    }

    /**
     * How many steps the position lies from the frame's origin along the frame's up direction.
     */
    public int layer(BlockPos pos) {
        // The offset from the origin, projected onto the up axis. With up = UP and an origin at y
        // 64, a block at y 67 is layer 3. Positions outside the frame can give values below 0 or
        // at least height.
        BlockPos origin = frame.origin();
        return (pos.getX() - origin.getX()) * frame.up().getStepX()
                + (pos.getY() - origin.getY()) * frame.up().getStepY()
                + (pos.getZ() - origin.getZ()) * frame.up().getStepZ();
    }
}
