/*
 * Turns steam into buffered energy once per server tick and pushes that energy to neighbours.
 * Steam enters only through the fill-only steamPort, which feeds a tank that accepts steam alone.
 * serverTick spends as much steam as the per-tick cap, the tank and the buffer's free room allow,
 * records the output and status, then calls pushEnergy. dataValue exposes six values to the menu,
 * and the tank is saved next to the inherited energy.
 */
package com.obnerel.voltium.machine;

import com.obnerel.voltium.Config;
import com.obnerel.voltium.registry.ModBlockEntities;
import com.obnerel.voltium.registry.ModFluids;
import com.obnerel.voltium.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * A generator that spends steam from its tank to fill its energy buffer, and pushes that energy to its neighbours.
 */
public class SteamTurbineBlockEntity extends PowerBlockEntity {

    /** The steam waiting to be spent. Only accepts steam. */
    private final FluidTank steam = new FluidTank(Config.TURBINE_STEAM_TANK.get(), s -> s.is(ModFluids.STEAM.get())) {
        @Override
        protected void onContentsChanged() {
            // Any fill or drain marks the block entity as changed, so the tank is written out on
            // the next save.
            unsaved();
        }
    };

    /** The piped-fluid view of {@link #steam}: it can be filled, but never drained. */
    private final IFluidHandler steamPort = new IFluidHandler() {
        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            return steam.getFluid();
        }

        @Override
        public int getTankCapacity(int tank) {
            return steam.getCapacity();
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            return steam.isFluidValid(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // Filling goes through the tank, so its steam-only validator and its capacity decide
            // how much is accepted.
            return steam.fill(resource, action);
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            // Both drain forms return nothing, so pipes can push steam in but never pull it out.
            return FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return FluidStack.EMPTY;
        }
    };

    /** The fluid face: steam in only. */
    public IFluidHandler fluids() {
        return steamPort;
    }

    /** Exposed to the menu. */
    public FluidTank steamTank() {
        return steam;
    }

    public SteamTurbineBlockEntity(BlockPos pos, BlockState state) {
        // Zero inventory slots, so the turbine holds no items.
        super(ModBlockEntities.STEAM_TURBINE.get(), pos, state, 0);
    }

    @Override
    public int capacity() {
        // Read from the config on every call, so the buffer limit and its reported maximum follow
        // the current setting.
        return Config.TURBINE_BUFFER.get();
    }

    @Override
    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        // The same resizing call used after loading, repeated every tick before any steam is
        // spent.
        fit(steam, Config.TURBINE_STEAM_TANK.get());

        int fePerSteam = Config.TURBINE_FE_PER_STEAM.get();
        // Worked case: a per-tick cap of 100, 40 FE per steam, 500 steam and 70 room give an
        // allowance of 2 and room/40 = 1, so 1 steam is spent and the buffer gains 40. Dividing
        // room rounds down, so the buffer never passes capacity.
        int room = room();

        // At most the per-tick output cap's worth of steam, but always at least one unit.
        int allowance = Math.max(1, Config.TURBINE_FE_PER_TICK.get() / fePerSteam);

        // Limited further by the steam in the tank and by what the buffer has room for.
        int spend = Math.min(Math.min(allowance, steam.getFluidAmount()), room / fePerSteam);

        if (spend > 0) {
            steam.drain(spend, IFluidHandler.FluidAction.EXECUTE);
            stored += spend * fePerSteam;
            unsaved();
        }

        // flow is the FE made this tick, and 0 when idle. When nothing is spent and there is too
        // little room for one steam unit, the status is FULL even if the tank is also empty.
        // Otherwise the tank must be empty, which gives NO_STEAM.
        flow = spend * fePerSteam;
        status = spend > 0 ? MachineStatus.RUNNING
                : room < fePerSteam ? MachineStatus.FULL
                : MachineStatus.NO_STEAM;

        showWorking(spend > 0);
        // Pushing after generation lets energy made this tick leave in the same tick.
        pushEnergy(level);
    }

    // ---- menu sync ----

    public static final int DATA_ENERGY = 0;
    public static final int DATA_CAPACITY = 1;
    public static final int DATA_STEAM = 2;
    public static final int DATA_STEAM_CAPACITY = 3;
    public static final int DATA_FLOW = 4;
    public static final int DATA_STATUS = 5;
    public static final int DATA_COUNT = 6;

    @Override
    public int dataCount() {
        return DATA_COUNT;
    }

    @Override
    public int dataValue(int index) {
        // Unknown indices read as 0. Status is sent as its ordinal, so the menu must decode it
        // using the same enum order.
        return switch (index) {
            case DATA_ENERGY -> stored;
            case DATA_CAPACITY -> capacity();
            case DATA_STEAM -> steam.getFluidAmount();
            case DATA_STEAM_CAPACITY -> steam.getCapacity();
            case DATA_FLOW -> flow;
            case DATA_STATUS -> status.ordinal();
            default -> 0;
        };
    }

    @Override
    protected MenuType<MachineMenu> menuType() {
        return ModMenus.STEAM_TURBINE.get();
    }

    // ---- persistence ----

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Steam is stored under its own key, next to the Energy value written by the superclass.
        tag.put("Steam", steam.writeToNBT(registries, new CompoundTag()));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        steam.readFromNBT(registries, tag.getCompound("Steam"));
        fit(steam, Config.TURBINE_STEAM_TANK.get()); // bring the loaded tank to the configured size
    }
}
