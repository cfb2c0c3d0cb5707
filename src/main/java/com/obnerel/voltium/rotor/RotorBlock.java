/*
 * Adds two hooks to the machine block for rotor machines. On the server the ticker stays the one
 * MachineBlock gives, while on the client a ticker hands each RotorBlockEntity to its static
 * clientTick. On the server, a neighbour update asks the rotor's block entity for a new check
 * through requestCheck, after the machine block's own handling has run.
 */
package com.obnerel.voltium.rotor;

import com.obnerel.voltium.machine.MachineBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** A machine with a rotor: it also turns on the client, and a changed neighbour asks for a new survey. */
public abstract class RotorBlock extends MachineBlock {

    public RotorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The server keeps MachineBlock's ticker unchanged, and only the client gets the lambda
        // below.
        if (!level.isClientSide()) return super.getTicker(level, state, type);
        // The client eases the rendered angle.
        return (world, pos, current, entity) -> {
            // A block entity of any other class at this position gets no client tick.
            if (entity instanceof RotorBlockEntity rotor) RotorBlockEntity.clientTick(world, pos, current, rotor);
        };
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbour, BlockPos neighbourPos, boolean moving) {
        super.neighborChanged(state, level, pos, neighbour, neighbourPos, moving);
        // Only the server asks for a check, and a position that holds no RotorBlockEntity is left
        // alone.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof RotorBlockEntity rotor) rotor.requestCheck();
    }
}
