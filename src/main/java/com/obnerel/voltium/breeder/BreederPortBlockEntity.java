/*
 * Links a port to the breeder controller. It is sized to the controller's slot count, and hall()
 * narrows the base's controller to the breeder type.
 */
package com.obnerel.voltium.breeder;

import com.obnerel.voltium.hall.HallPortBlockEntity;
import com.obnerel.voltium.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A breeder port; it serves the breeder controller it belongs to.
 */
public class BreederPortBlockEntity extends HallPortBlockEntity {

  public BreederPortBlockEntity(BlockPos pos, BlockState state) {
    super(ModBlockEntities.BREEDER_PORT.get(), pos, state, BreederControllerBlockEntity.SLOTS);
  }

  @Override
  public @Nullable BreederControllerBlockEntity hall() {
    // Any other controller type, or none, yields null, so callers must check before using it.
    return controller() instanceof BreederControllerBlockEntity breeder ? breeder : null;
  }

}
