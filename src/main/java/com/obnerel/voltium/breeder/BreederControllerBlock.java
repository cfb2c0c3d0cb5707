/*
 * Supplies the breeder's controller block. Block behaviour comes from the multiblock controller
 * base, and each placed block gets a BreederControllerBlockEntity, which runs the pool.
 */
package com.obnerel.voltium.breeder;

import com.obnerel.voltium.multiblock.MultiblockControllerBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The breeder controller block. See {@link BreederShape}.
 */
public class BreederControllerBlock extends MultiblockControllerBlock {

  public BreederControllerBlock(BlockBehaviour.Properties properties) {
    super(properties);
  }

  @Override
  public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
    // A new entity is made for each position. The block itself holds no breeder state.
    return new BreederControllerBlockEntity(pos, state);
  }

}
