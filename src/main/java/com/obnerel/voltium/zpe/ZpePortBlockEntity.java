/*
 * Gives a multiblock port block entity an energy storage that forwards every call to its tower's
 * controller. The tower is looked up again on each call through tower(), so the port follows the
 * structure as it forms and breaks. When there is no tower, it reports zero stored, zero capacity
 * and zero transfer.
 */
package com.obnerel.voltium.zpe;

import com.obnerel.voltium.multiblock.MultiblockPartBlockEntity;
import com.obnerel.voltium.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

public class ZpePortBlockEntity extends MultiblockPartBlockEntity {

  // Forwards all energy access to the tower's controller, or acts empty when unformed.
  private final IEnergyStorage energy = new IEnergyStorage() {
    @Override
    public int receiveEnergy(int toReceive, boolean simulate) {
      ZpeControllerBlockEntity tower = tower();
      // With no tower, nothing is accepted, so a pushing neighbour sees a transfer of 0 rather
      // than an error.
      return tower == null ? 0 : tower.energy().receiveEnergy(toReceive, simulate);
    }

    @Override
    public int extractEnergy(int toExtract, boolean simulate) {
      ZpeControllerBlockEntity tower = tower();
      return tower == null ? 0 : tower.energy().extractEnergy(toExtract, simulate);
    }

    @Override
    public int getEnergyStored() {
      ZpeControllerBlockEntity tower = tower();
      return tower == null ? 0 : tower.energy().getEnergyStored();
    }

    @Override
    public int getMaxEnergyStored() {
      ZpeControllerBlockEntity tower = tower();
      return tower == null ? 0 : tower.energy().getMaxEnergyStored();
    }

    @Override
    public boolean canExtract() {
      ZpeControllerBlockEntity tower = tower();
      // With no tower, the port reports that energy can neither be extracted nor received.
      return tower != null && tower.energy().canExtract();
    }

    @Override
    public boolean canReceive() {
      ZpeControllerBlockEntity tower = tower();
      return tower != null && tower.energy().canReceive();
    }
  };

  public ZpePortBlockEntity(BlockPos pos, BlockState state) {
    super(ModBlockEntities.ZPE_PORT.get(), pos, state);
  }

  public @Nullable ZpeControllerBlockEntity tower() {
    // Returns null both when there is no controller and when the controller is of another type.
    return controller() instanceof ZpeControllerBlockEntity tower ? tower : null;
  }

  public IEnergyStorage energy() {
    // The same forwarding instance is returned each time, so a caller may keep it while the tower
    // forms and breaks.
    return energy;
  }
}
