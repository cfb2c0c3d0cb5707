package com.obnerel.voltium.gas;

import com.obnerel.voltium.Config;
import com.obnerel.voltium.machine.EnergyShare;
import com.obnerel.voltium.machine.MachineBlockEntity;
import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.multiblock.BuildPlan;
import com.obnerel.voltium.multiblock.Formation;
import com.obnerel.voltium.multiblock.Frame;
import com.obnerel.voltium.multiblock.LoadedBlocks;
import com.obnerel.voltium.multiblock.MultiblockControllerBlockEntity;
import com.obnerel.voltium.multiblock.MultiblockShape;
import com.obnerel.voltium.registry.ModBlockEntities;
import com.obnerel.voltium.registry.ModFluids;
import com.obnerel.voltium.registry.ModMenus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;

/**
 * Controller of the gas turbine multiblock. It burns natural gas to spin a wheel whose speed runs
 * from 0 to 1, buffers the power made, and pushes it to the blocks beside the controller and the
 * ports. Ports present this controller's tank and buffer.
 */
public class GasTurbineControllerBlockEntity extends MultiblockControllerBlockEntity {

    /* Menu sync indices. */
    public static final int DATA_GAS = 0;
    public static final int DATA_GAS_CAPACITY = 1;
    public static final int DATA_ENERGY = 2;
    public static final int DATA_CAPACITY = 3;
    public static final int DATA_SPEED = 4;
    public static final int DATA_FLOW = 5;
    public static final int DATA_LENGTH = 6;
    public static final int DATA_STATUS = 7;
    public static final int DATA_PREVIEW_SIZE = 8;
    /**
     * Must stay one past the highest index; dataValue returns 0 for any other index.
     */
    public static final int DATA_COUNT = 9;

    public static final int BUTTON_PREVIEW_SMALLER = 0;
    public static final int BUTTON_PREVIEW_LARGER = 1;

    /** Clearance cells beyond each mouth that are swept for blocks. */
    public static final int CLEARANCE = 2;

    /**
     * A block placed in a mouth is noticed up to this many ticks late.
     */
    private static final int CLEARANCE_INTERVAL = 20;

    /** How often the exhaust hurts entities behind it, in ticks. */
    private static final int HEAT_INTERVAL = 10;

    /** Ticks idled at full buffer before the status reads IDLE. */
    public static final int IDLE_AFTER = 20;

    /**
     * Accepts only natural gas. The capacity is read from config here, and serverTick and
     * loadAdditional call fit with the current config value.
     */
    private final FluidTank gas = new FluidTank(Config.GAS_TURBINE_GAS_TANK.get(),
            stack -> stack.is(ModFluids.NATURAL_GAS.get())) {
        @Override
        protected void onContentsChanged() {
            unsaved();
        }
    };

    /**
     * Fills only while formed. Draining always returns empty, so gas leaves the tank only by being
     * burned.
     */
    private final IFluidHandler gasPort = new IFluidHandler() {
        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(final int tank) {
            return gas.getFluid();
        }

        @Override
        public int getTankCapacity(final int tank) {
            return gas.getCapacity();
        }

        @Override
        public boolean isFluidValid(final int tank, final FluidStack stack) {
            return gas.isFluidValid(stack);
        }

        @Override
        public int fill(final FluidStack resource, final FluidAction action) {
            return isFormed() ? gas.fill(resource, action) : 0;
        }

        @Override
        public FluidStack drain(final FluidStack resource, final FluidAction action) {
            return FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(final int maxDrain, final FluidAction action) {
            return FluidStack.EMPTY;
        }
    };

    /**
     * Extract-only. A negative request takes nothing; a request above the buffer takes what is
     * stored, e.g. 500 stored and 800 asked gives 500.
     */
    private final IEnergyStorage energy = new IEnergyStorage() {
        @Override
        public int receiveEnergy(final int toReceive, final boolean simulate) {
            return 0;
        }

        @Override
        public int extractEnergy(final int toExtract, final boolean simulate) {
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

    private int stored;
    private double speed;

    /** Blocks found in the mouths at the last sweep; checked server-side only. */
    private boolean blocked;

    /** Consecutive server ticks idling with a full buffer; see {@link #IDLE_AFTER}. */
    private int fullTicks;

    /**
     * Game time of the last clearance sweep. The start value makes the first
     * tick sweep; after that it runs every {@link #CLEARANCE_INTERVAL} ticks.
     */
    private long clearanceAt = Long.MIN_VALUE / 2;

    @Nullable
    private BlockPos intake;

    @Nullable
    private BlockPos exhaust;

    /** The LIT state the end blocks were last set to, so changes are edges. */
    private boolean endsLit;

    /**
     * While false, the next tick rewrites LIT even if endsLit already matches, so new end blocks
     * get the right state.
     */
    private boolean endsKnown;

    /** Ramp rates are multiplied by this. */
    private int hurry = 1;

    /** Capability caches of the neighbouring blocks that energy is pushed into. */
    private final List<BlockCapabilityCache<IEnergyStorage, Direction>> outlets = new ArrayList<>();

    /**
     * Outlets are built on the first push after a formation change, when a ServerLevel is at hand.
     */
    private boolean outletsKnown;

    /**
     * A server game time before which pushing is skipped — reset alongside
     * {@link #outlets} on formation changes.
     */
    private long sleepUntil;

    public GasTurbineControllerBlockEntity(final BlockPos pos, final BlockState state) {
        super(ModBlockEntities.GAS_TURBINE_CONTROLLER.get(), pos, state, 0);
    }

    /** Nominal power at full speed; the turbine only produces this while spun up. */
    public static int nominalPower(final int length) {
        // E.g. base 100, 20 per length and length 5 give 200.
        return Config.GAS_TURBINE_BASE_POWER.get()
                + Config.GAS_TURBINE_POWER_PER_LENGTH.get() * length;
    }

    /** Gas to sustain the turbine at full speed, per tick. */
    public static int gasPerTick(final int length) {
        return Math.max(1, Config.GAS_TURBINE_BASE_GAS.get()
                + Config.GAS_TURBINE_GAS_PER_LENGTH.get() * length);
    }

    /** Gas burned per tick while idling at a full buffer: the configured percentage of {@link #gasPerTick}, rounded up. */
    public static int idleGasPerTick(final int length) {
        // Adding 99 rounds up: with gasPerTick 30 and 25%, (750 + 99) / 100 = 8, not 7.
        return Math.max(1, (gasPerTick(length) * Config.GAS_TURBINE_IDLE_GAS.get() + 99) / 100);
    }

    /**
     * Power actually produced at {@code speed}: nominal at full speed, falling
     * off with the configured exponent (speed clamped to at most 1) and
     * nothing at all when stopped.
     */
    public static int powerAt(final int length, final double speed) {
        // E.g. nominal 200, speed 0.5 and exponent 2 give 200 * 0.25 = 50.
        if (speed <= 0.0) {
            return 0;
        }
        return (int) Math.round(nominalPower(length)
                * Math.pow(Math.min(1.0, speed), Config.GAS_TURBINE_POWER_EXPONENT.get()));
    }

    @Override
    protected MultiblockShape shape() {
        return GasTurbineShape.SHAPE;
    }

    public IFluidHandler fluids() {
        return gasPort;
    }

    public IEnergyStorage energy() {
        return energy;
    }

    public FluidTank gasTank() {
        return gas;
    }

    public int capacity() {
        return Config.GAS_TURBINE_BUFFER.get();
    }

    public int stored() {
        return stored;
    }

    public void setStored(final int value) {
        stored = Mth.clamp(value, 0, capacity());
        unsaved();
    }

    public double speed() {
        return speed;
    }

    public int output() {
        return flow;
    }

    @Override
    public MachineBlockEntity.Rate rate() {
        return MachineBlockEntity.Rate.FE_PER_TICK;
    }

    public int length() {
        final var formation = formation();
        return formation != null && formation.frame() != null ? formation.frame().length() : 0;
    }

    /** Whether a mouth was obstructed at the last sweep. */
    public boolean isBlocked() {
        return blocked;
    }

    /** Sets the ramp rate multiplier. */
    public void hurry(final int factor) {
        hurry = Math.max(1, factor);
    }

    @Override
    protected void onFormationChanged() {
        // lightEnds runs before intake and exhaust are moved, so it darkens the old end blocks.
        // The new ones are lit on the next tick because endsKnown is cleared.
        outlets.clear();
        outletsKnown = false;
        sleepUntil = 0;
        lightEnds(false);
        final var formation = formation();
        final Frame frame = formation == null ? null : formation.frame();
        if (frame == null) {
            intake = null;
            exhaust = null;
        } else {
            // Both ends sit at frame offsets (1, 1), at the first and last cell along the length.
            intake = frame.at(0, 1, 1);
            exhaust = frame.at(frame.length() - 1, 1, 1);
        }
        endsKnown = false;
        // Makes the next tick sweep the new frame at once.
        clearanceAt = Long.MIN_VALUE / 2;
    }

    @Override
    public void serverTick(final ServerLevel level, final BlockPos pos, final BlockState state) {
        // Runs first so the formation read below reflects this tick.
        tickStructure(level);

        // Runs every tick so a lowered config capacity shrinks the tank and clamps the buffer.
        fit(gas, Config.GAS_TURBINE_GAS_TANK.get());
        final int capacity = capacity();
        if (stored > capacity) {
            stored = capacity;
        }

        final var formation = formation();
        final Frame frame = formation == null ? null : formation.frame();
        if (frame == null) {
            // Spooling needs the structure; a lost formation stops the wheel.
            if (structureKnown() && speed != 0.0) {
                speed = 0.0;
                unsaved();
            }
            flow = 0;
            status = MachineStatus.NOT_FORMED;
            showWorking(false);
            return;
        }

        final long now = level.getGameTime();
        // The start value Long.MIN_VALUE / 2 makes this difference large and positive without
        // overflowing, as MIN_VALUE itself would.
        if (now - clearanceAt >= CLEARANCE_INTERVAL) {
            clearanceAt = now;
            checkClearance(level, frame);
        }

        final int length = frame.length();
        final int need = gasPerTick(length);
        final int room = Math.max(0, capacity - stored);
        // Per-tick change in speed. E.g. RAMP_UP 100 and hurry 1 give 0.01, so 100 ticks from stop
        // to full speed. Divisors below 1 are treated as 1.
        final double up = (double) hurry / Math.max(1, Config.GAS_TURBINE_RAMP_UP.get());
        final double down = (double) hurry / Math.max(1, Config.GAS_TURBINE_RAMP_DOWN.get());

        final double before = speed;
        boolean burning = false;
        int made = 0;

        // Priority: a blocked mouth beats a full buffer, which beats gas supply.
        if (blocked) {
            // Something is in a mouth: the wheel spins down.
            speed = Math.max(0.0, speed - down);
            status = MachineStatus.BLOCKED;
        } else if (room <= 0) {
            // Full buffer: a spinning turbine idles on a fraction of the gas
            // and keeps its speed; a stopped one stays stopped and reads FULL.
            final int idle = idleGasPerTick(length);
            if (speed <= 0.0) {
                status = MachineStatus.FULL;
            } else if (gas.getFluidAmount() >= idle) {
                gas.drain(idle, FluidTank.FluidAction.EXECUTE);
                burning = true;
                // Saturates at IDLE_AFTER so the counter cannot overflow.
                if (fullTicks < IDLE_AFTER) {
                    fullTicks++;
                }
                if (fullTicks >= IDLE_AFTER) {
                    // Sustained idling reads IDLE; a brief stretch keeps the
                    // previous running status.
                    status = MachineStatus.IDLE;
                } else if (status != MachineStatus.RUNNING && status != MachineStatus.STARTING) {
                    status = speed >= 1.0 ? MachineStatus.RUNNING : MachineStatus.STARTING;
                }
            } else {
                speed = Math.max(0.0, speed - down); // no gas: the wheel spins down
                status = MachineStatus.NO_GAS;
            }
        } else if (gas.getFluidAmount() >= need) {
            gas.drain(need, FluidTank.FluidAction.EXECUTE);
            burning = true;
            speed = Math.min(1.0, speed + up);
            // Speed rises before power is computed, so the first tick from a stop yields power at
            // speed `up`. Capping at room keeps stored within capacity.
            made = Math.min(room, powerAt(length, speed));
            stored += made;
            status = speed >= 1.0 ? MachineStatus.RUNNING : MachineStatus.STARTING;
        } else {
            speed = Math.max(0.0, speed - down);
            status = MachineStatus.NO_GAS;
        }
        // Only consecutive ticks idling at a full buffer count toward IDLE_AFTER.
        if ((room > 0 || blocked || !burning)) {
            fullTicks = 0;
        }
        flow = made;

        // Gas drains already mark the entity through onContentsChanged.
        if (made > 0 || speed != before) {
            unsaved();
        }

        // The end blocks show the turbine turning: lit while it burns gas.
        final boolean lit = showWorking(burning);
        // Blocks are written only when the lit state changes, or when endsKnown forces a write.
        if (lit != endsLit || !endsKnown) {
            lightEnds(lit);
            endsKnown = true;
        }

        // The exhaust hurts entities standing behind a running turbine.
        if (burning && speed > 0.0 && now % HEAT_INTERVAL == 0) {
            heat(level, frame);
        }

        // Runs even when blocked or out of gas, so the buffer still drains.
        pushEnergy(level, formation);
    }

    /**
     * Sweeps {@link #CLEARANCE} cells beyond each mouth for blocks that are not
     * replaceable or hold fluid. If any cell is not loaded, the previous result
     * stays.
     */
    private void checkClearance(final ServerLevel level, final Frame frame) {
        final LoadedBlocks loaded = new LoadedBlocks(level);
        final BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        boolean obstructed = false;
        for (int step = 1; step <= CLEARANCE; step++) {
            for (int side = 0; side < 2; side++) {
                // E.g. with length 5 and CLEARANCE 2, cells -1, -2, 5 and 6 along the frame are
                // swept.
                final int along = side == 0 ? -step : frame.length() - 1 + step;
                final BlockState state = loaded.get(frame.place(at, along, 1, 1));
                if (state == null) {
                    return; // the whole sweep is only valid if all of it was seen
                }
                // Waterlogged or liquid cells count as obstructed even when replaceable.
                if (!state.canBeReplaced() || !state.getFluidState().isEmpty()) {
                    obstructed = true;
                }
            }
        }
        blocked = obstructed;
    }

    /** Toggles the intake/exhaust blocks' LIT to mirror the wheel. */
    private void lightEnds(final boolean lit) {
        endsLit = lit;
        // endsLit is recorded even without a level.
        if (level == null) {
            return;
        }
        for (final BlockPos end : new BlockPos[] { intake, exhaust }) {
            if (end == null || !level.isLoaded(end)) {
                continue;
            }
            final BlockState state = level.getBlockState(end);
            // Flag 3 notifies neighbours and sends the change to clients.
            if (state.getBlock() instanceof GasTurbineEndBlock && state.getValue(GasTurbineEndBlock.LIT) != lit) {
                level.setBlock(end, state.setValue(GasTurbineEndBlock.LIT, lit), 3);
            }
        }
    }

    /** Burns whatever stands in the jet one cell behind the exhaust. */
    private void heat(final ServerLevel level, final Frame frame) {
        final float damage = Config.GAS_TURBINE_EXHAUST_DAMAGE.get().floatValue();
        if (damage <= 0) {
            return;
        }
        // One cell past the exhaust; the AABB is that block's unit cube.
        final BlockPos behind = frame.at(frame.length(), 1, 1);
        if (!level.isLoaded(behind)) {
            return;
        }
        for (final LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, new AABB(behind))) {
            entity.hurt(level.damageSources().inFire(), damage);
        }
    }

    /** Pushes buffered energy into the neighbours of the controller and the ports. */
    private void pushEnergy(final ServerLevel level, final Formation formation) {
        // sleepUntil is reset to 0 on formation changes, so new outlets are tried at once.
        if (stored <= 0 || level.getGameTime() < sleepUntil) {
            return;
        }
        if (!outletsKnown) {
            outletsKnown = true;
            addOutlets(level, formation, worldPosition);
            for (final BlockPos port : formation.ports()) {
                addOutlets(level, formation, port);
            }
        }
        final List<IEnergyStorage> targets = new ArrayList<>(outlets.size());
        for (int i = 0; i < outlets.size(); i++) {
            // Null when the neighbour has no energy storage on that face.
            final IEnergyStorage target = outlets.get(i).getCapability();
            if (target != null && target.canReceive()) {
                targets.add(target);
            }
        }
        // Only the amount reported as moved is taken off the buffer.
        final int moved = EnergyShare.share(targets, stored, false);
        if (moved > 0) {
            stored -= moved;
            unsaved();
        } else {
            // Nothing accepted energy: retry after 10 ticks instead of polling
            // every outlet every tick.
            sleepUntil = level.getGameTime() + RETRY_TICKS;
        }
    }

    private void addOutlets(final ServerLevel level, final Formation formation, final BlockPos from) {
        for (final Direction side : Direction.values()) {
            final BlockPos adjacent = from.relative(side);
            if (!formation.contains(adjacent)) {
                // Asks for the neighbour's face that touches this block.
                outlets.add(BlockCapabilityCache.create(Capabilities.EnergyStorage.BLOCK, level, adjacent,
                        side.getOpposite()));
            }
        }
    }

    @Override
    public int dataCount() {
        return DATA_COUNT;
    }

    @Override
    public int dataValue(final int index) {
        return switch (index) {
            case DATA_GAS -> gas.getFluidAmount();
            case DATA_GAS_CAPACITY -> gas.getCapacity();
            case DATA_ENERGY -> stored;
            case DATA_CAPACITY -> capacity();
            // Menu data are ints, so speed is sent in thousandths, e.g. 0.375 becomes 375.
            case DATA_SPEED -> (int) Math.round(speed * 1000.0);
            case DATA_FLOW -> flow;
            case DATA_LENGTH -> length();
            // The client must use the same MachineStatus order to decode this.
            case DATA_STATUS -> status.ordinal();
            case DATA_PREVIEW_SIZE -> previewSize();
            default -> 0;
        };
    }

    @Override
    protected MenuType<MachineMenu> menuType() {
        return ModMenus.GAS_TURBINE.get();
    }

    @Override
    protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Gas", gas.writeToNBT(registries, new CompoundTag()));
        tag.putInt("Energy", stored);
        // Stored as a float and clamped to 0..1 on load.
        tag.putFloat("Speed", (float) speed);
    }

    @Override
    protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        gas.readFromNBT(registries, tag.getCompound("Gas"));
        fit(gas, Config.GAS_TURBINE_GAS_TANK.get());
        // Only the lower bound is enforced here; serverTick clamps to capacity.
        stored = Math.max(0, tag.getInt("Energy"));
        speed = Mth.clamp(tag.getFloat("Speed"), 0.0F, 1.0F);
    }

    @Override
    public PreviewSizes previewSizes() {
        return new PreviewSizes(GasTurbineShape.MIN_LENGTH, GasTurbineShape.MAX_LENGTH, 1, false);
    }

    @Override
    protected BuildPlan previewPlan(final Direction facing, final int size) {
        return GasTurbineShape.plan(worldPosition, facing, size);
    }
}
