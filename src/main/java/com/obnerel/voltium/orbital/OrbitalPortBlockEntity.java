package com.obnerel.voltium.orbital;

import com.obnerel.voltium.multiblock.MultiblockPartBlockEntity;
import com.obnerel.voltium.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * A port on the rim of the orbital field frame.
 *
 * <p>The port is an energy face onto the controller's store. It owns no buffer
 * of its own; every call is passed through to the controller, and an unformed
 * port reports nothing and accepts nothing.
 */
public class OrbitalPortBlockEntity extends MultiblockPartBlockEntity {

    public OrbitalPortBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ORBITAL_PORT.get(), pos, state);
    }

    /** The field this port belongs to, if it is formed. */
    public @Nullable OrbitalControllerBlockEntity field() {
        // Null when unformed or when the controller is of any other kind, since instanceof is
        // false for null.
        return controller() instanceof OrbitalControllerBlockEntity field ? field : null;
    }

    /**
     * The controller is looked up again on every call and never cached, so the same store follows
     * the port as it forms and unforms. energy() always hands out this one instance.
     */
    private final IEnergyStorage energy = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            OrbitalControllerBlockEntity field = field();
            // An unformed port accepts nothing, so insertions are refused rather than lost.
            return field == null ? 0 : field.energy().receiveEnergy(toReceive, simulate);
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            OrbitalControllerBlockEntity field = field();
            return field == null ? 0 : field.energy().extractEnergy(toExtract, simulate);
        }

        @Override
        public int getEnergyStored() {
            OrbitalControllerBlockEntity field = field();
            return field == null ? 0 : field.energy().getEnergyStored();
        }

        @Override
        public int getMaxEnergyStored() {
            OrbitalControllerBlockEntity field = field();
            return field == null ? 0 : field.energy().getMaxEnergyStored();
        }

        @Override
        public boolean canExtract() {
            OrbitalControllerBlockEntity field = field();
            // Unformed reports false for both directions, matching the zero amounts above.
            return field != null && field.energy().canExtract();
        }

        @Override
        public boolean canReceive() {
            OrbitalControllerBlockEntity field = field();
            return field != null && field.energy().canReceive();
        }
    };

    /** The controller's energy store as seen through this port. */
    public IEnergyStorage energy() {
        return energy;
    }
}
