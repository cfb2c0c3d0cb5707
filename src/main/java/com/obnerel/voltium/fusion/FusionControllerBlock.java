/*
 * The controller block of the fusion multiblock; everything beyond creating its
 * FusionControllerBlockEntity on placement comes from MultiblockControllerBlock.
 */
package com.obnerel.voltium.fusion;

import com.obnerel.voltium.multiblock.MultiblockControllerBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The controller block of the fusion multiblock; its block entity is a {@link FusionControllerBlockEntity}.
 */
public class FusionControllerBlock extends MultiblockControllerBlock {

    public FusionControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Always returns a new controller entity, despite the nullable signature.
        return new FusionControllerBlockEntity(pos, state);
    }
}
