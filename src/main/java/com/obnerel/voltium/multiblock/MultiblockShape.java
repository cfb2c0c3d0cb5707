package com.obnerel.voltium.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

/** A structure a controller can form; {@link #reach} must bound every block {@link #begin} looks at. */
public interface MultiblockShape {

    /** How far, in blocks, the shape reaches from its controller horizontally; sets the index margins. */
    int reach();

    /** Starts one scan from {@code controller}, facing {@code facing}. */
    StructureScan begin(ServerLevel level, BlockPos controller, Direction facing);
}
