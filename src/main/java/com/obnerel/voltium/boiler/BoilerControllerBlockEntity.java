/*
 * Runs the boiler multiblock's controller, a box of one fixed size that burns fuel items from one
 * slot to turn water from its water tank into steam in its steam tank. On each server tick,
 * serverTick checks the structure, lights a new lump once the last is spent, makes steam bounded
 * by rate, room, fuel and water, and then hands steam to neighbouring fluid handlers through
 * pushSteam. Fuel is measured in mB of steam by fuelValue, and water is used in whole mB, with any
 * surplus kept in steamCredit across ticks. The tanks are reached from outside through fluidPort,
 * which ports forward to; it only fills water, only drains steam, and only while formed.
 */
package com.obnerel.voltium.boiler;

import com.obnerel.voltium.Config;
import com.obnerel.voltium.machine.MachineBlockEntity;
import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.multiblock.BuildPlan;
import com.obnerel.voltium.multiblock.Formation;
import com.obnerel.voltium.multiblock.HollowBoxShape;
import com.obnerel.voltium.multiblock.MultiblockControllerBlockEntity;
import com.obnerel.voltium.multiblock.MultiblockShape;
import com.obnerel.voltium.registry.ModBlockEntities;
import com.obnerel.voltium.registry.ModBlocks;
import com.obnerel.voltium.registry.ModFluids;
import com.obnerel.voltium.registry.ModMenus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * The middle of the boiler.
 *
 * <p>Each server tick the boiler burns the fuel from its one slot and turns
 * water into steam, at most {@link Config#BOILER_STEAM_PER_TICK} mB a tick,
 * limited by the fuel left, the water and the room in the steam tank. Each mB
 * of water becomes {@link Config#BOILER_STEAM_PER_WATER} mB of steam.
 *
 * <p>Steam is pushed into every fluid handler next to the controller or one
 * of its ports.
 */
public class BoilerControllerBlockEntity extends MultiblockControllerBlockEntity {

    /** The boiler's only size. */
    public static final int EDGE = 3;

    /**
     * Index of the slot serverTick takes fuel lumps from.
     */
    public static final int SLOT_FUEL = 0;
    /**
     * Shared by every boiler: the structure check uses its three block-state tests, for boiler
     * casing, boiler port and air, and previewPlan lays out the ghost build from it.
     */
    private static final HollowBoxShape SHAPE = new HollowBoxShape(EDGE, EDGE, true, true,
            s -> s.is(ModBlocks.BOILER_CASING.get()),
            s -> s.is(ModBlocks.BOILER_PORT.get()),
            BlockBehaviour.BlockStateBase::isAir);

    /**
     * Indices of the values dataValue reports; DATA_COUNT is how many there are, and any other
     * index reads as 0.
     */
    public static final int DATA_WATER = 0;
    public static final int DATA_WATER_CAPACITY = 1;
    public static final int DATA_STEAM = 2;
    public static final int DATA_STEAM_CAPACITY = 3;
    /** Fuel left in the current lump, per thousand of its original. */
    public static final int DATA_BURN = 4;
    /**
     * Reported as the ordinal of the current MachineStatus.
     */
    public static final int DATA_STATUS = 5;
    /**
     * Steam made on the last tick in mB, set to 0 while unformed.
     */
    public static final int DATA_FLOW = 6;
    public static final int DATA_COUNT = 7;

    /**
     * Capacity comes from the config when the entity is built and is handed to fit again each
     * tick; the filter admits water only, and every change in contents calls unsaved().
     */
    private final FluidTank water = new FluidTank(Config.BOILER_WATER_TANK.get(),
            stack -> stack.is(Fluids.WATER)) {
        @Override
        protected void onContentsChanged() {
            unsaved();
        }
    };

    /**
     * Built like the water tank, but its filter admits only the mod's steam fluid.
     */
    private final FluidTank steam = new FluidTank(Config.BOILER_STEAM_TANK.get(),
            stack -> stack.is(ModFluids.STEAM.get())) {
        @Override
        protected void onContentsChanged() {
            unsaved();
        }
    };

    /** Steam still sitting in the lump being burnt, and how much it came with. */
    private long fuelLeft;
    /**
     * Both are counted in mB of steam, as fuelValue gives them; fuelTotal only feeds the DATA_BURN
     * gauge.
     */
    private long fuelTotal;
    /** Steam already paid for with water but not yet made. */
    private int steamCredit;

    /**
     * Where the steam leaves from: the neighbours of the controller and its ports.
     */
    private final List<BlockCapabilityCache<IFluidHandler, Direction>> outlets = new ArrayList<>();
    /**
     * Set once the outlet caches are built; onFormationChanged clears it with the list so they are
     * rebuilt for the new structure.
     */
    private boolean outletsKnown;

    /**
     * Game time before which pushSteam does nothing; 0 lets it run at once.
     */
    private long sleepUntil;

    public BoilerControllerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BOILER_CONTROLLER.get(), pos, state, 1);
    }

    /**
     * Steam one item of this stack is worth: its burn ticks scaled by the efficiency percent, then
     * multiplied by the steam rate. For example, 1600 ticks at 75% gives 1200, and at 5 mB a tick
     * that is 6000 mB; an item that doesn't burn is worth 0.
     */
    public static long fuelValue(ItemStack stack) {
        return (long) burnTicks(stack) * Config.BOILER_FUEL_EFFICIENCY.get() / 100L
                * Config.BOILER_STEAM_PER_TICK.get();
    }

    @Override
    protected MultiblockShape shape() {
        return SHAPE;
    }

    @Override
    protected boolean acceptsItem(int slot, ItemStack stack) {
        // Only items worth some steam may enter the fuel slot.
        return fuelValue(stack) > 0;
    }

    /**
     * Handler the ports forward their fluid calls to.
     */
    public IFluidHandler fluids() {
        return fluidPort;
    }

    public FluidTank waterTank() {
        return water;
    }

    public FluidTank steamTank() {
        return steam;
    }

    public long fuelLeft() {
        return fuelLeft;
    }

    @Override
    protected void onFormationChanged() {
        // Dropping the caches makes pushSteam rebuild them around the new structure, and clearing
        // sleepUntil lets it push at once.
        outlets.clear();
        outletsKnown = false;
        sleepUntil = 0;
    }

    @Override
    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        tickStructure(level);
        // Each tank is handed to fit with its configured capacity every tick, even while unformed.
        fit(water, Config.BOILER_WATER_TANK.get());
        fit(steam, Config.BOILER_STEAM_TANK.get());
        // An unformed boiler neither burns, makes steam nor pushes; it only reports NOT_FORMED and
        // zero flow.
        if (!isFormed()) {
            flow = 0;
            status = MachineStatus.NOT_FORMED;
            showWorking(false);
            return;
        }

        int perWater = Config.BOILER_STEAM_PER_WATER.get();
        // Clamped so a tank holding more than its capacity gives 0 room rather than a negative
        // number.
        int room = Math.max(0, steam.getCapacity() - steam.getFluidAmount());
        // What the water in the tank can still become, counting steam already made.
        long possible = steamCredit + (long) water.getFluidAmount() * perWater;
        boolean waiting = false;
        // A new lump is lit only once the last is spent and there is water or credit to use it on.
        // If roomToIgnite refuses, the item stays in the slot, and waiting records that fuel was
        // there but held back, which shows as FULL rather than NO_FUEL.
        if (fuelLeft <= 0 && possible > 0) {
            long value = fuelValue(items.getStackInSlot(SLOT_FUEL));
            if (roomToIgnite(value, room, steam.getCapacity())) {
                // One item is taken per lump, and its whole value becomes both fuelLeft and
                // fuelTotal.
                items.extractItem(SLOT_FUEL, 1, false);
                fuelLeft = value;
                fuelTotal = value;
            } else {
                waiting = value > 0;
            }
        }

        // Limited by the per-tick rate, the tank room, the fuel and the water.
        int made = (int) Math.min(Math.min(Config.BOILER_STEAM_PER_TICK.get(), room),
                Math.min(fuelLeft, possible));
        // For example, 10 mB a tick, 4 mB of room, 500 fuel and 1000 possible give made = 4.
        // Because made never exceeds possible, the water drained below never exceeds what the tank
        // holds.
        if (made > 0) {
            if (made > steamCredit) {
                // Water is drawn in whole mB, rounding up. With 3 steam per water, a credit of 1
                // and made 10, (10 - 1 + 2) / 3 = 3 mB is drained, so the credit rises to 10 and
                // ends at 0. With a credit of 0 and made 4, 2 mB is drained and 2 mB of credit
                // carries to the next tick.
                int waterUsed = (made - steamCredit + perWater - 1) / perWater;
                water.drain(waterUsed, IFluidHandler.FluidAction.EXECUTE);
                steamCredit += waterUsed * perWater;
            }
            steamCredit -= made;
            // Fuel is spent at one unit per mB of steam.
            fuelLeft -= made;
            // There is room for it all - that is what made was told.
            steam.fill(new FluidStack(ModFluids.STEAM.get(), made), IFluidHandler.FluidAction.EXECUTE);
            unsaved();
        }
        flow = made;
        // When nothing was made: if there is room and no held-back fuel, the shortage is water
        // when nothing is possible and fuel otherwise. A full tank and fuel waiting on
        // roomToIgnite both show as FULL.
        status = made > 0 ? MachineStatus.RUNNING
                : room > 0 && !waiting ? possible <= 0 ? MachineStatus.NO_WATER : MachineStatus.NO_FUEL
                        : MachineStatus.FULL;
        showWorking(made > 0);
        // Pushing runs on every formed tick, whether or not steam was made.
        pushSteam(level, state);
    }

    /**
     * Send the steam out: every fluid handler next to the controller or one of
     * its ports, outside the structure, is offered as much as it will take.
     */
    private void pushSteam(ServerLevel level, BlockState state) {
        Formation formation = formation();
        // Skipped while unformed, with nothing to send, or during the back-off set below.
        if (formation == null || steam.isEmpty() || level.getGameTime() < sleepUntil) {
            return;
        }
        // Outlet caches are built once per formation, on first use: the controller's neighbours
        // first, then each port's, which is also the order they are offered steam.
        if (!outletsKnown) {
            outletsKnown = true;
            addOutlets(level, formation, worldPosition);
            for (BlockPos port : formation.ports()) {
                addOutlets(level, formation, port);
            }
        }
        int moved = 0;
        FluidStack offer = null;
        for (int i = 0; i < outlets.size() && !steam.isEmpty(); i++) {
            IFluidHandler target = outlets.get(i).getCapability();
            // No fluid handler is there at present.
            if (target == null) {
                continue;
            }
            // One copy is reused; each later outlet is offered whatever steam earlier ones left.
            if (offer == null) {
                offer = steam.getFluid().copy();
            } else {
                offer.setAmount(steam.getFluidAmount());
            }
            int taken = target.fill(offer, IFluidHandler.FluidAction.EXECUTE);
            if (taken > 0) {
                steam.drain(taken, IFluidHandler.FluidAction.EXECUTE);
                moved += taken;
            }
        }
        // Any transfer leaves sleepUntil alone, so pushing goes on next tick.
        if (moved <= 0) {
            // Nobody took any - try again in 10 ticks instead of every tick.
            sleepUntil = level.getGameTime() + RETRY_TICKS;
        }
    }

    /** Caches the fluid handlers beside the given block that lie outside the structure. */
    private void addOutlets(ServerLevel level, Formation formation, BlockPos from) {
        for (Direction dir : Direction.values()) {
            BlockPos side = from.relative(dir);
            // Blocks of the structure itself, ports included, are skipped; each cache looks at the
            // neighbour's face that points back at from.
            if (!formation.contains(side)) {
                outlets.add(BlockCapabilityCache.create(Capabilities.FluidHandler.BLOCK,
                        level, side, dir.getOpposite()));
            }
        }
    }

    /**
     * Tank 0 is water and any other index means steam. Fills go only to the water tank and drains
     * only to the steam tank, so water can't be pulled out or steam pushed in; both are refused
     * while unformed.
     */
    private final IFluidHandler fluidPort = new IFluidHandler() {
        @Override
        public int getTanks() {
            return 2;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            return tank == 0 ? water.getFluid() : steam.getFluid();
        }

        @Override
        public int getTankCapacity(int tank) {
            return tank == 0 ? water.getCapacity() : steam.getCapacity();
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            return tank == 0 ? water.isFluidValid(stack) : steam.isFluidValid(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            return isFormed() ? water.fill(resource, action) : 0;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            return isFormed() ? steam.drain(resource, action) : FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return isFormed() ? steam.drain(maxDrain, action) : FluidStack.EMPTY;
        }
    };

    @Override
    public int dataCount() {
        return DATA_COUNT;
    }

    @Override
    public MachineBlockEntity.Rate rate() {
        return MachineBlockEntity.Rate.MB_PER_TICK;
    }

    @Override
    public int dataValue(int index) {
        return switch (index) {
            case DATA_WATER -> water.getFluidAmount();
            case DATA_WATER_CAPACITY -> water.getCapacity();
            case DATA_STEAM -> steam.getFluidAmount();
            case DATA_STEAM_CAPACITY -> steam.getCapacity();
            // Per mille of the lump left, and 0 before any lump was lit; for example, 1500 of 6000
            // left reads 250. The product is taken in long, and the min caps it at 1000.
            case DATA_BURN -> fuelTotal <= 0 ? 0 : (int) Math.min(1000, fuelLeft * 1000 / fuelTotal);
            case DATA_STATUS -> status.ordinal();
            case DATA_FLOW -> flow;
            default -> 0;
        };
    }

    @Override
    protected MenuType<MachineMenu> menuType() {
        return ModMenus.BOILER.get();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The tanks, the current lump and the leftover credit are saved, so burning resumes
        // mid-lump after a reload.
        tag.put("Water", water.writeToNBT(registries, new CompoundTag()));
        tag.put("Steam", steam.writeToNBT(registries, new CompoundTag()));
        tag.putLong("FuelLeft", fuelLeft);
        tag.putLong("FuelTotal", fuelTotal);
        tag.putInt("SteamCredit", steamCredit);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        water.readFromNBT(registries, tag.getCompound("Water"));
        steam.readFromNBT(registries, tag.getCompound("Steam"));
        // Loaded tanks are fitted to the current configured capacity. Stored numbers are clamped:
        // fuel and credit can't be negative, and fuelTotal never falls below fuelLeft.
        fit(water, Config.BOILER_WATER_TANK.get());
        fit(steam, Config.BOILER_STEAM_TANK.get());
        fuelLeft = Math.max(0, tag.getLong("FuelLeft"));
        fuelTotal = Math.max(fuelLeft, tag.getLong("FuelTotal"));
        steamCredit = Math.max(0, tag.getInt("SteamCredit"));
    }

    @Override
    public PreviewSizes previewSizes() {
        // One box, one size.
        return PreviewSizes.fixed(EDGE);
    }

    @Override
    protected BuildPlan previewPlan(Direction facing, int size) {
        // Ghost build for the one size, laid out from the controller's position and facing with
        // the default casing and port states.
        return SHAPE.plan(worldPosition, facing, size,
                ModBlocks.BOILER_CASING.get().defaultBlockState(),
                ModBlocks.BOILER_PORT.get().defaultBlockState());
    }
}
