/*
 * On each server tick, serverTick first trims the tank and energy buffer to the current config. It
 * then marks the machine full or unpowered, or spends energy to add hurry to progress, turning
 * whole multiples of ticks-per-mB into nitrogen. Finally push offers the tank to the six
 * neighbours through lazily cached capability lookups. The energy port only accepts and the fluid
 * port only drains, and both act on the same stored field and tank that serverTick uses. dataValue
 * exposes that state to the menu by slot index, and save and load persist the tank, energy and
 * progress.
 */
package com.obnerel.voltium.cable;

import com.obnerel.voltium.Config;
import com.obnerel.voltium.machine.MachineBlockEntity;
import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.registry.ModBlockEntities;
import com.obnerel.voltium.registry.ModFluids;
import com.obnerel.voltium.registry.ModMenus;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * The air separator: spends buffered energy each tick to make {@link ModFluids#LIQUID_NITROGEN} into an internal
 * tank, which it pushes into neighbouring fluid handlers and exposes as a drain-only port.
 */
public class AirSeparatorBlockEntity extends MachineBlockEntity {
    /** Menu data slots — the nitrogen tank, the energy buffer, the flow and the status. */
    public static final int DATA_NITROGEN = 0;
    /**
     * dataValue maps each of these indices and dataCount returns DATA_COUNT, so a new slot needs a
     * new index, a switch case and a larger count.
     */
    public static final int DATA_NITROGEN_CAPACITY = 1;
    public static final int DATA_ENERGY = 2;
    public static final int DATA_ENERGY_CAPACITY = 3;
    public static final int DATA_FLOW = 4;
    public static final int DATA_STATUS = 5;
    public static final int DATA_COUNT = 6;

    /**
     * The filter admits only liquid nitrogen. serverTick and loadAdditional pass this tank to fit
     * with the configured size again, so a changed config takes effect after construction.
     */
    private final FluidTank tank = new FluidTank(Config.AIR_SEPARATOR_TANK.get(),
            stack -> stack.is(ModFluids.LIQUID_NITROGEN.get())) {
        @Override
        protected void onContentsChanged() {
            // Every fill or drain, whether from serverTick, push or a pipe pulling through the
            // port, marks the block entity for saving.
            unsaved();
        }
    };

    /** The drain-only nitrogen port. */
    private final IFluidHandler port = new IFluidHandler() {
        @Override public int getTanks() { return 1; }
        @Override public FluidStack getFluidInTank(int tank) { return AirSeparatorBlockEntity.this.tank.getFluid(); }
        @Override public int getTankCapacity(int tank) { return AirSeparatorBlockEntity.this.tank.getCapacity(); }
        // Rejecting every fluid and filling nothing keeps outside handlers from inserting, so
        // serverTick is the only code that fills the inner tank.
        @Override public boolean isFluidValid(int tank, FluidStack stack) { return false; }
        @Override public int fill(FluidStack resource, FluidAction action) { return 0; }
        @Override public FluidStack drain(FluidStack resource, FluidAction action) { return AirSeparatorBlockEntity.this.tank.drain(resource, action); }
        @Override public FluidStack drain(int maxDrain, FluidAction action) { return AirSeparatorBlockEntity.this.tank.drain(maxDrain, action); }
    };

    /** The receive-only energy port. */
    private final IEnergyStorage energy = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int amount, boolean simulate) {
            // Takes the smaller of the free space and the offer, floored at 0 so that a negative
            // amount or an over-full buffer takes nothing. For example, capacity 10000, stored
            // 9500 and an offer of 1000 take 500.
            int taken = Math.max(0, Math.min(capacity() - stored, amount));
            if (taken > 0 && !simulate) {
                stored += taken;
                unsaved();
            }
            return taken;
        }

        @Override public int extractEnergy(int amount, boolean simulate) { return 0; }
        @Override public int getEnergyStored() { return stored; }
        @Override public int getMaxEnergyStored() { return capacity(); }
        @Override public boolean canExtract() { return false; }
        @Override public boolean canReceive() { return true; }
    };

    /** Cached handlers of the six neighbours the tank pushes into. */
    private final Map<Direction, BlockCapabilityCache<IFluidHandler, Direction>> neighbours = new EnumMap<>(Direction.class);

    /**
     * progress holds work not yet worth a whole mB, counted in hurry units. sleepUntil is the game
     * time before which push does nothing.
     */
    private int stored;
    private int progress;
    private long sleepUntil;
    /** Progress added per working tick. 1 by default. */
    private int hurry = 1;

    public AirSeparatorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.AIR_SEPARATOR.get(), pos, state, 0);
        // Starts unpowered so the menu shows a sensible status before the first tick sets the real
        // one.
        status = MachineStatus.NO_POWER;
    }

    /** The drain-only nitrogen port. */
    public IFluidHandler fluids() {
        return port;
    }

    /** The energy port. */
    public IEnergyStorage energy() {
        return energy;
    }

    public FluidTank tank() {
        return tank;
    }

    /** The energy capacity. */
    public int capacity() {
        return Config.AIR_SEPARATOR_BUFFER.get();
    }

    public int stored() {
        return stored;
    }

    /** Set the buffered energy directly, clamped to the capacity. */
    public void setStored(int energy) {
        // For example, with a capacity of 10000, a value of -5 stores 0 and a value of 20000
        // stores 10000.
        this.stored = Mth.clamp(energy, 0, capacity());
        unsaved();
    }

    /** Set the hurry factor — how many times the base rate, at least 1. */
    public void hurry(int factor) {
        this.hurry = Math.max(1, factor);
    }

    /** The nitrogen produced per minute at 1x, in mB. */
    public static int perMinute() {
        // 1200 is the number of ticks in a minute at 20 ticks per second, so 3 ticks per mB gives
        // 400 mB. The max guards a configured 0 against division by zero. hurry is not included.
        return 1200 / Math.max(1, Config.AIR_SEPARATOR_TICKS_PER_MB.get());
    }

    @Override
    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        // Re-fitting each tick applies a lowered tank or buffer size without waiting for a reload.
        fit(tank, Config.AIR_SEPARATOR_TANK.get());
        if (stored > capacity()) stored = capacity();

        int ticksPerMb = Math.max(1, Config.AIR_SEPARATOR_TICKS_PER_MB.get());
        int draw = Config.AIR_SEPARATOR_ENERGY_PER_TICK.get();
        boolean making = false;

        // The full check comes first, so a full tank spends no energy even when power is
        // available.
        if (tank.getFluidAmount() >= tank.getCapacity()) {
            status = MachineStatus.FULL;
        } else if (stored < draw) {
            status = MachineStatus.NO_POWER;
        } else {
            // Example: with ticksPerMb 4 and hurry 3, progress goes 3 (gain 0), 6 (gain 1, keeps
            // 2), 5 (gain 1, keeps 1), 4 (gain 1, keeps 0), making 3 mB every 4 ticks.
            stored -= draw;
            progress += hurry;
            making = true;
            status = MachineStatus.RUNNING;
            int gain = progress / ticksPerMb;
            if (gain > 0) {
                progress -= gain * ticksPerMb;
                // fill takes only what fits, so the tick that reaches capacity can add less than
                // gain.
                tank.fill(new FluidStack(ModFluids.LIQUID_NITROGEN.get(), gain), IFluidHandler.FluidAction.EXECUTE);
            }
            unsaved();
        }

        // Reports the 1x per-minute rate while making nitrogen, whatever hurry is set to, and 0
        // otherwise.
        flow = making ? perMinute() : 0;
        showWorking(making);

        // Runs every tick regardless of status, so a full or unpowered machine still empties its
        // tank.
        push(level);
    }

    /** Push the tank into neighbouring fluid handlers; if none takes anything, wait 10 ticks before trying again. */
    private void push(ServerLevel level) {
        if (tank.isEmpty() || level.getGameTime() < sleepUntil) return;
        int moved = 0;
        for (Direction side : Direction.values()) {
            // Stops early once an earlier side has taken everything.
            if (tank.isEmpty()) break;
            // Each side's cache is created on first use and asks the neighbour for its handler on
            // the face that points back at this block.
            IFluidHandler cap = neighbours.computeIfAbsent(side, s -> BlockCapabilityCache.create(
                    Capabilities.FluidHandler.BLOCK, level, worldPosition.relative(s), s.getOpposite()
            )).getCapability();
            if (cap == null) continue;
            // Offers a copy of the whole contents so the neighbour never holds the tank's own
            // stack, then drains exactly the amount it reports accepting.
            int accepted = cap.fill(tank.getFluid().copy(), IFluidHandler.FluidAction.EXECUTE);
            if (accepted > 0) {
                tank.drain(accepted, IFluidHandler.FluidAction.EXECUTE);
                moved += accepted;
            }
        }
        // Backs off only when all six sides together moved nothing; any successful transfer lets
        // push retry on the next tick.
        if (moved <= 0) {
            sleepUntil = level.getGameTime() + RETRY_TICKS;
        }
    }

    @Override
    public int dataCount() {
        return DATA_COUNT;
    }

    @Override
    public Rate rate() {
        return Rate.MB_PER_MINUTE;
    }

    @Override
    public int dataValue(int index) {
        return switch (index) {
            case DATA_NITROGEN -> tank.getFluidAmount();
            case DATA_NITROGEN_CAPACITY -> tank.getCapacity();
            case DATA_ENERGY -> stored;
            case DATA_ENERGY_CAPACITY -> capacity();
            case DATA_FLOW -> flow;
            // The menu receives the status as its ordinal, so the order of MachineStatus constants
            // matters to the client.
            case DATA_STATUS -> status.ordinal();
            default -> 0;
        };
    }

    @Override
    protected MenuType<MachineMenu> menuType() {
        return ModMenus.AIR_SEPARATOR.get();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // hurry and sleepUntil are not saved, so after a reload hurry returns to 1 and pushing
        // resumes at once.
        tag.put("Nitrogen", tank.writeToNBT(registries, new CompoundTag()));
        tag.putInt("Energy", stored);
        tag.putInt("Progress", progress);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The tank is fitted right after reading, so contents saved under a larger configured size
        // are brought to the current limit.
        tank.readFromNBT(registries, tag.getCompound("Nitrogen"));
        fit(this.tank, Config.AIR_SEPARATOR_TANK.get());
        // Negative saved values are floored at 0. Energy above the current capacity stays until
        // the next serverTick trims it.
        stored = Math.max(0, tag.getInt("Energy"));
        progress = Math.max(0, tag.getInt("Progress"));
    }
}
