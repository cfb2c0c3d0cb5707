/*
 * Puts a fluid handler and an energy handler on a plant wall block, and both forward to the
 * controller found through plant(). Water can only go in, and the controller's handler takes only
 * water and only while the plant is formed. Energy can only come out, and it is drawn from the
 * controller's buffer. With no geothermal controller, every query reports empty, zero or false, so
 * a detached port acts as an inert, empty block.
 */
package com.obnerel.voltium.geo;

import com.obnerel.voltium.multiblock.MultiblockPartBlockEntity;
import com.obnerel.voltium.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

/**
 * A port in the plant wall. The water goes to the controller tank and the energy comes from its buffer.
 */
public class GeoPortBlockEntity extends MultiblockPartBlockEntity {
    /**
     * The tank index is passed straight through; the controller's handler ignores it and reports
     * its single water tank.
     */
    private final IFluidHandler fluids = new IFluidHandler() {
        @Override public int getTanks() { return 1; }
        @Override public FluidStack getFluidInTank(int tank) {
            GeoControllerBlockEntity plant = plant();
            return plant == null ? FluidStack.EMPTY : plant.fluids().getFluidInTank(tank);
        }
        @Override public int getTankCapacity(int tank) {
            GeoControllerBlockEntity plant = plant();
            return plant == null ? 0 : plant.fluids().getTankCapacity(tank);
        }
        @Override public boolean isFluidValid(int tank, FluidStack stack) {
            GeoControllerBlockEntity plant = plant();
            return plant != null && plant.fluids().isFluidValid(tank, stack);
        }
        @Override public int fill(FluidStack resource, FluidAction action) {
            GeoControllerBlockEntity plant = plant();
            return plant == null ? 0 : plant.fluids().fill(resource, action);
        }
        // Both drains refuse, so water pumped in through a port is used up only by the plant
        // itself.
        @Override public FluidStack drain(FluidStack resource, FluidAction action) {
            return FluidStack.EMPTY;
        }
        @Override public FluidStack drain(int maxDrain, FluidAction action) {
            return FluidStack.EMPTY;
        }
    };

    private final IEnergyStorage energy = new IEnergyStorage() {
        @Override public int receiveEnergy(int toReceive, boolean simulate) {
            return 0;
        }
        // The amount taken is capped by the controller's stored energy. A non-simulated call
        // lowers that shared buffer directly, so it competes with the controller's own push to its
        // neighbours.
        @Override public int extractEnergy(int toExtract, boolean simulate) {
            GeoControllerBlockEntity plant = plant();
            return plant == null ? 0 : plant.energy().extractEnergy(toExtract, simulate);
        }
        @Override public int getEnergyStored() {
            GeoControllerBlockEntity plant = plant();
            return plant == null ? 0 : plant.energy().getEnergyStored();
        }
        @Override public int getMaxEnergyStored() {
            GeoControllerBlockEntity plant = plant();
            return plant == null ? 0 : plant.energy().getMaxEnergyStored();
        }
        @Override public boolean canExtract() {
            return true;
        }
        @Override public boolean canReceive() {
            return false;
        }
    };

    public GeoPortBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GEO_PORT.get(), pos, state);
    }

    /**
     * Looked up on every call rather than cached, so the port follows re-forming. Returns null
     * whenever controller() yields anything but a geothermal controller, including null.
     */
    @Nullable
    public GeoControllerBlockEntity plant() {
        return controller() instanceof GeoControllerBlockEntity plant ? plant : null;
    }

    public IFluidHandler fluids() {
        return fluids;
    }

    public IEnergyStorage energy() {
        return energy;
    }
}
