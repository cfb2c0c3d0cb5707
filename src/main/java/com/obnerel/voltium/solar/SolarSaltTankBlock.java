package com.obnerel.voltium.solar;

import com.obnerel.voltium.multiblock.MultiblockIndex;
import com.obnerel.voltium.multiblock.MultiblockPartBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A salt tank in the solar tower's bottom layers; placing or breaking one has the tower count its tanks again. */
public class SolarSaltTankBlock extends MultiblockPartBlock {

    public SolarSaltTankBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void partChanged(Level level, BlockPos pos) {
        super.partChanged(level, pos);
        MultiblockIndex.columnChanged(level, pos);
    }
}
