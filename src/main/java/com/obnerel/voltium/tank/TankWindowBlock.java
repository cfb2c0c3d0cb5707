package com.obnerel.voltium.tank;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A glass window of a tank; it lets light through and casts no shade. */
public class TankWindowBlock extends TankBlock {

    public TankWindowBlock(TankTier tier, BlockBehaviour.Properties properties) {
        super(tier, TankPart.WINDOW, properties);
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0F;
    }
}
