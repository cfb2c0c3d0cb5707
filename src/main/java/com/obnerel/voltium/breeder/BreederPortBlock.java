/*
 * Supplies the breeder's port block. Block behaviour comes from the hall port base, and each
 * placed port gets its own BreederPortBlockEntity.
 */
package com.obnerel.voltium.breeder;

import com.obnerel.voltium.hall.HallPortBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A port block of the breeder.
 */
public class BreederPortBlock extends HallPortBlock {

  public BreederPortBlock(BlockBehaviour.Properties properties) {
    super(properties);
  }

  @Override
  public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
    // The entity, not the block, finds the controller the port serves.
    return new BreederPortBlockEntity(pos, state);
  }

}
