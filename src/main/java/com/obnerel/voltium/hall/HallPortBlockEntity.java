/*
 * Base block entity for a hall's shell ports, exposing a fluid handler, an energy storage and an
 * item handler. Most of their calls look up the controller through hall() each time and forward to
 * the controller's own fluids(), energy() or rodPort(). The port itself stores only the slot count
 * given by the subclass. While hall() returns null, queries report empty or zero. The port never
 * takes in energy or lets fluid out, with or without a controller.
 */
package com.obnerel.voltium.hall;

import com.obnerel.voltium.multiblock.MultiblockPartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * A port on a hall's shell, forwarding fluid, energy and rod access to its controller.
 *
 * <p>The controller holds the tank, the buffer and the rods; the port keeps only how many slots it shows the
 * outside. Without a controller the port serves nothing.
 */
public abstract class HallPortBlockEntity extends MultiblockPartBlockEntity {
    /**
     * Slot count reported by the item handler, fixed at construction. It is reported even while no
     * controller is found, in which case every slot reads as empty with a limit of 0.
     */
    private final int slots;

    /**
     * Each fluid call resolves the controller afresh, so the port follows a controller that
     * appears or goes away without being told. Fill therefore obeys the controller's rule of
     * filling only while formed.
     */
    private final IFluidHandler fluids = new IFluidHandler() {
        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            HallControllerBlockEntity hall = hall();
            return hall == null ? FluidStack.EMPTY : hall.fluids().getFluidInTank(tank);
        }

        @Override
        public int getTankCapacity(int tank) {
            HallControllerBlockEntity hall = hall();
            return hall == null ? 0 : hall.fluids().getTankCapacity(tank);
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            HallControllerBlockEntity hall = hall();
            return hall != null && hall.fluids().isFluidValid(tank, stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            HallControllerBlockEntity hall = hall();
            return hall == null ? 0 : hall.fluids().fill(resource, action);
        }

        // Draining is refused here directly, without asking the controller.
        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            return FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return FluidStack.EMPTY;
        }
    };

    /**
     * Energy only leaves through the port: receiveEnergy returns 0 and canReceive is false.
     * Extraction and the stored and capacity figures come from the controller's buffer, or are 0
     * with no controller.
     */
    private final IEnergyStorage energy = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            return 0;
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            HallControllerBlockEntity hall = hall();
            return hall == null ? 0 : hall.energy().extractEnergy(toExtract, simulate);
        }

        @Override
        public int getEnergyStored() {
            HallControllerBlockEntity hall = hall();
            return hall == null ? 0 : hall.energy().getEnergyStored();
        }

        @Override
        public int getMaxEnergyStored() {
            HallControllerBlockEntity hall = hall();
            return hall == null ? 0 : hall.energy().getMaxEnergyStored();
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

    private final IItemHandler rods = new IItemHandler() {
        @Override
        public int getSlots() {
            return slots;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            HallControllerBlockEntity hall = hall();
            return hall == null ? ItemStack.EMPTY : hall.rodPort().getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            HallControllerBlockEntity hall = hall();
            // With no controller the whole stack comes back unchanged, which tells the caller
            // nothing was inserted.
            return hall == null ? stack : hall.rodPort().insertItem(slot, stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            HallControllerBlockEntity hall = hall();
            return hall == null ? ItemStack.EMPTY : hall.rodPort().extractItem(slot, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            HallControllerBlockEntity hall = hall();
            return hall == null ? 0 : hall.rodPort().getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            HallControllerBlockEntity hall = hall();
            return hall != null && hall.rodPort().isItemValid(slot, stack);
        }
    };

    protected HallPortBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int slots) {
        super(type, pos, state);
        this.slots = slots;
    }

    /**
     * Subclasses find their own controller. A null result makes every handler above fall back to
     * empty, zero or refusal.
     */
    @Nullable
    public abstract HallControllerBlockEntity hall();

    public IFluidHandler fluids() {
        return fluids;
    }

    public IEnergyStorage energy() {
        return energy;
    }

    public IItemHandler rods() {
        return rods;
    }
}
