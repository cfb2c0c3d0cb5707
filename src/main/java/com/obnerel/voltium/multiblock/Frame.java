package com.obnerel.voltium.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * A box of cells laid along three world directions from an origin corner.
 *
 * <p>Cells are addressed as {@code (along, across, up)}: length runs along {@code along}, width along {@code across},
 * and height along {@code up}. The frame maps those coordinates to world positions.</p>
 *
 * @param origin one corner of the frame, cell {@code (0, 0, 0)}
 * @param along  the world direction of increasing length
 * @param across the world direction of increasing width
 * @param up     the world direction of increasing height
 */
public record Frame(BlockPos origin, Direction along, Direction across, Direction up, int length, int width, int height) {

    public Frame {
        // If two directions share an axis, different cells would map to the same spot.
        if (along.getAxis() == across.getAxis() || along.getAxis() == up.getAxis() || across.getAxis() == up.getAxis()) {
            throw new IllegalArgumentException("directions " + along + ", " + across + ", " + up);
        }
        // Every size is at least 1, so the far corner in bounds() is a real cell.
        if (length < 1 || width < 1 || height < 1) {
            throw new IllegalArgumentException("size " + length + " x " + width + " x " + height);
        }

        // Kept immutable, so a mutable origin changed later does not move the frame.
        origin = origin.immutable();
    }

    public int volume() {
        return length * width * height;
    }

    /** One cell of the frame. */
    public BlockPos at(int along, int across, int up) {
        // Returns a new immutable position each call.
        return place(new BlockPos.MutableBlockPos(), along, across, up).immutable();
    }

    /** Like {@link #at}, but fills {@code pos} instead of allocating a new position. */
    public BlockPos.MutableBlockPos place(BlockPos.MutableBlockPos pos, int along, int across, int up) {
        // With origin (0, 64, 0), along EAST, across SOUTH and up UP, cell (2, 1, 3) is (2, 67,
        // 1).
        return pos.set(
                origin.getX() + this.along.getStepX() * along + this.across.getStepX() * across + this.up.getStepX() * up,
                origin.getY() + this.along.getStepY() * along + this.across.getStepY() * across + this.up.getStepY() * up,
                origin.getZ() + this.along.getStepZ() * along + this.across.getStepZ() * across + this.up.getStepZ() * up);
    }

    /** The box the frame fills. */
    public BoundingBox bounds() {
        // The far corner is cell (length-1, width-1, height-1). fromCorners orders the corners, so
        // frames that run toward negative coordinates work too.
        return BoundingBox.fromCorners(origin, at(length - 1, width - 1, height - 1));
    }
}
