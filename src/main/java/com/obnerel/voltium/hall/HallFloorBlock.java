package com.obnerel.voltium.hall;

import com.obnerel.voltium.multiblock.MultiblockIndex;
import com.obnerel.voltium.multiblock.MultiblockPartBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A block of a hall's floor; placing or breaking one has the controller read its core again. */
public class HallFloorBlock extends MultiblockPartBlock {

    public HallFloorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void partChanged(Level level, BlockPos pos) {
        super.partChanged(level, pos);
        MultiblockIndex.columnChanged(level, pos);
    }
}
