/*
 * Presents the gas turbine controller's gas tank and energy buffer at a port block, looking the
 * controller up on every call and forwarding to it. Gas can only be filled in and energy only
 * taken out; the opposite operations are refused here whatever the controller would allow. With no
 * gas turbine controller behind the port, the forwarding methods answer with an empty stack, zero
 * or false.
 */
package com.obnerel.voltium.gas;

import com.obnerel.voltium.multiblock.MultiblockPartBlockEntity;
import com.obnerel.voltium.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

/** A gas intake or power output of the turbine. They present the controller's storages. */
public class GasTurbinePortBlockEntity extends MultiblockPartBlockEntity {

    private final IFluidHandler fluids = new IFluidHandler() {
        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(final int tank) {
            final var turbine = turbine();
            return turbine == null ? FluidStack.EMPTY : turbine.fluids().getFluidInTank(tank);
        }

        @Override
        public int getTankCapacity(final int tank) {
            final var turbine = turbine();
            return turbine == null ? 0 : turbine.fluids().getTankCapacity(tank);
        }

        @Override
        public boolean isFluidValid(final int tank, final FluidStack stack) {
            final var turbine = turbine();
            return turbine != null && turbine.fluids().isFluidValid(tank, stack);
        }

        // Filling goes through the controller's gas port, so nothing is accepted while the turbine
        // is unformed, and only fluid that passes the tank's filter gets in.
        @Override
        public int fill(final FluidStack resource, final FluidAction action) {
            final var turbine = turbine();
            return turbine == null ? 0 : turbine.fluids().fill(resource, action);
        }

        // Both drains return empty, so gas that has entered through a port can never be pulled
        // back out of it.
        @Override
        public FluidStack drain(final FluidStack resource, final FluidAction action) {
            return FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(final int maxDrain, final FluidAction action) {
            return FluidStack.EMPTY;
        }
    };

    private final IEnergyStorage energy = new IEnergyStorage() {
        @Override
        public int receiveEnergy(final int toReceive, final boolean simulate) {
            return 0;
        }

        // Extraction draws from the controller's single buffer, so taking energy through any port
        // lowers the same stored amount that the controller pushes to its own neighbours.
        @Override
        public int extractEnergy(final int toExtract, final boolean simulate) {
            final var turbine = turbine();
            return turbine == null ? 0 : turbine.energy().extractEnergy(toExtract, simulate);
        }

        @Override
        public int getEnergyStored() {
            final var turbine = turbine();
            return turbine == null ? 0 : turbine.energy().getEnergyStored();
        }

        @Override
        public int getMaxEnergyStored() {
            final var turbine = turbine();
            return turbine == null ? 0 : turbine.energy().getMaxEnergyStored();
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

    public GasTurbinePortBlockEntity(final BlockPos pos, final BlockState state) {
        super(ModBlockEntities.GAS_TURBINE_PORT.get(), pos, state);
    }

    /**
     * Looked up fresh on every call, so a port that loses its controller, or gets one of another
     * kind, gives null and stops forwarding at once.
     */
    @Nullable
    public GasTurbineControllerBlockEntity turbine() {
        return controller() instanceof GasTurbineControllerBlockEntity turbine ? turbine : null;
    }

    public IFluidHandler fluids() {
        return fluids;
    }

    public IEnergyStorage energy() {
        return energy;
    }
}
