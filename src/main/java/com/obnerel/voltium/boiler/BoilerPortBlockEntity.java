/*
 * Forwards fluid and item access from a port in the boiler's shell to its boiler controller,
 * looking the controller up again through boiler() on every call. The fluid side mirrors the
 * controller's two-tank handler, so its rules (water in, steam out, nothing while unformed) apply
 * here unchanged. The item side reaches the fuel slot through the controller's item handler but
 * never gives items back out. Without a boiler controller, every call reports empty, zero capacity
 * or refusal.
 */
package com.obnerel.voltium.boiler;

import com.obnerel.voltium.multiblock.MultiblockPartBlockEntity;
import com.obnerel.voltium.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * A port in the boiler's shell. Its fluid side passes through to the
 * controller's two tanks - water in, steam out - and its item side is the
 * fuel slot, which only takes fuel in.
 */
public class BoilerPortBlockEntity extends MultiblockPartBlockEntity {

    public BoilerPortBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BOILER_PORT.get(), pos, state);
    }

    /**
     * Null when the port has no controller or its controller isn't a boiler.
     */
    @Nullable
    public BoilerControllerBlockEntity boiler() {
        return controller() instanceof BoilerControllerBlockEntity be ? be : null;
    }

    public IFluidHandler fluids() {
        return fluids;
    }

    public IItemHandler items() {
        return items;
    }

    /**
     * Reports two tanks like the controller's handler; with no boiler, both read empty with no
     * capacity, and nothing fills or drains.
     */
    private final IFluidHandler fluids = new IFluidHandler() {
        @Override
        public int getTanks() {
            return 2;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            BoilerControllerBlockEntity boiler = boiler();
            return boiler == null ? FluidStack.EMPTY : boiler.fluids().getFluidInTank(tank);
        }

        @Override
        public int getTankCapacity(int tank) {
            BoilerControllerBlockEntity boiler = boiler();
            return boiler == null ? 0 : boiler.fluids().getTankCapacity(tank);
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            BoilerControllerBlockEntity boiler = boiler();
            return boiler != null && boiler.fluids().isFluidValid(tank, stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            BoilerControllerBlockEntity boiler = boiler();
            return boiler == null ? 0 : boiler.fluids().fill(resource, action);
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            BoilerControllerBlockEntity boiler = boiler();
            return boiler == null ? FluidStack.EMPTY : boiler.fluids().drain(resource, action);
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            BoilerControllerBlockEntity boiler = boiler();
            return boiler == null ? FluidStack.EMPTY : boiler.fluids().drain(maxDrain, action);
        }
    };

    /**
     * One slot, the fuel slot. Insertions follow the controller's item handler, and with no boiler
     * insertItem hands back the whole stack, meaning nothing went in.
     */
    private final IItemHandler items = new IItemHandler() {
        @Override
        public int getSlots() {
            return 1;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            BoilerControllerBlockEntity boiler = boiler();
            return boiler == null ? ItemStack.EMPTY : boiler.itemPort().getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            BoilerControllerBlockEntity boiler = boiler();
            return boiler == null ? stack : boiler.itemPort().insertItem(slot, stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Fuel can only go in.
            return ItemStack.EMPTY;
        }

        // A limit of 0 with no boiler, and otherwise whatever the controller's slot allows.
        @Override
        public int getSlotLimit(int slot) {
            BoilerControllerBlockEntity boiler = boiler();
            return boiler == null ? 0 : boiler.itemPort().getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            BoilerControllerBlockEntity boiler = boiler();
            return boiler != null && boiler.itemPort().isItemValid(slot, stack);
        }
    };
}
