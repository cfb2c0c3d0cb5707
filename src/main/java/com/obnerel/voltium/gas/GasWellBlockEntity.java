/*
 * Natural gas well that, on each server tick, fills an output-only tank when GasWellIndex has
 * marked it first in its chunk, at a rate set by the chunk's GasField richness, and then pushes
 * the stored gas into neighbouring fluid handlers. onLoad, clearRemoved and setRemoved keep the
 * well registered with GasWellIndex, which uses placedAt to choose the one producing well per
 * chunk. dataValue exposes tank, richness, flow and status to the menu under the DATA_ indices.
 */
package com.obnerel.voltium.gas;

import com.obnerel.voltium.Config;
import com.obnerel.voltium.machine.MachineBlockEntity;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.registry.ModBlockEntities;
import com.obnerel.voltium.registry.ModFluids;
import com.obnerel.voltium.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * A natural gas well. Only the first well in a chunk, as chosen by
 * {@link GasWellIndex}, produces.
 */
public class GasWellBlockEntity extends MachineBlockEntity {

    /**
     * Indices read by dataValue; DATA_COUNT is the number of entries reported by dataCount.
     */
    public static final int DATA_GAS = 0;
    public static final int DATA_GAS_CAPACITY = 1;
    public static final int DATA_RICHNESS = 2;   // richness * 1000
    public static final int DATA_FLOW = 3;
    public static final int DATA_STATUS = 4;
    public static final int DATA_COUNT = 5;

    /**
     * Richness is recomputed at most once every 100 game ticks.
     */
    private static final int RICHNESS_INTERVAL = 100;
    private static final long NOT_PLACED = -1L;

    /**
     * Only natural gas can enter the internal tank, whose capacity comes from WELL_TANK; every
     * change marks the well unsaved.
     */
    private final FluidTank gas =
            new FluidTank(Config.WELL_TANK.get(),
                    stack -> stack.is(ModFluids.NATURAL_GAS.get())) {
        @Override
        protected void onContentsChanged() {
            unsaved();
        }
    };
    /**
     * The handler given to other blocks can drain the tank, but it reports no fluid as valid and
     * fills nothing, so gas only leaves the well this way.
     */
    private final IFluidHandler gasPort = new IFluidHandler() {
        @Override public int getTanks() { return 1; }
        @Override public net.neoforged.neoforge.fluids.FluidStack getFluidInTank(int tank) {
            return gas.getFluid();
        }
        @Override public int getTankCapacity(int tank) { return gas.getCapacity(); }
        @Override public boolean isFluidValid(int tank,
                                              net.neoforged.neoforge.fluids.FluidStack stack) {
            return false;
        }
        @Override public int fill(net.neoforged.neoforge.fluids.FluidStack resource,
                                   net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction action) {
            return 0;
        }
        @Override public net.neoforged.neoforge.fluids.FluidStack drain(
                net.neoforged.neoforge.fluids.FluidStack resource,
                net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction action) {
            return gas.drain(resource, action);
        }
        @Override public net.neoforged.neoforge.fluids.FluidStack drain(int maxDrain,
                net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction action) {
            return gas.drain(maxDrain, action);
        }
    };

    /** Game time at which this well was placed. -1 until first placed. */
    private long placedAt = NOT_PLACED;

    /**
     * True if this well is the {@linkplain GasWellIndex earliest-placed}
     * well in its chunk. Only a first well produces.
     */
    private boolean first;

    // Field and output cache.
    private double richness = -1;
    /**
     * richnessAt is the game time of the last richness computation, and credit carries output in
     * thousandths of a millibucket between ticks.
     */
    private long richnessAt;
    private int credit;
    /**
     * One capability cache per side, created lazily by pushGas.
     */
    private final java.util.Map<net.minecraft.core.Direction,
            net.neoforged.neoforge.capabilities.BlockCapabilityCache<IFluidHandler, net.minecraft.core.Direction>> neighbours =
            new java.util.EnumMap<>(net.minecraft.core.Direction.class);
    /**
     * Game time before which pushGas does nothing.
     */
    private long sleepUntil;

    public GasWellBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GAS_WELL.get(), pos, state, 0);
    }

    public IFluidHandler fluids() {
        return gasPort;
    }

    public FluidTank gasTank() {
        return gas;
    }

    long placedAt() {
        return placedAt;
    }

    /**
     * Called by GasWellIndex.decide for every well in the chunk whenever the set of wells there
     * changes.
     */
    void setFirst(boolean first) {
        this.first = first;
    }

    public boolean isFirst() {
        return first;
    }

    public double richness() {
        return richness;
    }

    /**
     * The output per tick of a well at the given richness, in thousandths of
     * a millibucket, at least 1.
     */
    public static int milliRate(double richness) {
        // With WELL_MAX_OUTPUT at 2 and richness 0.37, this gives 2 * 1000 * 0.37 = 740; the floor
        // of 1 keeps even a richness-0 well producing.
        return (int) Math.max(1, Math.round(
                Config.WELL_MAX_OUTPUT.get() * 1000.0 * richness));
    }

    @Override
    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        fit(gas, Config.WELL_TANK.get());

        long time = level.getGameTime();
        // Richness starts at -1, so the first tick always computes it.
        if (richness < 0 || time - richnessAt >= RICHNESS_INTERVAL) {
            ChunkPos chunk = new ChunkPos(pos);
            richness = GasField.richness(GasField.seed(level), chunk.x, chunk.z,
                    Config.WELL_MIN_RICHNESS.get() / 100.0,
                    Config.WELL_RICHNESS_EXPONENT.get());
            richnessAt = time;
        }

        int room = Math.max(0, gas.getCapacity() - gas.getFluidAmount());
        boolean producing = first && room > 0;
        if (producing) {
            int milli = milliRate(richness);
            // Output builds up in credit: at 740 per tick, the first tick holds 740, and the
            // second reaches 1480, fills 1 mB and keeps 480. When room caps whole, only the
            // remainder below 1000 is kept, so any excess whole millibuckets are dropped.
            credit += milli;
            int whole = Math.min(credit / 1000, room);
            credit %= 1000;
            if (whole > 0) {
                gas.fill(new net.neoforged.neoforge.fluids.FluidStack(
                        ModFluids.NATURAL_GAS.get(), whole), IFluidHandler.FluidAction.EXECUTE);
            }
            // Flow is shown rounded to the nearest millibucket, but at least 1: 740 shows 1 and
            // 2600 shows 3.
            flow = Math.max(1, (milli + 500) / 1000);
        } else {
            // An idle well keeps no partial credit.
            credit = 0;
            flow = 0;
        }

        // A well that is not first reports CHUNK_OCCUPIED even when its tank is full.
        status = !first ? MachineStatus.CHUNK_OCCUPIED
                : producing ? MachineStatus.RUNNING : MachineStatus.FULL;
        showWorking(producing);
        // Pushing runs even when not producing, so a well that is not first can still empty what
        // it holds.
        pushGas(level);
    }

    /** Offer the stored gas to every neighbouring fluid handler. */
    private void pushGas(ServerLevel level) {
        if (gas.isEmpty() || level.getGameTime() < sleepUntil) return;
        int moved = 0;
        net.neoforged.neoforge.fluids.FluidStack proposal = null;
        for (net.minecraft.core.Direction side :
                net.minecraft.core.Direction.values()) {
            if (gas.isEmpty()) break;
            // Each cache targets the neighbour's face that points back at this well.
            IFluidHandler neighbour = neighbours.computeIfAbsent(side,
                    dir -> net.neoforged.neoforge.capabilities.BlockCapabilityCache.create(
                            net.neoforged.neoforge.capabilities.Capabilities.FluidHandler.BLOCK,
                            level, worldPosition.relative(dir), dir.getOpposite()))
                    .getCapability();
            if (neighbour == null) continue;
            // The proposal copy is reused, with its amount reset to what remains after earlier
            // neighbours have taken gas.
            if (proposal == null) {
                proposal = gas.getFluid().copy();
            } else {
                proposal.setAmount(gas.getFluidAmount());
            }
            int accepted = neighbour.fill(proposal,
                    IFluidHandler.FluidAction.EXECUTE);
            if (accepted > 0) {
                gas.drain(accepted, IFluidHandler.FluidAction.EXECUTE);
                moved += accepted;
            }
        }
        // Nothing was accepted: wait 10 ticks before trying again.
        if (moved <= 0) sleepUntil = level.getGameTime() + RETRY_TICKS;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide) {
            // placedAt is stamped only when none was loaded from NBT, so the original time
            // survives reloads and the well's rank in its chunk stays stable.
            if (placedAt == NOT_PLACED) placedAt = level.getGameTime();
            GasWellIndex.add(this);
        }
    }

    @Override
    public void setRemoved() {
        GasWellIndex.remove(this);
        super.setRemoved();
    }

    @Override
    public void clearRemoved() {
        super.clearRemoved();
        // Only a well that has already been through onLoad is re-registered; GasWellIndex.add
        // ignores a well that is already listed.
        if (placedAt != NOT_PLACED) GasWellIndex.add(this);
    }

    @Override
    public int dataCount() {
        return DATA_COUNT;
    }

    @Override
    public Rate rate() {
        return Rate.MB_PER_TICK;
    }

    @Override
    public int dataValue(int index) {
        return switch (index) {
            case DATA_GAS -> gas.getFluidAmount();
            case DATA_GAS_CAPACITY -> gas.getCapacity();
            // Reports thousandths, with the initial -1 shown as 0: richness 0.372 gives 372.
            case DATA_RICHNESS -> (int) Math.round(Math.max(0, richness) * 1000);
            case DATA_FLOW -> flow;
            case DATA_STATUS -> status.ordinal();
            default -> 0;
        };
    }

    @Override
    protected net.minecraft.world.inventory.MenuType<com.obnerel.voltium.machine.MachineMenu> menuType() {
        return ModMenus.GAS_WELL.get();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Gas", gas.writeToNBT(registries, new CompoundTag()));
        if (placedAt != NOT_PLACED) tag.putLong("Placed", placedAt);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        gas.readFromNBT(registries, tag.getCompound("Gas"));
        fit(gas, Config.WELL_TANK.get());
        // first is not saved; GasWellIndex recomputes it when the well registers on load.
        placedAt = tag.contains("Placed") ? tag.getLong("Placed") : NOT_PLACED;
    }
}
