/*
 * A block entity for a solar tower hatch that offers an extract-only energy storage backed by the
 * linked tower controller. Each call looks up the controller again through tower(), so the storage
 * follows linking and unlinking without being rebuilt, and it reports zero while no controller is
 * linked.
 */
package com.obnerel.voltium.solar;

import com.obnerel.voltium.multiblock.MultiblockPartBlockEntity;
import com.obnerel.voltium.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * A hatch of the tower. Its energy storage is proxied through to the controller and only allows
 * extraction.
 */
public class SolarTowerPortBlockEntity extends MultiblockPartBlockEntity {

    /**
     * Every request that has a tower is handed to that controller's own storage, so the amounts
     * and the simulate flag are the controller's.
     */
    private final IEnergyStorage energy = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            // Receiving is always refused, matching canReceive() returning false.
            return 0;
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            SolarTowerControllerBlockEntity tower = tower();
            return tower == null ? 0 : tower.energy().extractEnergy(toExtract, simulate);
        }

        @Override
        public int getEnergyStored() {
            SolarTowerControllerBlockEntity tower = tower();
            return tower == null ? 0 : tower.energy().getEnergyStored();
        }

        @Override
        public int getMaxEnergyStored() {
            SolarTowerControllerBlockEntity tower = tower();
            return tower == null ? 0 : tower.energy().getMaxEnergyStored();
        }

        @Override
        public boolean canExtract() {
            return true;
        }

        @Override
        public boolean canReceive() {
            return false;
        }
    };

    public SolarTowerPortBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SOLAR_TOWER_PORT.get(), pos, state);
    }

    /**
     * The instanceof test also yields null when controller() returns null, so callers only need a
     * single null check.
     */
    public @Nullable SolarTowerControllerBlockEntity tower() {
        return controller() instanceof SolarTowerControllerBlockEntity tower ? tower : null;
    }

    /**
     * The same storage instance is returned each time.
     */
    public IEnergyStorage energy() {
        return energy;
    }
}
