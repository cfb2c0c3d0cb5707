/*
 * Controller block of the singularity cage: it keeps the shared multiblock controller behaviour
 * and only chooses the block entity, creating a SingularityControllerBlockEntity at each
 * controller position.
 */
package com.obnerel.voltium.singularity;

import com.obnerel.voltium.multiblock.MultiblockControllerBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The singularity cage's controller block. */
public class SingularityControllerBlock extends MultiblockControllerBlock {

	public SingularityControllerBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new SingularityControllerBlockEntity(pos, state);
	}
}
