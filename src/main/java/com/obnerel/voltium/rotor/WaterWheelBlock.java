/*
 * Supplies the water wheel's block, whose only own behaviour is creating a WaterWheelBlockEntity
 * for the given position and state; surveying the ring and making power happen in that entity.
 */
package com.obnerel.voltium.rotor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The water wheel block; its block entity does the work.
 */
public class WaterWheelBlock extends RotorBlock {

    public WaterWheelBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WaterWheelBlockEntity(pos, state);
    }
}
