package com.obnerel.voltium.rotor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The wind nacelle block: it sits on a mast, with its rotor in front of the
 * side it faces.
 */
public class WindNacelleBlock extends RotorBlock {

    public WindNacelleBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each nacelle block gets its own nacelle entity, which surveys the mast and sweep and
        // makes the power.
        return new WindNacelleBlockEntity(pos, state);
    }
}
