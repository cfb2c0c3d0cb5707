/*
 * Declares the steam turbine block. Beyond what MachineBlock supplies, it only pairs each block
 * with a new SteamTurbineBlockEntity for its position and state.
 */
package com.obnerel.voltium.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class SteamTurbineBlock extends MachineBlock {

    public SteamTurbineBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SteamTurbineBlockEntity(pos, state);
    }
}
