/*
 * Exposes a fluid handler and an energy storage that forward every call to the antimatter
 * controller the port is joined to. Each call looks the controller up again through ring() instead
 * of keeping a reference, so joining or leaving a ring takes effect on the next call. With no
 * antimatter controller, amounts read as zero or empty, validity and capability checks answer
 * false, and fill, receive and extract move nothing.
 */
package com.obnerel.voltium.antimatter;

import com.obnerel.voltium.multiblock.MultiblockPartBlockEntity;
import com.obnerel.voltium.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

/**
 * A port holds nothing on its own: its {@link #fluids} and {@link #energy} forward to the ring's controller, and
 * report empty while the port belongs to no ring.
 */
public class AntimatterPortBlockEntity extends MultiblockPartBlockEntity {

    /** The ring's tank, fill-only through the port: draining always returns nothing. */
    private final IFluidHandler fluids = new IFluidHandler() {
        // One tank is reported even with no ring, so callers see tank 0 with zero capacity rather
        // than no tanks.
        @Override public int getTanks() { return 1; }

        @Override
        public FluidStack getFluidInTank(int tank) {
            AntimatterControllerBlockEntity ring = ring();
            // The tank index goes to the controller's handler unchanged.
            return ring == null ? FluidStack.EMPTY : ring.fluids().getFluidInTank(tank);
        }

        @Override
        public int getTankCapacity(int tank) {
            AntimatterControllerBlockEntity ring = ring();
            return ring == null ? 0 : ring.fluids().getTankCapacity(tank);
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            AntimatterControllerBlockEntity ring = ring();
            return ring != null && ring.fluids().isFluidValid(tank, stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            AntimatterControllerBlockEntity ring = ring();
            // The fill action is passed on, so simulated fills are answered by the controller's
            // own tank.
            return ring == null ? 0 : ring.fluids().fill(resource, action);
        }

        @Override public FluidStack drain(FluidStack resource, FluidAction action) { return FluidStack.EMPTY; }
        @Override public FluidStack drain(int maxDrain, FluidAction action) { return FluidStack.EMPTY; }
    };

    /** The ring's energy storage, passed through as is. */
    private final IEnergyStorage energy = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            AntimatterControllerBlockEntity ring = ring();
            // Amount and simulate flag pass through as given; the result is whatever the
            // controller's storage accepted.
            return ring == null ? 0 : ring.energy().receiveEnergy(toReceive, simulate);
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            AntimatterControllerBlockEntity ring = ring();
            // Unlike the tank, extraction is not blocked here: whether energy can leave through
            // the port depends only on the controller's storage.
            return ring == null ? 0 : ring.energy().extractEnergy(toExtract, simulate);
        }

        @Override public int getEnergyStored() {
            AntimatterControllerBlockEntity ring = ring();
            return ring == null ? 0 : ring.energy().getEnergyStored();
        }

        @Override public int getMaxEnergyStored() {
            AntimatterControllerBlockEntity ring = ring();
            return ring == null ? 0 : ring.energy().getMaxEnergyStored();
        }

        @Override public boolean canExtract() {
            AntimatterControllerBlockEntity ring = ring();
            // False with no ring, so neighbours see a port they cannot pull from.
            return ring != null && ring.energy().canExtract();
        }

        @Override public boolean canReceive() {
            AntimatterControllerBlockEntity ring = ring();
            return ring != null && ring.energy().canReceive();
        }
    };

    public AntimatterPortBlockEntity(BlockPos pos, BlockState state) {
        // The block entity type is read from its registry holder each time a port is constructed.
        super(ModBlockEntities.ANTIMATTER_PORT.get(), pos, state);
    }

    @Nullable
    public AntimatterControllerBlockEntity ring() {
        // Null covers both a port with no controller and one whose controller is some other kind,
        // since instanceof is false on null.
        return controller() instanceof AntimatterControllerBlockEntity ring ? ring : null;
    }

    /**
     * Returns the same forwarding handler on every call, so a caller may keep it across ring
     * changes.
     */
    public IFluidHandler fluids() { return fluids; }

    public IEnergyStorage energy() { return energy; }
}
