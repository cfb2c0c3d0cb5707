/*
 * Supplies the block for the orbital array's controller; each placed block gets an
 * OrbitalControllerBlockEntity, which holds the array's state and runs its logic.
 */
package com.obnerel.voltium.orbital;

import com.obnerel.voltium.multiblock.MultiblockControllerBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class OrbitalControllerBlock extends MultiblockControllerBlock {

    public OrbitalControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every position and state gets a fresh controller entity; no null is returned despite the
        // annotation.
        return new OrbitalControllerBlockEntity(pos, state);
    }
}
