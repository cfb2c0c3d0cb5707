/*
 * A transparent structure part that keeps all of the part block's reporting and changes only how
 * light and shading treat it.
 */
package com.obnerel.voltium.hall;

import com.obnerel.voltium.multiblock.MultiblockPartBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Structure glass: a part that lets light through and casts no shade. */
public class HallGlassBlock extends MultiblockPartBlock {

    public HallGlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        // Sky light passes straight down through this block, as it would through air.
        return true;
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        // Full brightness keeps neighbouring faces from being darkened by ambient occlusion
        // against this block.
        return 1.0F;
    }
}
