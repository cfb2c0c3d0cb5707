package com.obnerel.voltium.machine;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * A machine that holds power in a buffer and offers it to its neighbours.
 *
 * <p>Subclasses say how big the buffer is through {@link #capacity()}, and which sides give power through
 * {@link #gives(Direction)}.</p>
 */
public abstract class PowerBlockEntity extends MachineBlockEntity {

    /**
     * True if neighbours on this side are offered power. The default gives on every side.
     */
    public boolean gives(@Nullable Direction side) {
        return true;
    }

    /** The most this may ever hold. */
    public abstract int capacity();

    /** What sits in the buffer. */
    protected int stored;

    /** The buffer as seen from outside: it can be drawn from, but takes nothing in. */
    private final IEnergyStorage energy = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // Always refuses: the buffer is filled only by the machine itself, never by a
            // neighbour pushing in.
            return 0;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            // Clamped both ways: a negative request takes 0, and no request takes more than is
            // stored, so stored never goes below 0.
            int taken = Math.max(0, Math.min(stored, maxExtract));
            // A simulated draw only reports the amount; the buffer is left as it was and nothing
            // is marked for saving.
            if (taken > 0 && !simulate) {
                stored -= taken;
                unsaved();
            }
            return taken;
        }

        @Override
        public int getEnergyStored() {
            return stored;
        }

        @Override
        public int getMaxEnergyStored() {
            return capacity();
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

    protected PowerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int inventorySize) {
        super(type, pos, state, inventorySize);
    }

    /**
     * The energy handed out to neighbours.
     */
    public IEnergyStorage energy() {
        return energy;
    }

    public int stored() {
        return stored;
    }

    @Override
    public Rate rate() {
        return Rate.FE_PER_TICK;
    }

    /**
     * How much more the buffer can take.
     */
    protected int room() {
        // Never negative: stored 1200 against a capacity of 1000 gives 0, not -200.
        return Math.max(0, capacity() - stored);
    }

    /**
     * One capability cache per side, made on the first push that asks that side and kept for later
     * pushes.
     */
    private final Map<Direction, BlockCapabilityCache<IEnergyStorage, Direction>> neighbours = new EnumMap<>(Direction.class);

    /**
     * Ticks to wait before pushing again after no target took anything.
     */
    private static final long REFUSED_REST = 10;

    /**
     * The game tick before which no push is attempted.
     */
    private long sleepUntil;

    /**
     * Adds targets beyond the six touching blocks. The default adds none.
     */
    protected void moreTargets(ServerLevel level, List<IEnergyStorage> targets) {
    }

    /**
     * Hands the buffer to the neighbours that will take it, shared between them by {@link EnergyShare}. When nobody takes
     * anything, pushing pauses for a few ticks.
     */
    protected void pushEnergy(ServerLevel level) {
        // A zero or negative buffer has nothing to offer. sleepUntil is never saved, so after a
        // reload pushing starts on the first tick.
        if (stored <= 0 || level.getGameTime() < sleepUntil) {
            return;
        }

        // Only sides that give are asked; the capability lookup for each side is cached.
        List<IEnergyStorage> targets = new ArrayList<>(6);
        for (Direction side : Direction.values()) {
            if (!gives(side)) {
                continue;
            }

            // The neighbour on this side is asked through its face that points back at this block,
            // dir.getOpposite().
            IEnergyStorage target = neighbours
                    .computeIfAbsent(side, dir -> BlockCapabilityCache.create(
                            Capabilities.EnergyStorage.BLOCK, level, worldPosition.relative(dir), dir.getOpposite()))
                    .getCapability();
            // A neighbour that says it cannot receive is left out before sharing.
            if (target != null && target.canReceive()) {
                targets.add(target);
            }
        }

        // Runs after the six sides are gathered, so subclasses see those targets and can add to
        // them.
        moreTargets(level, targets);

        // The buffer is lowered only by what the targets actually took.
        int moved = EnergyShare.share(targets, stored, false);
        if (moved > 0) {
            stored -= moved;
            unsaved();
        } else {
            // Nothing was taken: wait a while before asking again.
            sleepUntil = level.getGameTime() + REFUSED_REST;
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Energy", stored);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as 0 and a negative value is raised to 0. A value above capacity is
        // kept as it is.
        stored = Math.max(0, tag.getInt("Energy"));
    }
}
