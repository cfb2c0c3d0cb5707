/*
 * Makes the solar tower's controller block create a SolarTowerControllerBlockEntity at its
 * position, inheriting all other behaviour from MultiblockControllerBlock.
 */
package com.obnerel.voltium.solar;

import com.obnerel.voltium.multiblock.MultiblockControllerBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The controller block of the solar tower. */
public class SolarTowerControllerBlock extends MultiblockControllerBlock {
    public SolarTowerControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * The parent's contract allows null, but this override always returns a new entity, so every
     * controller block gets one.
     */
    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SolarTowerControllerBlockEntity(pos, state);
    }
}
