/*
 * Block for the geothermal plant controller; besides its constructor it only supplies the block
 * entity, and all multiblock behaviour comes from its parent class.
 */
package com.obnerel.voltium.geo;

import com.obnerel.voltium.multiblock.MultiblockControllerBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The controller block of the geothermal plant. */
public class GeoControllerBlock extends MultiblockControllerBlock {
    public GeoControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed controller gets its own entity, which holds the water tank, the energy
        // buffer and the bore readings.
        return new GeoControllerBlockEntity(pos, state);
    }
}
