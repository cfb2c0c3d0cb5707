/*
 * Registers a machine block whose only own behaviour is to give each placed block a new cryo
 * station entity, which holds the nitrogen and does all the work.
 */
package com.obnerel.voltium.cable;

import com.obnerel.voltium.machine.MachineBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class CryoStationBlock extends MachineBlock {
    public CryoStationBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CryoStationBlockEntity(pos, state);
    }
}
