package com.obnerel.voltium.multiblock;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jetbrains.annotations.Nullable;

/**
 * A formed structure: its bounds, the ports found in it, and how many interior blocks it has.
 *
 * @param ports          the positions of the ports
 * @param interiorBlocks the number of interior blocks counted by the scan
 */
public record Formation(BoundingBox bounds, Set<BlockPos> ports, int interiorBlocks, @Nullable Frame frame) {

    /** A formation without a frame. */
    public Formation(BoundingBox bounds, Set<BlockPos> ports, int interiorBlocks) {
        // Leaves frame() null.
        this(bounds, ports, interiorBlocks, null);
    }

    public boolean contains(BlockPos pos) {
        // Bounds are inclusive, so wall blocks count as inside.
        return bounds.isInside(pos);
    }

    /**
     * The frame the structure was found on, or null if the scan did not use one.
     */
    @Nullable
    public Frame frame() {
        return frame;
    }
}
