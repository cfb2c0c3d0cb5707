/*
 * Turns water into deuterium with buffered energy, one mB at a time, and pushes the output into
 * neighbouring fluid handlers. Other blocks see two separate views: the port fills only the water
 * tank and drains only the deuterium tank, and the energy storage only accepts energy. Each server
 * tick re-fits tank and buffer sizes to the current config, picks a status, spends energy and
 * converts water while progress allows, then pushes deuterium out. Tank amounts, energy and
 * progress are saved; the hurry factor and push back-off are not. The dataValue indices feed the
 * menu.
 */
package com.obnerel.voltium.fusion;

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
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * The machine that makes deuterium. Feed it water, give it energy, take deuterium out.
 */
public class DeuteriumExtractorBlockEntity extends MachineBlockEntity {

    // menu sync slots
    public static final int DATA_WATER = 0;
    /**
     * These indices must stay in 0..DATA_COUNT-1 and match the switch in dataValue.
     */
    public static final int DATA_WATER_CAPACITY = 1;
    public static final int DATA_DEUTERIUM = 2;
    public static final int DATA_DEUTERIUM_CAPACITY = 3;
    public static final int DATA_ENERGY = 4;
    public static final int DATA_ENERGY_CAPACITY = 5;
    public static final int DATA_FLOW = 6;
    public static final int DATA_STATUS = 7;
    public static final int DATA_COUNT = 8;

    // tank positions in the combined port, so a single handler exposes both
    private static final int WATER_TANK = 0;
    private static final int DEUTERIUM_TANK = 1;

    /**
     * The validator rejects any fluid but water, so fills of other fluids come back as 0.
     */
    private final FluidTank water = new FluidTank(Config.DEUTERIUM_WATER_TANK.get(), stack -> stack.is(Fluids.WATER)) {
        @Override protected void onContentsChanged() { unsaved(); }
    };
    private final FluidTank deuterium = new FluidTank(Config.DEUTERIUM_TANK.get(), stack -> stack.is(ModFluids.DEUTERIUM.get())) {
        @Override protected void onContentsChanged() { unsaved(); }
    };
    /** one port, two tanks: index 0 is water (in), index 1 is deuterium (out) */
    private final IFluidHandler port = new IFluidHandler() {
        @Override public int getTanks() { return 2; }
        @Override public FluidStack getFluidInTank(int tank) {
            // Any index outside 0 and 1 reports an empty tank with capacity 0.
            return tank == WATER_TANK ? water.getFluid() : tank == DEUTERIUM_TANK ? deuterium.getFluid() : FluidStack.EMPTY;
        }
        @Override public int getTankCapacity(int tank) {
            return tank == WATER_TANK ? water.getCapacity() : tank == DEUTERIUM_TANK ? deuterium.getCapacity() : 0;
        }
        // Only the water tank ever reports a fluid as valid, because deuterium is output only.
        @Override public boolean isFluidValid(int tank, FluidStack stack) { return tank == WATER_TANK && water.isFluidValid(stack); }
        // Fills always go to the water tank and drains always come from the deuterium tank,
        // whatever tank index the caller had in mind, so water can't be pulled back out.
        @Override public int fill(FluidStack resource, FluidAction action) { return water.fill(resource, action); }
        @Override public FluidStack drain(FluidStack resource, FluidAction action) { return deuterium.drain(resource, action); }
        @Override public FluidStack drain(int maxDrain, FluidAction action) { return deuterium.drain(maxDrain, action); }
    };
    private final IEnergyStorage energy = new IEnergyStorage() {
        @Override public int receiveEnergy(int toReceive, boolean simulate) {
            // The outer max keeps the result from going negative when toReceive is negative or
            // stored sits above a shrunk capacity; e.g. capacity 10000, stored 9500, offer 1000
            // gives 500.
            int taken = Math.max(0, Math.min(capacity() - stored, toReceive));
            if (taken > 0 && !simulate) { stored += taken; unsaved(); }
            return taken;
        }
        @Override public int extractEnergy(int toExtract, boolean simulate) { return 0; } // it only takes energy in
        @Override public int getEnergyStored() { return stored; }
        @Override public int getMaxEnergyStored() { return capacity(); }
        @Override public boolean canExtract() { return false; }
        @Override public boolean canReceive() { return true; }
    };
    /**
     * Filled lazily by pushDeuterium, one capability cache per face, each built with the level
     * from its first call.
     */
    private final Map<Direction, BlockCapabilityCache<IFluidHandler, Direction>> neighbours = new EnumMap<>(Direction.class);

    private int stored;
    private int progress;
    /** set when no neighbour took any deuterium; the push skips the neighbour lookups until this game time */
    private long sleepUntil;
    /** transient overclock, doesn't save */
    private int hurry = 1;

    public DeuteriumExtractorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DEUTERIUM_EXTRACTOR.get(), pos, state, 0);
    }

    public IFluidHandler fluids() { return port; }
    public IEnergyStorage energy() { return energy; }
    public FluidTank waterTank() { return water; }
    public FluidTank deuteriumTank() { return deuterium; }

    public int capacity() { return Config.DEUTERIUM_BUFFER.get(); }
    public int stored() { return stored; }
    /**
     * Clamped to 0..capacity(), so callers can't overfill or go negative.
     */
    public void setStored(int value) { stored = Mth.clamp(value, 0, capacity()); unsaved(); }

    /** progress advances by this factor each working tick, 1 is normal. */
    public void hurry(int factor) { hurry = Math.max(1, factor); }

    /** how much deuterium this extractor makes each minute at the base rate; it ignores the hurry. */
    public static int perMinute() {
        // 20 ticks a second times 60 gives 1200 ticks a minute; with 4 ticks per mB that is 300
        // mB. The max guards against a zero or negative config.
        return (20 * 60) / Math.max(1, Config.DEUTERIUM_TICKS_PER_MB.get());
    }

    @Override
    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        // Applied every tick, not only on load, so config size changes reach machines that are
        // already running.
        fit(water, Config.DEUTERIUM_WATER_TANK.get());
        fit(deuterium, Config.DEUTERIUM_TANK.get());
        // Trims the buffer if the configured capacity dropped below what is stored.
        if (stored > capacity()) stored = capacity();

        // At least 1, so the conversion loop always consumes progress and can't divide by zero.
        int ticksPerMb = Math.max(1, Config.DEUTERIUM_TICKS_PER_MB.get());
        int waterCost = Config.DEUTERIUM_WATER_PER_MB.get();
        int energyCost = Config.DEUTERIUM_ENERGY_PER_TICK.get();

        boolean worked = false;
        // Checks run in order full, then no water, then no power; energy is only spent once all
        // three pass.
        if (deuterium.getFluidAmount() >= deuterium.getCapacity()) {
            status = MachineStatus.FULL;
        } else if (water.getFluidAmount() < waterCost) {
            status = MachineStatus.NO_WATER;
        } else if (stored < energyCost) {
            status = MachineStatus.NO_POWER;
        } else {
            // The energy cost is per tick and does not scale with hurry, while progress does.
            stored -= energyCost;
            progress += hurry;
            worked = true;
            status = MachineStatus.RUNNING;
            // convert one mB per full progress step while there is water and room in the output tank
            while (progress >= ticksPerMb
                    && water.getFluidAmount() >= waterCost
                    && deuterium.getFluidAmount() < deuterium.getCapacity()) {
                progress -= ticksPerMb;
                water.drain(waterCost, IFluidHandler.FluidAction.EXECUTE);
                // giving 1mb at a time
                deuterium.fill(new FluidStack(ModFluids.DEUTERIUM.get(), 1), IFluidHandler.FluidAction.EXECUTE);
            }
            // Caps leftover progress when the loop stopped for lack of water or room, so it can't
            // build up and burst later; e.g. 2 ticks per mB and progress 5 with room for one mB
            // leaves 3, capped to 1.
            if (progress >= ticksPerMb) progress = ticksPerMb - 1;
            unsaved();
        }
        // Reports the base rate from perMinute, not the hurried rate.
        flow = worked ? perMinute() : 0;
        showWorking(worked);

        // The push runs every tick whatever the status, so a full or unpowered machine still
        // empties its output.
        pushDeuterium(level);
    }

    /** Puts deuterium on every face it has room for, a neighbour that's full is skipped on its own
     *  so it doesn't hold back one that isn't. If none had any room it backs off for 10 ticks. */
    private void pushDeuterium(ServerLevel level) {
        // Nothing to offer or still backing off, so no neighbour lookups happen this tick.
        if (deuterium.isEmpty() || level.getGameTime() < sleepUntil) return;
        int moved = 0;
        FluidStack offer = null;
        for (Direction side : Direction.values()) {
            if (deuterium.isEmpty()) break;
            // key.getOpposite() asks the neighbour for the face that touches this block.
            IFluidHandler other = neighbours.computeIfAbsent(side, key ->
                    BlockCapabilityCache.create(Capabilities.FluidHandler.BLOCK, level,
                            worldPosition.relative(key), key.getOpposite())).getCapability();
            if (other == null) continue;
            // One copy is reused, its amount reset to what is left after earlier faces took some;
            // with 100 mB, if north takes 60, the next face is offered 40.
            if (offer == null) offer = deuterium.getFluid().copy(); else offer.setAmount(deuterium.getFluidAmount());
            // Filled for real without simulating first, then exactly the amount taken is drained,
            // so nothing is lost or duplicated between the two tanks.
            int taken = other.fill(offer, IFluidHandler.FluidAction.EXECUTE);
            if (taken > 0) {
                deuterium.drain(taken, IFluidHandler.FluidAction.EXECUTE);
                moved += taken;
            }
        }
        // Backs off only when no face took anything; one taker is enough to keep pushing every
        // tick.
        if (moved <= 0) sleepUntil = level.getGameTime() + RETRY_TICKS;
    }

    @Override public int dataCount() { return DATA_COUNT; }
    @Override public Rate rate() { return Rate.MB_PER_MINUTE; }

    @Override
    public int dataValue(int index) {
        return switch (index) {
            case DATA_WATER -> water.getFluidAmount();
            case DATA_WATER_CAPACITY -> water.getCapacity();
            case DATA_DEUTERIUM -> deuterium.getFluidAmount();
            case DATA_DEUTERIUM_CAPACITY -> deuterium.getCapacity();
            case DATA_ENERGY -> stored;
            case DATA_ENERGY_CAPACITY -> capacity();
            case DATA_FLOW -> flow;
            // The status is sent as its enum ordinal, so the client must decode it against the
            // same MachineStatus order.
            case DATA_STATUS -> status.ordinal();
            // Unknown indices read as 0 rather than throwing.
            default -> 0;
        };
    }

    @Override protected MenuType<MachineMenu> menuType() { return ModMenus.DEUTERIUM_EXTRACTOR.get(); }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Hurry and sleepUntil are not written, so a reload resets the overclock to 1 and clears
        // the back-off.
        tag.put("Water", water.writeToNBT(registries, new CompoundTag()));
        tag.put("Deuterium", deuterium.writeToNBT(registries, new CompoundTag()));
        tag.putInt("Energy", stored);
        tag.putInt("Progress", progress);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        water.readFromNBT(registries, tag.getCompound("Water"));
        deuterium.readFromNBT(registries, tag.getCompound("Deuterium"));
        // config may have shrunk since save, never keep more than the tank holds now
        fit(water, Config.DEUTERIUM_WATER_TANK.get());
        fit(deuterium, Config.DEUTERIUM_TANK.get());
        // Negative values from a damaged tag are raised to 0; an energy value above capacity is
        // trimmed on the next tick.
        stored = Math.max(0, tag.getInt("Energy"));
        progress = Math.max(0, tag.getInt("Progress"));
    }
}
