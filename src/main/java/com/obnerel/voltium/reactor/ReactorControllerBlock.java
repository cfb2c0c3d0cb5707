/*
 * Makes the reactor controller a multiblock controller block whose placed block entity is a
 * ReactorControllerBlockEntity, which runs the fuel, coolant, temperature and core logic.
 */
package com.obnerel.voltium.reactor;

import com.obnerel.voltium.multiblock.MultiblockControllerBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The reactor's controller block.
 */
public class ReactorControllerBlock extends MultiblockControllerBlock {
    public ReactorControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        // Each placement gets a fresh entity carrying this block's position and state.
        return new ReactorControllerBlockEntity(position, state);
    }
}
