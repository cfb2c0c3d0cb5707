/*
 * Block for the coal generator; each placed block gets its own CoalGeneratorBlockEntity, which
 * burns fuel from one slot and pushes the power onward.
 */
package com.obnerel.voltium.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class CoalGeneratorBlock extends MachineBlock {

    public CoalGeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each call builds a new entity; its fuelLeft and fuelTotal stay zero until loadAdditional
        // reads saved values.
        return new CoalGeneratorBlockEntity(pos, state);
    }
}
