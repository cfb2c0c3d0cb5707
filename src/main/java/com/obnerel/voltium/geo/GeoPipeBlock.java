package com.obnerel.voltium.geo;

import com.obnerel.voltium.multiblock.MultiblockIndex;
import com.obnerel.voltium.multiblock.MultiblockPartBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A pipe of the geothermal borehole; one placed or broken, even below the frame, is noticed at once. */
public class GeoPipeBlock extends MultiblockPartBlock {

    public GeoPipeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void partChanged(Level level, BlockPos pos) {
        super.partChanged(level, pos);
        MultiblockIndex.columnChanged(level, pos);
    }
}
