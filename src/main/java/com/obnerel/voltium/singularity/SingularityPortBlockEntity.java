/*
 * Cage port block entity whose item handler and energy storage hold nothing themselves. Each call
 * asks cage() for the current controller and forwards to its matter handler or energy storage.
 * With no singularity controller, inserts return the whole stack, energy calls report zero and the
 * capability checks report false.
 */
package com.obnerel.voltium.singularity;

import com.obnerel.voltium.multiblock.MultiblockPartBlockEntity;
import com.obnerel.voltium.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Serves the cage's capabilities from wherever it stands: the item handler is
 * the Matter input, the energy storage the Energy input. Both forward to the
 * controller, which owns the single source of truth — a port without a cage
 * serves nothing at all.
 */
public class SingularityPortBlockEntity extends MultiblockPartBlockEntity {

	/**
	 * One slot that always reads empty and refuses extraction, so items can only be pushed through
	 * into the cage's matter handler.
	 */
	private final IItemHandler items = new IItemHandler() {

		@Override
		public int getSlots() {
			return 1;
		}

		@Override
		public ItemStack getStackInSlot(int slot) {
			return ItemStack.EMPTY;
		}

		@Override
		public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
			SingularityControllerBlockEntity cage = cage();
			// The slot index passes through unchanged; returning the whole stack means nothing was
			// accepted.
			return cage == null ? stack : cage.matter().insertItem(slot, stack, simulate);
		}

		@Override
		public ItemStack extractItem(int slot, int amount, boolean simulate) {
			return ItemStack.EMPTY;
		}

		@Override
		public int getSlotLimit(int slot) {
			// A fixed 64, not read from the cage.
			return 64;
		}

		@Override
		public boolean isItemValid(int slot, ItemStack stack) {
			SingularityControllerBlockEntity cage = cage();
			return cage != null && cage.matter().isItemValid(slot, stack);
		}
	};

	/**
	 * Both receiving and extracting go to the cage's storage, so energy can also be drawn out
	 * through a port when that storage allows it.
	 */
	private final IEnergyStorage energy = new IEnergyStorage() {

		@Override
		public int receiveEnergy(int toReceive, boolean simulate) {
			SingularityControllerBlockEntity cage = cage();
			return cage == null ? 0 : cage.energy().receiveEnergy(toReceive, simulate);
		}

		@Override
		public int extractEnergy(int toExtract, boolean simulate) {
			SingularityControllerBlockEntity cage = cage();
			return cage == null ? 0 : cage.energy().extractEnergy(toExtract, simulate);
		}

		@Override
		public int getEnergyStored() {
			SingularityControllerBlockEntity cage = cage();
			return cage == null ? 0 : cage.energy().getEnergyStored();
		}

		@Override
		public int getMaxEnergyStored() {
			SingularityControllerBlockEntity cage = cage();
			return cage == null ? 0 : cage.energy().getMaxEnergyStored();
		}

		@Override
		public boolean canExtract() {
			SingularityControllerBlockEntity cage = cage();
			return cage != null && cage.energy().canExtract();
		}

		@Override
		public boolean canReceive() {
			SingularityControllerBlockEntity cage = cage();
			return cage != null && cage.energy().canReceive();
		}
	};

	public SingularityPortBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.SINGULARITY_PORT.get(), pos, state);
	}

	/** The cage this port serves, if its controller is a singularity cage. */
	public @Nullable SingularityControllerBlockEntity cage() {
		// Looked up on every call from the part's current controller, so a port that loses its
		// cage stops forwarding at once; a controller of any other type also gives null.
		return controller() instanceof SingularityControllerBlockEntity cage ? cage : null;
	}

	public IItemHandler items() {
		return items;
	}

	public IEnergyStorage energy() {
		return energy;
	}
}
