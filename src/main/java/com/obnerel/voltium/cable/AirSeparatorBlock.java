/*
 * Connects the air separator block to its machine logic: it passes its properties to MachineBlock
 * unchanged and, whenever the game asks for a block entity at a position, returns a fresh
 * AirSeparatorBlockEntity for it.
 */
package com.obnerel.voltium.cable;

import com.obnerel.voltium.machine.MachineBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The block of {@link AirSeparatorBlockEntity}. */
public class AirSeparatorBlock extends MachineBlock {
    public AirSeparatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AirSeparatorBlockEntity(pos, state);
    }
}
