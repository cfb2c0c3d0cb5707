/*
 * Base block entity for hall multiblock controllers, keeping a water tank, an energy buffer and a
 * control setting from 0 to MAX_CONTROL. Outside code sees the tank through waterPort, which
 * accepts only water, fills only while formed and never drains. It sees the buffer through energy,
 * which only gives energy out. pushEnergy sends buffered energy into receivers found around the
 * controller and the formation's ports, and those receivers stay cached until forgetOutlets clears
 * them. Subclasses supply the buffer capacity, the tank size applied on load and the rod item
 * handler, while tank, buffer and control are saved under their own tag keys.
 */
package com.obnerel.voltium.hall;

import com.obnerel.voltium.machine.EnergyShare;
import com.obnerel.voltium.machine.MachineBlock;
import com.obnerel.voltium.machine.MachineBlockEntity;
import com.obnerel.voltium.multiblock.Formation;
import com.obnerel.voltium.multiblock.MultiblockControllerBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * The part shared by the hall multiblocks.
 *
 * <p>Holds the water tank, the energy buffer and its output to neighbouring receivers, the control target set from
 * the menu, advancement awarding and saving. Size-specific numbers and the rod port are the subclass's business.
 */
public abstract class HallControllerBlockEntity extends MultiblockControllerBlockEntity {
    /** Menu button ids. */
    public static final int BUTTON_DOWN_10 = 0;

    public static final int BUTTON_DOWN_1 = 1;
    public static final int BUTTON_UP_1 = 2;
    public static final int BUTTON_UP_10 = 3;
    /**
     * Upper bound of control, enforced by setControl and on load.
     */
    public static final int MAX_CONTROL = 100;

    public static final int FULL_AFTER = 20;

    public static final int WET_AFTER = 20;

    protected static final int AWARD_INTERVAL = 100;

    /** How near a player has to be for the advancement to count them, in blocks. */
    private static final double AWARD_RANGE = 48.0;

    protected final FluidTank water;
    /**
     * Outside view of the tank. It reports the single tank as is and accepts fill only while the
     * multiblock is formed. Both drain methods return empty, so water cannot be pulled out through
     * it.
     */
    private final IFluidHandler waterPort = new IFluidHandler() {
        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            return water.getFluid();
        }

        @Override
        public int getTankCapacity(int tank) {
            return water.getCapacity();
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            return water.isFluidValid(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            return isFormed() ? water.fill(resource, action) : 0;
        }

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
     * Outside view of the buffer. It never accepts energy, and extraction takes straight from
     * stored.
     */
    private final IEnergyStorage energy = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            return 0;
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            // Clamps the request to what is stored, and a negative request to 0. With 300 stored,
            // asking for 500 returns 300 and leaves 0. Simulated calls report the same amount
            // without changing stored.
            int taken = Math.max(0, Math.min(stored, toExtract));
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

    /** Energy buffered for output. */
    protected int stored;

    /**
     * control is the menu target, kept within 0 to MAX_CONTROL. hurry is a work multiplier set
     * through hurry() and never below 1.
     */
    protected int control;
    protected int hurry = 1;

    /**
     * Capability caches for outside neighbours of the controller and ports, built lazily by
     * pushEnergy. outletsKnown marks that the list has been built.
     */
    private final List<BlockCapabilityCache<IEnergyStorage, Direction>> outlets = new ArrayList<>();
    private boolean outletsKnown;

    /** When energy is next worth pushing into the outlets, so a full network is not canvassed every tick. */
    private long sleepUntil;

    protected HallControllerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int slots,
            int waterCapacity) {
        super(type, pos, state, slots);
        // Only water passes the tank's filter, and each content change marks the block entity for
        // saving.
        this.water = new FluidTank(waterCapacity, stack -> stack.is(Fluids.WATER)) {
            @Override
            protected void onContentsChanged() {
                unsaved();
            }
        };
    }

    public abstract int capacity();

    /** Tank capacity that loaded water is fitted to. */
    protected abstract int waterCapacity();

    public abstract IItemHandler rodPort();

    public IFluidHandler fluids() {
        return waterPort;
    }

    public IEnergyStorage energy() {
        return energy;
    }

    public FluidTank waterTank() {
        return water;
    }

    public int stored() {
        return stored;
    }

    public void setStored(int value) {
        // Values are forced into 0 to capacity(), so a negative or oversized value is stored as
        // the nearest bound.
        stored = Mth.clamp(value, 0, capacity());
        unsaved();
    }

    public int output() {
        return flow;
    }

    @Override
    public MachineBlockEntity.Rate rate() {
        return MachineBlockEntity.Rate.FE_PER_TICK;
    }

    public int control() {
        return control;
    }

    public void setControl(int value) {
        int clamped = Mth.clamp(value, 0, MAX_CONTROL);
        // Only a real change marks the block entity unsaved, so repeated clicks at a bound change
        // nothing.
        if (clamped != control) {
            control = clamped;
            unsaved();
        }
    }

    public int side() {
        Formation formation = formation();
        // Reports 0 while there is no formation or the formation has no frame; otherwise it
        // reports the frame's length.
        return formation == null || formation.frame() == null ? 0 : formation.frame().length();
    }

    /** Work multiplier, at least 1. */
    public void hurry(int factor) {
        hurry = Math.max(1, factor);
    }

    @Override
    public boolean menuButton(Player player, int id) {
        // Unknown ids get step 0 and go to the superclass. Known ids move control, clamped: from
        // 95, +10 gives 100.
        int step = switch (id) {
            case BUTTON_DOWN_10 -> -10;
            case BUTTON_DOWN_1 -> -1;
            case BUTTON_UP_1 -> 1;
            case BUTTON_UP_10 -> 10;
            default -> 0;
        };
        if (step == 0) {
            return super.menuButton(player, id);
        }
        setControl(control + step);
        return true;
    }

    /** Drop the cached energy outlets so they are found again on the next push. */
    protected void forgetOutlets() {
        outlets.clear();
        outletsKnown = false;
        // Clearing sleepUntil as well lets the next pushEnergy call rebuild the list at once
        // instead of waiting out a retry delay.
        sleepUntil = 0;
    }

    /** Drop {@code count} of {@code kind} at the controller, in stack-sized parts. */
    protected void drop(ItemStack kind, int count) {
        while (count > 0 && level != null) {
            // Splits the count into full stacks and a remainder: 130 items of a kind stacking to
            // 64 drop as 64, 64 and 2. Nothing drops while level is null.
            int part = Math.min(count, kind.getMaxStackSize());
            MachineBlock.dropAlways(level, worldPosition, kind.copyWithCount(part));
            count -= part;
        }
    }

    protected void award(ServerLevel level, String name) {
        // The advancement id is in the voltium namespace, and an unknown name awards nothing.
        AdvancementHolder advancement = level.getServer().getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("voltium", name));
        if (advancement == null) {
            return;
        }
        Vec3 here = Vec3.atCenterOf(worldPosition);
        List<ServerPlayer> players = level.players();
        for (int i = 0; i < players.size(); i++) {
            ServerPlayer player = players.get(i);
            // Compares squared distances from the block's centre, so players within 48 blocks
            // receive the advancement's done criterion.
            if (player.position().distanceToSqr(here) <= AWARD_RANGE * AWARD_RANGE) {
                player.getAdvancements().award(advancement, "done");
            }
        }
    }

    /**
     * Share the buffered energy among receivers touching the controller and the ports from outside the formation.
     * When none take any, the next try waits ten ticks.
     */
    protected void pushEnergy(ServerLevel level, Formation formation) {
        // Nothing happens while the buffer is empty, or before the retry time set after a push
        // that moved nothing.
        if (stored <= 0 || level.getGameTime() < sleepUntil) {
            return;
        }
        // The outlet list is built once and kept until forgetOutlets clears it. It covers the six
        // neighbours of the controller and of each port, skipping any position inside the
        // formation so the structure is not offered its own energy.
        if (!outletsKnown) {
            outletsKnown = true;
            addOutlets(level, formation, worldPosition);
            for (BlockPos port : formation.ports()) {
                addOutlets(level, formation, port);
            }
        }
        List<IEnergyStorage> targets = new ArrayList<>(outlets.size());
        for (int i = 0; i < outlets.size(); i++) {
            // The caches are queried on every push, so receivers placed or removed since the list
            // was built are seen. Missing receivers, and those that refuse energy, are skipped.
            IEnergyStorage target = outlets.get(i).getCapability();
            if (target != null && target.canReceive()) {
                targets.add(target);
            }
        }
        // Whatever the receivers took comes off the buffer. A push that moves nothing postpones
        // the next attempt by RETRY_TICKS.
        int moved = EnergyShare.share(targets, stored, false);
        if (moved > 0) {
            stored -= moved;
            unsaved();
        } else {
            sleepUntil = level.getGameTime() + RETRY_TICKS;
        }
    }

    private void addOutlets(ServerLevel level, Formation formation, BlockPos from) {
        for (Direction direction : Direction.values()) {
            BlockPos outside = from.relative(direction);
            if (!formation.contains(outside)) {
                // Each cache asks for the neighbour's side that faces back toward from.
                outlets.add(BlockCapabilityCache.create(Capabilities.EnergyStorage.BLOCK, level, outside,
                        direction.getOpposite()));
            }
        }
    }

    // Saving.

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Tank contents, buffer and control are written under Water, Energy and Control, the keys
        // loadAdditional reads back.
        tag.put("Water", water.writeToNBT(registries, new CompoundTag()));
        tag.putInt("Energy", stored);
        tag.putInt("Control", control);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        water.readFromNBT(registries, tag.getCompound("Water"));
        // Saved water may exceed the tank's current capacity.
        fit(water, waterCapacity());
        // A negative saved energy is read as 0, and control is clamped to 0 to MAX_CONTROL.
        stored = Math.max(0, tag.getInt("Energy"));
        control = Mth.clamp(tag.getInt("Control"), 0, MAX_CONTROL);
    }
}
