/*
 * A cryo station keeps liquid nitrogen in one tank that the outside world can fill but never
 * drain, while cable networks take nitrogen through use. Every LOOK_TICKS ticks, serverTick asks
 * CableNetworks.cooling for the cooled network beside the station and copies its cable, station
 * and demand counts into fields, along with a status. dataValue then hands those fields to the
 * menu by index. Loading or removing the station calls CableNetworks.changed, so nearby networks
 * are rebuilt and start or stop counting it.
 */
package com.obnerel.voltium.cable;

import com.obnerel.voltium.Config;
import com.obnerel.voltium.machine.MachineBlockEntity;
import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.registry.ModBlockEntities;
import com.obnerel.voltium.registry.ModFluids;
import com.obnerel.voltium.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * Holds liquid nitrogen for a superconductor network and reports on the network it cools.
 *
 * <p>The tank can only be filled from outside; the network draws the nitrogen through
 * {@link #use(int)}.
 */
public class CryoStationBlockEntity extends MachineBlockEntity {
    /**
     * These are the slot indices that dataValue answers. DATA_COUNT is what dataCount reports, so
     * it must stay one past the highest index.
     */
    public static final int DATA_NITROGEN = 0;
    public static final int DATA_NITROGEN_CAPACITY = 1;
    public static final int DATA_DEMAND = 2;
    public static final int DATA_CABLES = 3;
    public static final int DATA_STATIONS = 4;
    public static final int DATA_STATUS = 5;
    public static final int DATA_COUNT = 6;

    // How often, in ticks, the station looks up its network.
    private static final int LOOK_TICKS = 10;

    /**
     * The filter admits only liquid nitrogen. Every change of contents calls unsaved, so a fill or
     * a draw is marked for saving.
     */
    private final FluidTank tank = new FluidTank(Config.CRYO_STATION_TANK.get(),
            stack -> stack.is(ModFluids.LIQUID_NITROGEN.get())) {
        @Override
        protected void onContentsChanged() {
            unsaved();
        }
    };
    /**
     * This handler forwards queries and fill to the single tank and ignores the tank index. Both
     * drain overloads return FluidStack.EMPTY, so only use can lower the level.
     */
    private final IFluidHandler port = new IFluidHandler() {
        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            return CryoStationBlockEntity.this.tank.getFluid();
        }

        @Override
        public int getTankCapacity(int tank) {
            return CryoStationBlockEntity.this.tank.getCapacity();
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            return CryoStationBlockEntity.this.tank.isFluidValid(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            return CryoStationBlockEntity.this.tank.fill(resource, action);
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
     * These counts are written only by serverTick and are zero while no cooled network lists this
     * station. They are not saved, so they read zero after a load until the next look.
     */
    private int demand;
    private int cables;
    private int stations;

    public CryoStationBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CRYO_STATION.get(), pos, state, 0);
        this.status = MachineStatus.IDLE;
    }

    public IFluidHandler fluids() {
        return port;
    }

    public FluidTank tank() {
        return tank;
    }

    public int nitrogen() {
        return tank.getFluidAmount();
    }

    /**
     * Draws up to {@code amount} millibuckets, returning how much came out.
     */
    int use(int amount) {
        // EXECUTE drains for real, and the result is the amount actually removed. For example,
        // with 30 held and 50 asked, it returns 30.
        return tank.drain(amount, IFluidHandler.FluidAction.EXECUTE).getAmount();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only server levels keep cable networks. Dropping the networks here and beside this
        // position lets the next flood fill pick the station up.
        if (level instanceof ServerLevel server) {
            CableNetworks.changed(server, worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // A station gone changes the network beside it, which must stop counting it.
        if (level instanceof ServerLevel server) {
            CableNetworks.changed(server, worldPosition);
        }
    }

    @Override
    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        // The tank follows the configured capacity.
        fit(tank, Config.CRYO_STATION_TANK.get());
        // Only the capacity check runs every tick. The network lookup runs when game time is a
        // multiple of 10, that is, at 0, 10, 20 and so on.
        if (level.getGameTime() % LOOK_TICKS != 0) {
            return;
        }
        // Cooling is null when no cooled cable is beside the station or when the network found
        // does not list this position. Then everything resets and the status becomes NO_CABLE.
        // Otherwise the status is RUNNING when the network is cooled and NO_NITROGEN when it is
        // not.
        CableNetworks.Cooling cooling = CableNetworks.cooling(level, pos);
        if (cooling == null) {
            this.demand = 0;
            this.cables = 0;
            this.stations = 0;
            this.status = MachineStatus.NO_CABLE;
        } else {
            this.demand = cooling.demand();
            this.cables = cooling.cables();
            this.stations = cooling.stations();
            this.status = cooling.cooled() ? MachineStatus.RUNNING : MachineStatus.NO_NITROGEN;
        }
        // The working display is on only when a network was found and it is cooled.
        showWorking(cooling != null && cooling.cooled());
    }

    @Override
    public int dataCount() {
        return DATA_COUNT;
    }

    @Override
    public int dataValue(int index) {
        // An index outside the known slots reads as zero.
        return switch (index) {
            case DATA_NITROGEN -> tank.getFluidAmount();
            case DATA_NITROGEN_CAPACITY -> tank.getCapacity();
            case DATA_DEMAND -> demand;
            case DATA_CABLES -> cables;
            case DATA_STATIONS -> stations;
            // The status travels as its ordinal, so the menu side must decode it using the same
            // enum order.
            case DATA_STATUS -> status.ordinal();
            default -> 0;
        };
    }

    @Override
    protected MenuType<MachineMenu> menuType() {
        return ModMenus.CRYO_STATION.get();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only the tank is stored. The network counts are recomputed at the next look.
        tag.put("Nitrogen", tank.writeToNBT(registries, new CompoundTag()));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        tank.readFromNBT(registries, tag.getCompound("Nitrogen"));
        // The configured capacity is applied again right after reading, so the loaded tank matches
        // the config before its first tick.
        fit(tank, Config.CRYO_STATION_TANK.get());
    }
}
