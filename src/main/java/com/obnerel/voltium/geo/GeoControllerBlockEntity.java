package com.obnerel.voltium.geo;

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
import com.obnerel.voltium.registry.ModMenus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;

/** The shaft controller: owns the bore, measures the heat, and pushes the power out. */
public class GeoControllerBlockEntity extends MultiblockControllerBlockEntity {
    /**
     * dataValue maps these indices, and DATA_COUNT must stay one past the last of them.
     */
    public static final int DATA_WATER       = 0;
    public static final int DATA_WATER_CAPACITY = 1;
    public static final int DATA_ENERGY      = 2;
    public static final int DATA_CAPACITY    = 3;
    public static final int DATA_HEAT        = 4;  // the bore heat, permille
    public static final int DATA_DEPTH       = 5;  // pipes in the column
    public static final int DATA_FLOW        = 6;  // output, fe/t
    public static final int DATA_HEIGHT      = 7;  // the frame height
    public static final int DATA_STATUS      = 8;  // MachineStatus
    public static final int DATA_DRY         = 9;  // the dry power percent when running dry, 0 when not
    public static final int DATA_PREVIEW_SIZE = 10;
    public static final int DATA_COUNT       = 11;

    public static final int BUTTON_PREVIEW_SMALLER = 0;
    public static final int BUTTON_PREVIEW_LARGER  = 1;

    /** ticks of a full buffer while running before the status shows FULL */
    public static final int FULL_AFTER = 20;

    /** once dry, it stays dry until the tank holds this many ticks' worth of water */
    public static final int WET_AFTER = 20;

    /** ticks to wait before retrying a borehole reading that hit unloaded blocks */
    private static final int BOREHOLE_RETRY    = 20;

    private final FluidTank water = new FluidTank(Config.GEO_WATER_TANK.get(),
            stack -> stack.is(Fluids.WATER)) {
        @Override
        protected void onContentsChanged() {
            unsaved();
        }
    };

    private final IFluidHandler waterPort = new IFluidHandler() {
        @Override public int getTanks() { return 1; }
        @Override public FluidStack getFluidInTank(int tank) { return water.getFluid(); }
        @Override public int getTankCapacity(int tank) { return water.getCapacity(); }
        @Override public boolean isFluidValid(int tank, FluidStack stack) { return water.isFluidValid(stack); }
        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // An unformed plant takes no water.
            if (!isFormed()) {
                return 0;
            }
            return water.fill(resource, action);
        }
        // Water can be put in but never taken out.
        @Override public FluidStack drain(FluidStack resource, FluidAction action) {
            return FluidStack.EMPTY;
        }
        @Override public FluidStack drain(int maxDrain, FluidAction action) {
            return FluidStack.EMPTY;
        }
    };

    private final IEnergyStorage energy = new IEnergyStorage() {
        @Override public int receiveEnergy(int toReceive, boolean simulate) {
            return 0;
        }
        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            // A negative request takes nothing, and a request is never more than what is stored.
            int taken = Math.max(0, Math.min(stored, toExtract));
            if (taken > 0 && !simulate) {
                stored -= taken;
                unsaved();
            }
            return taken;
        }
        @Override public int getEnergyStored() {
            return stored;
        }
        @Override public int getMaxEnergyStored() {
            return capacity();
        }
        @Override public boolean canExtract() {
            return true;
        }
        @Override public boolean canReceive() {
            return false;
        }
    };

    private int stored;

    /** the warmth it has settled on, 0-1, on its way up to the heat it reads */
    private double warmth;

    /** the bore, as read off the column */
    private int pipes;
    private int lava;
    private int heat;
    private boolean boreholeKnown;
    private boolean boreholeWanted = true; // read the column on the next tick after (re)forming
    /**
     * Half of Long.MIN_VALUE so that now - boreholeAt cannot overflow on the first ticks.
     */
    private long boreholeAt = Long.MIN_VALUE / 2;

    /** the water ran out, so it makes power at the dry rate */
    private boolean dry;

    /** how long it has been sitting there full, counted only while it is running */
    private int fullTicks;

    /** the vent at the top of the frame, lit while the plant runs */
    @Nullable
    private BlockPos vent;
    private boolean ventLit;
    private boolean ventKnown;

    /** multiplies the ramp step, to speed up warming */
    private int hurry = 1;

    private final List<BlockCapabilityCache<IEnergyStorage, Direction>> outlets = new ArrayList<>();
    private boolean outletsKnown;

    /** No-one took any power from the buffer, so skip pushing until the clock reaches here. */
    private long sleepUntil;

    public GeoControllerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GEO_CONTROLLER.get(), pos, state, 0);
    }

    /** the most this shaft makes at full heat, FE/t */
    public static int nominalPower(int height) {
        // Height 5 gives the base power. With base 100 and 20 per layer, height 9 gives 180. A low
        // height that would go negative gives 0.
        return Math.max(0, Config.GEO_BASE_POWER.get() + Config.GEO_POWER_PER_LAYER.get() * (height - GeoShape.MIN_HEIGHT));
    }

    /** the water it runs through, mB/t */
    public static int waterPerTick(int height) {
        return Math.max(0, Config.GEO_BASE_WATER.get() + Config.GEO_WATER_PER_LAYER.get() * (height - GeoShape.MIN_HEIGHT));
    }

    /** The power the plant should be making at this warmth, reduced when it runs dry. Zero at rest. */
    public static int powerAt(int height, double warmth, boolean dry) {
        if (warmth <= 0.0) {
            return 0;
        }
        // Warmth above 1 adds nothing. The dry rate is a percent of the warm power.
        double power = nominalPower(height) * Math.min(1.0, warmth);
        if (dry) {
            power = power * Config.GEO_DRY_POWER.get() / 100.0;
        }
        return (int) Math.round(power);
    }

    /**
     * Counted lava source blocks in the cube around {@code center}, or -1 while any block in it is unloaded.
     */
    public static int countLava(LoadedBlocks blocks, BlockPos center, int radius) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int found = 0;
        // The cube has 2r+1 blocks a side: a radius of 2 reads 125 blocks. The first unloaded
        // block drops the partial count.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -radius; dy <= radius; dy++) {
                    BlockState state = blocks.get(pos.setWithOffset(center, dx, dy, dz));
                    if (state == null) {
                        return -1;
                    }
                    FluidState fluid = state.getFluidState();
                    if (fluid.isSource() && fluid.is(FluidTags.LAVA)) {
                        found++;
                    }
                }
            }
        }
        return found;
    }

    @Override
    protected MultiblockShape shape() {
        return GeoShape.SHAPE;
    }

    public IFluidHandler fluids() {
        return waterPort;
    }

    public IEnergyStorage energy() {
        return energy;
    }

    public FluidTank waterTank() {
        return water;
    }

    public int capacity() {
        return Config.GEO_BUFFER.get();
    }

    public int stored() {
        return stored;
    }

    public void setStored(int value) {
        stored = Mth.clamp(value, 0, capacity());
        unsaved();
    }

    /** how warm it has settled on, 0-1, where 1 is at full power */
    public double warmth() {
        return warmth;
    }

    /** the heat it reads off the bore, permille */
    public int heat() {
        return heat;
    }

    public int depth() {
        return pipes;
    }

    public int lavaSources() {
        return lava;
    }

    public boolean isDry() {
        return dry;
    }

    /** what it is making right now, FE/t, after the water and the warmth */
    public int output() {
        return flow;
    }

    @Override
    public MachineBlockEntity.Rate rate() {
        return MachineBlockEntity.Rate.FE_PER_TICK;
    }

    public int height() {
        Formation formation = formation();
        // 0 while the plant is not formed.
        return formation == null || formation.frame() == null ? 0 : formation.frame().height();
    }

    /** speeds up the warm-up by the given factor, at least 1 */
    public void hurry(int factor) {
        hurry = Math.max(1, factor);
    }

    /** Read the column again on the next tick. */
    public void requestBoreholeCheck() {
        boreholeWanted = true;
    }

    @Override
    protected void onFormationChanged() {
        outlets.clear();
        outletsKnown = false;
        // Pushing starts again at once with the new outlets.
        sleepUntil = 0;
        // The old vent is dimmed before vent is moved to the new frame, or the old one would stay
        // lit.
        lightVent(false);
        Formation formation = formation();
        Frame frame = formation == null ? null : formation.frame();
        vent = frame == null ? null : frame.at(1, 1, frame.height() - 1);
        // Forces one vent update on the next formed tick even if the lit state has not changed.
        ventKnown = false;
        boreholeKnown = false;
        boreholeWanted = true;
        pipes = 0;
        lava = 0;
        heat = 0;
    }

    /** Only a change in the bore column calls for a new reading. */
    @Override
    protected void columnChanged(BlockPos pos) {
        Formation formation = formation();
        Frame frame = formation == null ? null : formation.frame();
        if (frame == null) {
            return;
        }
        BlockPos.MutableBlockPos middle = frame.place(new BlockPos.MutableBlockPos(), 1, 1, 0);
        // Only X and Z are compared, so a change anywhere in the column, including the pipes below
        // the frame, calls for a new reading.
        if (pos.getX() == middle.getX() && pos.getZ() == middle.getZ()) {
            boreholeWanted = true;
        }
    }

    @Override
    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        tickStructure(level);
        // The buffer size comes from the config and can shrink between loads, and loading only
        // floors the stored energy at 0, so it is capped here.
        fit(water, Config.GEO_WATER_TANK.get());
        int capacity = capacity();
        if (stored > capacity) {
            stored = capacity;
        }

        Formation formation = formation();
        Frame frame = formation == null ? null : formation.frame();
        if (frame == null) {
            // An unformed plant loses its warmth and makes nothing.
            if (structureKnown() && warmth != 0.0) {
                warmth = 0;
                unsaved();
            }
            flow = 0;
            dry = false;
            status = MachineStatus.NOT_FORMED;
            showWorking(false);
            return;
        }

        long now = level.getGameTime();
        // A failed reading sets the clock back so the next try comes BOREHOLE_RETRY ticks later,
        // not a full interval later. With an interval of 200 at tick 1000, boreholeAt becomes 820
        // and the retry runs at 1020.
        if (boreholeWanted || now - boreholeAt >= Config.GEO_BOREHOLE_INTERVAL.get()) {
            boreholeWanted = false;
            boreholeAt = now;
            if (!checkBorehole(level, frame)) {
                boreholeAt = now - Config.GEO_BOREHOLE_INTERVAL.get() + BOREHOLE_RETRY;
            }
        }

        // With no reading nothing is made, but whatever is in the buffer is still pushed out.
        if (!boreholeKnown) {
            flow = 0;
            showWorking(false);
            pushEnergy(level, formation);
            return;
        }

        int height = frame.height();
        double target = heat / (double) GeoHeat.FULL;
        double step = (double) hurry / Math.max(1, Config.GEO_RAMP.get());
        double before = warmth;
        // Warmth moves toward the target by at most one step a tick, both up and down. With a ramp
        // of 200 and hurry 1 the step is 0.005, so 0 to 1 takes 200 ticks.
        warmth = warmth < target ? Math.min(target, warmth + step) : Math.max(target, warmth - step);

        int room = Math.max(0, capacity - stored);
        int need = waterPerTick(height);
        int have = water.getFluidAmount();
        // Once dry, it needs WET_AFTER ticks' worth of water before it counts as wet again.
        dry = warmth > 0 && (dry ? have < (long) need * WET_AFTER : have < need);
        int made = 0;
        // Nothing is made or drunk while the buffer is full. A dry plant drinks nothing, so its
        // tank can fill back up while it still makes power at the dry rate.
        if (room > 0 && warmth > 0) {
            if (!dry && need > 0) {
                water.drain(need, IFluidHandler.FluidAction.EXECUTE);
            }
            // Output is cut to the free room, so stored never passes capacity here.
            made = Math.min(room, powerAt(height, warmth, dry));
            stored += made;
        }
        // Count full ticks only while it is warm.
        if (room <= 0 && warmth > 0) {
            if (fullTicks < FULL_AFTER) {
                fullTicks++;
            }
        } else {
            fullTicks = 0;
        }

        // Checks run in order of precedence: no bore beats cold, cold beats full, and full beats
        // starting.
        if (pipes <= 0) {
            status = MachineStatus.NO_BOREHOLE;
        } else if (heat <= 0) {
            status = MachineStatus.TOO_COLD;
        } else if (fullTicks >= FULL_AFTER) {
            status = MachineStatus.FULL;
        } else if (warmth < target) {
            status = MachineStatus.STARTING;
        } else {
            status = MachineStatus.RUNNING;
        }

        flow = made;
        // Marked unsaved only when energy was made or the warmth changed.
        if (made > 0 || warmth != before) {
            unsaved();
        }
        boolean lit = showWorking(warmth > 0);
        if (lit != ventLit || !ventKnown) {
            lightVent(lit);
            ventKnown = true;
        }
        pushEnergy(level, formation);
    }

    /**
     * Walk the column and read the heat off it: depth and a small allowance for the lava. False while any block it needs is
     * unloaded.
     */
    private boolean checkBorehole(ServerLevel level, Frame frame) {
        LoadedBlocks blocks = new LoadedBlocks(level);
        BlockPos.MutableBlockPos pos = frame.place(new BlockPos.MutableBlockPos(), 1, 1, 0);
        int bottom = pos.getY();
        int count = 0;
        while (true) {
            // Walks down from one below the frame floor until the first block that is not a pipe.
            // Any unloaded block drops the whole reading, so the old values stay.
            pos.setY(bottom - count - 1);
            BlockState state = blocks.get(pos);
            if (state == null) {
                return false;
            }
            if (!GeoShape.isPipe(state)) {
                break;
            }
            count++;
        }

        int sources = 0;
        int found = 0;
        if (count > 0) {
            // The lava is counted around the lowest pipe. With no pipes there is no scan and the
            // heat is 0.
            pos.setY(bottom - count);
            sources = countLava(blocks, pos, Config.GEO_LAVA_RADIUS.get());
            if (sources < 0) {
                return false;
            }
            found = GeoHeat.total(pos.getY(), level.getMinBuildHeight(), sources);
        }

        // The first reading is always saved, later ones only when a value changed.
        if (count != pipes || sources != lava || found != heat || !boreholeKnown) {
            unsaved();
        }
        pipes = count;
        lava = sources;
        heat = found;
        boreholeKnown = true;
        return true;
    }

    /** Light or dim the vent, if it is loaded and still a vent. */
    private void lightVent(boolean lit) {
        ventLit = lit;
        if (level == null || vent == null || !level.isLoaded(vent)) {
            return;
        }
        BlockState state = level.getBlockState(vent);
        if (state.getBlock() instanceof GeoVentBlock && state.getValue(GeoVentBlock.LIT) != lit) {
            level.setBlock(vent, state.setValue(GeoVentBlock.LIT, lit), 3);
        }
    }

    /** Share the buffer out to the neighbours of the controller and the ports; the outlets are found once per formation. */
    private void pushEnergy(ServerLevel level, Formation formation) {
        // While sleeping, a buffer that nobody took from is not offered again for 10 ticks.
        if (stored <= 0 || level.getGameTime() < sleepUntil) {
            return;
        }
        if (!outletsKnown) {
            // Set before the lookup. onFormationChanged clears the list and this flag, so the
            // outlets are found again after any change.
            outletsKnown = true;
            addOutlets(level, formation, worldPosition);
            for (BlockPos port : formation.ports()) {
                addOutlets(level, formation, port);
            }
        }
        List<IEnergyStorage> targets = new ArrayList<>(outlets.size());
        for (int i = 0; i < outlets.size(); i++) {
            IEnergyStorage target = outlets.get(i).getCapability();
            if (target != null && target.canReceive()) {
                targets.add(target);
            }
        }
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
            // Blocks of the formation itself are skipped, so the plant never pushes into its own
            // ports.
            if (!formation.contains(outside)) {
                // The capability is read from the side of the neighbour that faces this block.
                outlets.add(BlockCapabilityCache.create(Capabilities.EnergyStorage.BLOCK, level, outside, direction.getOpposite()));
            }
        }
    }

    @Override
    public int dataCount() {
        return DATA_COUNT;
    }

    @Override
    public int dataValue(int index) {
        return switch (index) {
            case DATA_WATER -> water.getFluidAmount();
            case DATA_WATER_CAPACITY -> water.getCapacity();
            case DATA_ENERGY -> stored;
            case DATA_CAPACITY -> capacity();
            case DATA_HEAT -> heat;
            case DATA_DEPTH -> pipes;
            case DATA_FLOW -> flow;
            case DATA_HEIGHT -> height();
            case DATA_STATUS -> status.ordinal();
            // At least 1 while dry, since 0 means not dry, even when the dry power is set to 0.
            case DATA_DRY -> dry ? Math.max(1, Config.GEO_DRY_POWER.get()) : 0;
            case DATA_PREVIEW_SIZE -> previewSize();
            default -> 0;
        };
    }

    @Override
    protected MenuType<MachineMenu> menuType() {
        return ModMenus.GEOTHERMAL.get();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Water", water.writeToNBT(registries, new CompoundTag()));
        tag.putInt("Energy", stored);
        // Warmth is kept under the key "Level", which saved plants depend on.
        tag.putFloat("Level", (float) warmth);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        water.readFromNBT(registries, tag.getCompound("Water"));
        fit(water, Config.GEO_WATER_TANK.get());
        stored = Math.max(0, tag.getInt("Energy"));
        // A saved warmth outside 0-1 is pulled back into range.
        warmth = Mth.clamp(tag.getFloat("Level"), 0, 1);
    }

    @Override
    public PreviewSizes previewSizes() {
        return new PreviewSizes(GeoShape.MIN_HEIGHT, GeoShape.MAX_HEIGHT, 1, true);
    }

    @Override
    protected BuildPlan previewPlan(Direction facing, int size) {
        return GeoShape.plan(worldPosition, facing, size);
    }
}
