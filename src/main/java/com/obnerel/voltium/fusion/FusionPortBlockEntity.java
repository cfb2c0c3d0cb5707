/*
 * Gives a ring port the fluid and energy capabilities of its fusion controller by forwarding each
 * call to the controller found through controller(). With no fusion controller, the port reports
 * one empty tank, refuses fills, and reads zero or false for energy. Drains always return empty.
 * Behind that, the controller accepts deuterium only while formed, takes charge only while the
 * plasma is off, and gives energy only while it burns.
 */
package com.obnerel.voltium.fusion;

import com.obnerel.voltium.multiblock.MultiblockPartBlockEntity;
import com.obnerel.voltium.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

/**
 * A port in the ring's hull: the deuterium tank and energy buffer of {@link #ring()}, served by
 * reference from the controller.
 */
public class FusionPortBlockEntity extends MultiblockPartBlockEntity {
	/** Fill-only view of the controller's deuterium tank; empty when there is no controller. */
	private final IFluidHandler fluids = new IFluidHandler() {
		@Override
		public int getTanks() {
			// One tank is reported even with no controller; its capacity then reads 0, so callers
			// see a tank that can hold nothing.
			return 1;
		}

		@Override
		public FluidStack getFluidInTank(int tank) {
			// The ring is looked up on every call rather than kept, so a port whose controller is
			// replaced or removed follows that change at once.
			FusionControllerBlockEntity ring = ring();
			return ring == null ? FluidStack.EMPTY : ring.fluids().getFluidInTank(tank);
		}

		@Override
		public int getTankCapacity(int tank) {
			FusionControllerBlockEntity ring = ring();
			return ring == null ? 0 : ring.fluids().getTankCapacity(tank);
		}

		@Override
		public boolean isFluidValid(int tank, FluidStack stack) {
			FusionControllerBlockEntity ring = ring();
			return ring != null && ring.fluids().isFluidValid(tank, stack);
		}

		@Override
		public int fill(FluidStack resource, FluidAction action) {
			FusionControllerBlockEntity ring = ring();
			// Zero when there is no controller; otherwise the controller decides, taking only
			// deuterium and only while the structure is formed.
			return ring == null ? 0 : ring.fluids().fill(resource, action);
		}

		// Nothing is drained through a port.
		@Override
		public FluidStack drain(FluidStack resource, FluidAction action) {
			return FluidStack.EMPTY;
		}

		@Override
		public FluidStack drain(int maxDrain, FluidAction action) {
			return FluidStack.EMPTY;
		}
	};

	private final IEnergyStorage energy = new IEnergyStorage() {
		@Override
		public int receiveEnergy(int toReceive, boolean simulate) {
			FusionControllerBlockEntity ring = ring();
			// Charge is taken only while the plasma is off, and only up to the ignition energy
			// less what is stored: with 1000 FE needed and 800 stored, at most 200 goes in.
			return ring == null ? 0 : ring.energy().receiveEnergy(toReceive, simulate);
		}

		@Override
		public int extractEnergy(int toExtract, boolean simulate) {
			FusionControllerBlockEntity ring = ring();
			// The controller gives energy only while its plasma is burning, so this returns 0
			// while the ring is off or igniting.
			return ring == null ? 0 : ring.energy().extractEnergy(toExtract, simulate);
		}

		@Override
		public int getEnergyStored() {
			FusionControllerBlockEntity ring = ring();
			return ring == null ? 0 : ring.energy().getEnergyStored();
		}

		@Override
		public int getMaxEnergyStored() {
			FusionControllerBlockEntity ring = ring();
			return ring == null ? 0 : ring.energy().getMaxEnergyStored();
		}

		@Override
		public boolean canExtract() {
			FusionControllerBlockEntity ring = ring();
			return ring != null && ring.energy().canExtract();
		}

		@Override
		public boolean canReceive() {
			FusionControllerBlockEntity ring = ring();
			return ring != null && ring.energy().canReceive();
		}
	};

	public FusionPortBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.FUSION_PORT.get(), pos, state);
	}

	/** The fusion controller this port belongs to, or null - resolved per call. */
	@Nullable
	public FusionControllerBlockEntity ring() {
		// Any other kind of controller, or none, yields null, which every capability method above
		// treats as empty.
		return controller() instanceof FusionControllerBlockEntity ring ? ring : null;
	}

	public IFluidHandler fluids() {
		return fluids;
	}

	public IEnergyStorage energy() {
		return energy;
	}
}
