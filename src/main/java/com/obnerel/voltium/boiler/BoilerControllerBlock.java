package com.obnerel.voltium.boiler;

import com.obnerel.voltium.multiblock.MultiblockControllerBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The controller block of the boiler multiblock. See
 * {@link com.obnerel.voltium.multiblock} for how the structure is formed.
 */
public class BoilerControllerBlock extends MultiblockControllerBlock {

    /**
     * The block keeps no state of its own; the tanks, the fuel slot and the burning all live in
     * the block entity made below.
     */
    public BoilerControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Every placed controller gets its own boiler block entity.
     */
    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BoilerControllerBlockEntity(pos, state);
    }
}
