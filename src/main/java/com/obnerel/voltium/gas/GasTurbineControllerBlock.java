/*
 * Adds one thing to the shared multiblock controller block: each placed block gets its own new
 * GasTurbineControllerBlockEntity.
 */
package com.obnerel.voltium.gas;

import com.obnerel.voltium.multiblock.MultiblockControllerBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The gas turbine's controller block.
 */
public class GasTurbineControllerBlock extends MultiblockControllerBlock {

    public GasTurbineControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The signature allows null, but this override never returns it, so every gas turbine
        // controller always carries a block entity for the given position and state.
        return new GasTurbineControllerBlockEntity(pos, state);
    }
}
