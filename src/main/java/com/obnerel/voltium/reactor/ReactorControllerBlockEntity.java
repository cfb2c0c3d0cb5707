package com.obnerel.voltium.reactor;

import com.obnerel.voltium.Config;
import com.obnerel.voltium.hall.CellGlow;
import com.obnerel.voltium.hall.HallControllerBlockEntity;
import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.multiblock.BuildPlan;
import com.obnerel.voltium.multiblock.Formation;
import com.obnerel.voltium.multiblock.Frame;
import com.obnerel.voltium.multiblock.LoadedBlocks;
import com.obnerel.voltium.multiblock.MultiblockControllerBlockEntity;
import com.obnerel.voltium.multiblock.MultiblockShape;
import com.obnerel.voltium.registry.ModBlockEntities;
import com.obnerel.voltium.registry.ModBlocks;
import com.obnerel.voltium.registry.ModMenus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Controller of the reactor: loads fuel rods into the core's cells, turns coolant water into
 * energy, and tracks the core temperature, scramming when it gets too hot.
 */
public class ReactorControllerBlockEntity extends HallControllerBlockEntity {
    // The menu's data slots, read and written from both ends.
    public static final int DATA_WATER = 0;
    public static final int DATA_WATER_CAPACITY = 1;
    public static final int DATA_ENERGY = 2;
    public static final int DATA_CAPACITY = 3;
    public static final int DATA_TEMPERATURE = 4;
    public static final int DATA_TEMPERATURE_LIMIT = 5;
    public static final int DATA_TEMPERATURE_WARN = 6;
    public static final int DATA_CONTROL = 7;
    public static final int DATA_FLOW = 8;
    public static final int DATA_CELLS_ACTIVE = 9;
    public static final int DATA_CELLS = 10;
    public static final int DATA_RODS = 11;
    public static final int DATA_STATUS = 12;
    public static final int DATA_SCRAM_LEFT = 13;
    public static final int DATA_SIDE = 14;
    public static final int DATA_PREVIEW_SIZE = 15;
    /**
     * One past the highest data index; dataValue answers 0 for anything from here up.
     */
    public static final int DATA_COUNT = 16;

    /** Menu buttons that resize the preview. */
    public static final int BUTTON_PREVIEW_SMALLER = 4;
    public static final int BUTTON_PREVIEW_LARGER = 5;

    /** Container slots: fresh rods in, burnt-out rods out. */
    public static final int SLOT_FUEL = 0;
    public static final int SLOT_SPENT = 1;
    public static final int SLOTS = 2;

    /** GUI positions: the fuel rod at the top, spent rods at the bottom. */
    public static final int[] SLOT_PLACES = {133, 23, 133, 56};

    /** Ticks to wait before reading the core again after a read that saw an unloaded slot. */
    private static final int CORE_RETRY = 20;

    /** Rod port: fuel rods go in while formed, spent rods come out. */
    private final IItemHandler rodPort = new IItemHandler() {
        @Override
        public int getSlots() {
            return SLOTS;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return items.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // The spent slot and an unformed reactor both refuse input, handing the whole stack
            // back untouched.
            if (slot != SLOT_FUEL || !isFormed()) {
                return stack;
            }
            return items.insertItem(slot, stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Only spent rods come out; loaded fuel can't be pulled back through the port.
            return slot == SLOT_SPENT ? items.extractItem(slot, amount, simulate) : ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return items.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return ReactorControllerBlockEntity.this.acceptsItem(slot, stack);
        }
    };

    private int loaded;
    private long burnt;
    private int spentWaiting;
    private double temperature;
    private int scramLeft;
    /** A trip lasts until the pause is over and the casing has cooled below the warning temperature. */
    private boolean tripped;

    /** Whether the core layout has been read for the current formation. */
    private boolean coreKnown;

    /** Whether to read the core at the next server tick. */
    private boolean coreWanted = true;

    /** When the core was last read; it is reread every recheck interval. */
    private long coreAt = Long.MIN_VALUE / 2;

    /** Side of the square core slice the column was read from. */
    private int coreSide;

    /** What sits in each core slot, {@code ReactorCore.EMPTY/CELL/ROD}. */
    private byte[] kind = new byte[0];

    /** Cell order by distance from the centre; first {@code loaded} entries are lit. */
    private int[] cellIndex = new int[0];

    private final CellGlow cellGlow = new CellGlow(ReactorShape::isFuelCell);
    private ReactorCore.Yield yield = ReactorCore.Yield.NONE;
    /**
     * Active-cell count the cached yield was computed for; -1 forces the next tick to recompute.
     */
    private int yieldFor = -1;
    private boolean glow;
    private int glowCells;

    /** Whether coolant ran short; stays set until the tank holds twenty ticks' worth. */
    private boolean dry;

    /** Ticks in a row the buffer has had no room, counted up to 20. */
    private int fullTicks;

    public ReactorControllerBlockEntity(BlockPos position, BlockState state) {
        super(ModBlockEntities.REACTOR_CONTROLLER.get(), position, state, SLOTS, Config.REACTOR_WATER_TANK.get());
    }

    @Override
    protected MultiblockShape shape() {
        return ReactorShape.SHAPE;
    }

    @Override
    protected boolean acceptsItem(int slot, ItemStack stack) {
        if (slot == SLOT_FUEL) {
            return stack.is(ModBlocks.FUEL_ROD.get());
        }
        return false;
    }

    @Override
    public IItemHandler rodPort() {
        return rodPort;
    }

    @Override
    public int capacity() {
        return Config.REACTOR_BUFFER.get();
    }

    @Override
    protected int waterCapacity() {
        return Config.REACTOR_WATER_TANK.get();
    }

    /** The core temperature. */
    public double temperature() {
        return temperature;
    }

    /** How many fuel rods are loaded; cells light in from the centre as this climbs. */
    public int loadedRods() {
        return loaded;
    }

    /** Sets the loaded rod count. */
    public void setLoadedRods(int rods) {
        // Negatives become 0; counts above the cell total are kept, and only the cell total's
        // worth produce.
        loaded = Math.max(0, rods);
        unsaved();
    }

    /** How many fuel cells the core has. */
    public int cells() {
        return coreKnown ? cellGlow.size() : 0;
    }

    /** How many cells are actually producing - limited by loaded rods. */
    public int activeCells() {
        return Math.min(cells(), loaded);
    }

    /** Ticks left on the SCRAM pause; nothing starts while this runs. */
    public int scramLeft() {
        return scramLeft;
    }

    /** Whether the reactor is down, by a trip or by heat. Both gate power and fuel consumption. */
    public boolean isShutDown() {
        // Must match the shut-down test in serverTick, which gates rod loading and power.
        return scramLeft > 0 || tripped || temperature >= Config.REACTOR_SCRAM_TEMPERATURE.get();
    }

    /**
     * Puts the reactor into a shut-down state - a trip pause and a hot casing - without waiting
     * for a real overheat.
     *
     * @param pause ticks of SCRAM pause
     * @param heat  the casing temperature to set
     */
    public void setShutDown(int pause, double heat) {
        scramLeft = Math.max(0, pause);
        // Sets the trip flag too, so the trip lasts until the pause ends and the casing drops
        // below the warning temperature.
        tripped = true;
        temperature = Math.max(0, heat);
        unsaved();
    }

    @Override
    protected int @Nullable [] slotPlaces() {
        return SLOT_PLACES;
    }

    @Override
    protected void onFormationChanged() {
        forgetOutlets();
        // A new or lost body may have a different core, so the column is reread next tick.
        coreWanted = true;
        Formation formation = formation();
        if (formation == null) {
            // No body means no core; darken whatever was glowing.
            coreKnown = false;
            yield = ReactorCore.Yield.NONE;
            yieldFor = -1;
            glow = false;
            glowCells = 0;
            cellGlow.wantFirst(0);
        } else if (level instanceof ServerLevel serverLevel) {
            award(serverLevel, "reactor");
        }
    }

    @Override
    protected void columnChanged(BlockPos position) {
        // A block changed somewhere in the column; read the core again at the next tick.
        if (!owns(position)) {
            return;
        }
        coreWanted = true;
        requestCheck();
    }

    /** Drops the loaded rods, less one partly burnt rod, and the spent rods still waiting. */
    @Override
    public void onBroken() {
        if (level != null) {
            // A partly burnt rod is not returned, so one fewer fresh rod drops when burnt is above
            // zero.
            drop(new ItemStack(ModBlocks.FUEL_ROD.get()), burnt > 0 ? loaded - 1 : loaded);
            drop(new ItemStack(ModBlocks.SPENT_FUEL_ROD.get()), spentWaiting);
            loaded = 0;
            burnt = 0;
            spentWaiting = 0;
        }
        super.onBroken();
        // Darkens the cells after the base breaking logic has run.
        cellGlow.darken(level);
    }

    @Override
    public void serverTick(ServerLevel level, BlockPos position, BlockState state) {
        tickStructure(level);

        fit(water, Config.REACTOR_WATER_TANK.get());
        // The buffer size comes from config and can now be below what was saved, so excess energy
        // is cut off.
        int capacity = capacity();
        if (stored > capacity) {
            stored = capacity;
        }

        int scram = Config.REACTOR_SCRAM_TEMPERATURE.get();

        // Count the scram pause down even while the body is not formed.
        if (scramLeft > 0) {
            // The pause counts down by hurry per tick, so a faster tick rate shortens it.
            scramLeft = Math.max(0, scramLeft - hurry);
            unsaved();
        }
        // Clear a trip once the pause is over and the casing has cooled below the warning
        // temperature.
        if (tripped && scramLeft <= 0 && temperature < Config.REACTOR_WARN_TEMPERATURE.get()) {
            tripped = false;
            unsaved();
        }

        Formation formation = formation();
        Frame frame = formation == null ? null : formation.frame();
        if (frame == null) {
            flow = 0;
            dry = false;
            rampTemperature(0);
            status = MachineStatus.NOT_FORMED;
            showWorking(false);
            stepGlow(level);
            return;
        }

        // Read the column on the recheck interval too, not only on notification.
        long time = level.getGameTime();
        int interval = Config.MULTIBLOCK_RECHECK_INTERVAL.get();
        // coreAt starts at Long.MIN_VALUE / 2 so this subtraction can't overflow, and the first
        // tick always reads.
        if (coreWanted || time - coreAt >= interval) {
            coreWanted = false;
            coreAt = time;
            if (!readCore(level, frame)) {
                // A slot wasn't loaded yet; retry soon instead of waiting out the interval.
                coreAt = time - interval + CORE_RETRY;
            }
        }
        if (!coreKnown) {
            flow = 0;
            showWorking(false);
            // Energy already buffered is still handed out while the core is unknown.
            pushEnergy(level, formation);
            return;
        }

        // Taken before this tick's possible scram, so a scram only stops output from the next tick
        // on.
        boolean shutDown = scramLeft > 0 || tripped || temperature >= scram;
        int cells = cellGlow.size();

        // No feed-in while the reactor is down.
        if (!shutDown && loaded < cells) {
            loadRods(cells - loaded);
        }
        storeSpent();
        // Spent rods the bottom slot could not take stop all power until the slot is emptied.
        boolean chute = spentWaiting > 0;
        int active = Math.min(cells, loaded);

        // readCore resets yieldFor, so a layout change recomputes even when the active count is
        // unchanged.
        if (active != yieldFor) {
            yield = yieldOf(active);
            yieldFor = active;
        }
        int power = shutDown || chute ? 0 : yield.power(control);
        int room = Math.max(0, capacity - stored);
        int made = Math.min(room, power);
        // Share of the demanded power that fit in the buffer; power 100 with room 40 gives load
        // 0.4.
        double load = power > 0 ? made / (double) power : 0;

        // Convert against what is actually coming out, so throttling saves coolant too.
        int need = made > 0 ? Math.max(1, (int) Math.ceil(made / (double) Config.REACTOR_FE_PER_WATER.get())) : 0;
        int have = water.getFluidAmount();
        boolean wanted = made > 0;
        // Hysteresis: going dry takes less than one tick's need, recovering takes 20 ticks' worth.
        // With need 3, dry below 3, wet again at 60.
        dry = wanted && (dry ? have < (long) need * WET_AFTER : have < need);
        if (dry) {
            // Without coolant nothing is made and the casing heats up.
            made = 0;
            // The heat rate is in hundredths of a degree per tick, scaled by hurry; the cooling
            // ramp is skipped while dry.
            temperature += Config.REACTOR_DRY_HEAT_UP.get() * hurry / 100.0;
            unsaved();
        } else {
            if (made > 0) {
                water.drain(need, IFluidHandler.FluidAction.EXECUTE);
                stored += made;
                // Fuel ages by what was actually made, so a throttled tick burns proportionally
                // less.
                burn(active, made, power);
            }
            // The target temperature shrinks with load, so a full buffer lets the core cool.
            rampTemperature(yield.temperature(control) * load);
        }
        // Only trips while power is wanted; a hot idle core still reports SCRAMMED through the
        // temperature check below.
        if (wanted && temperature >= scram) {
            scram(level, active);
        }

        // Saturates at 20; FULL shows only after 20 ticks in a row with no room.
        if (room <= 0 && power > 0) {
            if (fullTicks < FULL_AFTER) {
                fullTicks++;
            }
        } else {
            fullTicks = 0;
        }

        // A trip wins over everything it could come from.
        if (scramLeft > 0 || tripped || temperature >= scram) {
            status = MachineStatus.SCRAMMED;
        } else if (chute) {
            // Burnt-out rods have nowhere to go; the reactor pauses until the spent slot is emptied.
            status = MachineStatus.SPENT_FULL;
        } else if (active <= 0) {
            status = MachineStatus.NO_FUEL;
        } else if (control <= 0) {
            status = MachineStatus.IDLE;
        } else if (fullTicks >= FULL_AFTER) {
            status = MachineStatus.FULL;
        } else if (dry) {
            status = MachineStatus.NO_WATER;
        } else {
            status = temperature >= Config.REACTOR_WARN_TEMPERATURE.get()
                    ? MachineStatus.OVERHEATING
                    : MachineStatus.RUNNING;
        }
        flow = made;
        if (made > 0) {
            unsaved();
            // Award check only every 100 ticks of game time.
            if (made >= Config.REACTOR_FULL_POWER.get() && time % AWARD_INTERVAL == 0) {
                award(level, "reactor_full_power");
            }
        }

        // Relight the cells only when the lit state or the lit count changes.
        boolean lit = showWorking(made > 0 || dry);
        int glowing = Math.min(cells, loaded);
        if (lit != glow || glowing != glowCells) {
            glow = lit;
            glowCells = glowing;
            cellGlow.wantFirst(glow ? glowCells : 0);
        }
        stepGlow(level);
        pushEnergy(level, formation);
    }

    /** Moves the temperature toward where the core wants it, one ramp slice this tick. */
    private void rampTemperature(double target) {
        double before = temperature;
        if (temperature < target) {
            // Moves at most one ramp step toward the target and never overshoots it.
            temperature = Math.min(target, temperature + Config.REACTOR_HEAT_UP.get() * hurry / 100.0);
        } else if (temperature > target) {
            temperature = Math.max(target, temperature - Config.REACTOR_COOL_DOWN.get() * hurry / 100.0);
        }
        if (temperature != before) {
            unsaved();
        }
    }

    /** Pulls up to {@code wanted} rods from the top slot toward the cells. */
    private void loadRods(int wanted) {
        ItemStack fresh = items.getStackInSlot(SLOT_FUEL);
        if (fresh.isEmpty() || !fresh.is(ModBlocks.FUEL_ROD.get())) {
            return;
        }
        // Takes no more than requested and no more than the slot holds.
        int taken = items.extractItem(SLOT_FUEL, wanted, false).getCount();
        if (taken > 0) {
            loaded += taken;
            unsaved();
        }
    }

    /** Moves waiting burnt out rods into the bottom slot; stops when it can take no more. */
    private void storeSpent() {
        if (spentWaiting <= 0) {
            return;
        }
        ItemStack there = items.getStackInSlot(SLOT_SPENT);
        // Something other than spent rods blocks the slot.
        if (!there.isEmpty() && !there.is(ModBlocks.SPENT_FUEL_ROD.get())) {
            return;
        }
        // Room is bounded by both the slot limit and the spent rod's stack size; zero or less
        // moves nothing.
        int room = Math.min(items.getSlotLimit(SLOT_SPENT), new ItemStack(ModBlocks.SPENT_FUEL_ROD.get()).getMaxStackSize())
                - there.getCount();
        int moved = Math.min(room, spentWaiting);
        if (moved > 0) {
            items.setStackInSlot(SLOT_SPENT, new ItemStack(ModBlocks.SPENT_FUEL_ROD.get(), there.getCount() + moved));
            spentWaiting -= moved;
            unsaved();
        }
    }

    /**
     * Ages the loaded fuel by this tick's production and moves burnt-out rods to the spent
     * queue.
     */
    private void burn(int active, int made, int power) {
        // At control 100, hurry 1 and full output, each active cell adds 100 per tick, so a cell
        // burns one rod in REACTOR_FUEL_ROD_TICKS ticks.
        burnt += (long) active * control * hurry * made / Math.max(1, power);
        long rod = Config.REACTOR_FUEL_ROD_TICKS.get() * 100L;
        // A loop, so a large step can spend several rods in one tick.
        while (burnt >= rod && loaded > 0) {
            burnt -= rod;
            loaded--;
            spentWaiting++;
        }
        // With no rods loaded there is nothing left to burn.
        if (loaded <= 0) {
            burnt = 0;
        }
        storeSpent();
    }

    private void scram(ServerLevel level, int active) {
        scramLeft = Config.REACTOR_SCRAM_PAUSE.get();
        tripped = true;
        // Rounded down; 7 active cells at 30 percent lose 2 rods, and partial burn goes with them.
        int lost = (int) ((long) active * Config.REACTOR_SCRAM_ROD_LOSS.get() / 100);
        if (lost > 0) {
            loaded = Math.max(0, loaded - lost);
            burnt = 0;
        }
        unsaved();
        award(level, "reactor_scram");
    }

    /**
     * Reads the core slice out of the column. Returns whether every interior slot was loaded, so
     * a partly loaded column can be retried rather than read as empty casing.
     */
    private boolean readCore(ServerLevel level, Frame frame) {
        LoadedBlocks blocks = new LoadedBlocks(level);
        // The frame's edge on each side is not part of the core, so the slice is two shorter than
        // the frame.
        int side = frame.length() - 2;
        byte[] found = new byte[side * side];
        boolean[] lit = new boolean[side * side];
        List<Integer> order = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int index = 0; index < found.length; index++) {
            // Rows and columns are shifted by one to skip the frame edge.
            BlockState state = blocks.get(frame.place(pos, index / side + 1, index % side + 1, ReactorShape.CORE_LAYER));
            if (state == null) {
                // An unloaded slot leaves the previous core data unchanged.
                return false;
            }
            if (ReactorShape.isFuelCell(state)) {
                found[index] = ReactorCore.CELL;
                // The cells' current light state is passed on, so lights already on are not
                // redone.
                lit[index] = state.getValue(ReactorFuelCellBlock.LIT);
                order.add(index);
            } else if (ReactorShape.isControlRod(state)) {
                found[index] = ReactorCore.ROD;
            }
        }

        // Order the cells from the centre out, ties by slot index.
        int middle = side / 2;
        order.sort((first, second) -> {
            int a = distance(first, side, middle);
            int b = distance(second, side, middle);
            // Breaking ties by index keeps the lighting order stable between reads.
            return a != b ? Integer.compare(a, b) : Integer.compare(first, second);
        });
        BlockPos[] positions = new BlockPos[order.size()];
        int[] indices = new int[order.size()];
        boolean[] glowing = new boolean[order.size()];
        for (int i = 0; i < positions.length; i++) {
            int index = order.get(i);
            indices[i] = index;
            positions[i] = frame.at(index / side + 1, index % side + 1, ReactorShape.CORE_LAYER);
            glowing[i] = lit[index];
        }
        cellGlow.replace(level, positions, glowing);
        // Reapplies the current lit count to the new cell list.
        cellGlow.wantFirst(glow ? glowCells : 0);

        coreSide = side;
        kind = found;
        cellIndex = indices;
        coreKnown = true;
        yieldFor = -1;
        return true;
    }

    /** Squared distance of a slot from the centre of the slice. */
    private static int distance(int index, int side, int middle) {
        int row = index / side - middle;
        int column = index % side - middle;
        return row * row + column * column;
    }

    /**
     * The yield with the first {@code active} cells, centre out, powered.
     */
    private ReactorCore.Yield yieldOf(int active) {
        if (active <= 0) {
            return ReactorCore.Yield.NONE;
        }
        boolean[] on = new boolean[kind.length];
        // Bounded by cellIndex too, in case active exceeds the cells read.
        for (int i = 0; i < active && i < cellIndex.length; i++) {
            on[cellIndex[i]] = true;
        }
        return ReactorCore.compute(coreSide, kind, on);
    }

    /** Steps the cell lights toward the wanted state. */
    private void stepGlow(ServerLevel level) {
        cellGlow.step(level, Config.REACTOR_CELLS_PER_TICK.get());
        // Once the lights have settled, forget the cells of a core that is no longer known.
        if (!cellGlow.pending() && !coreKnown && !glow && cellGlow.size() > 0) {
            cellGlow.clear();
            cellIndex = new int[0];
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
            // Rounded, since data slots carry ints.
            case DATA_TEMPERATURE -> (int) Math.round(temperature);
            case DATA_TEMPERATURE_LIMIT -> Config.REACTOR_SCRAM_TEMPERATURE.get();
            case DATA_TEMPERATURE_WARN -> Config.REACTOR_WARN_TEMPERATURE.get();
            case DATA_CONTROL -> control;
            case DATA_FLOW -> flow;
            case DATA_CELLS_ACTIVE -> activeCells();
            case DATA_CELLS -> cells();
            case DATA_RODS -> loaded;
            // Sent as an ordinal, so reordering MachineStatus changes what the menu shows.
            case DATA_STATUS -> status.ordinal();
            case DATA_SCRAM_LEFT -> scramLeft;
            case DATA_SIDE -> side();
            case DATA_PREVIEW_SIZE -> previewSize();
            default -> 0;
        };
    }

    @Override
    protected MenuType<MachineMenu> menuType() {
        return ModMenus.REACTOR.get();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Rods", loaded);
        tag.putLong("Burn", burnt);
        tag.putInt("Spent", spentWaiting);
        // Stored as float, so the temperature loses precision across a save.
        tag.putFloat("Heat", (float) temperature);
        tag.putInt("Scram", scramLeft);
        tag.putBoolean("Tripped", tripped);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        loaded = Math.max(0, tag.getInt("Rods"));
        burnt = Math.max(0, tag.getLong("Burn"));
        spentWaiting = Math.max(0, tag.getInt("Spent"));
        temperature = Math.max(0, tag.getFloat("Heat"));
        scramLeft = Math.max(0, tag.getInt("Scram"));
        // Without a trip flag, infer it from a pending pause.
        tripped = tag.contains("Tripped") ? tag.getBoolean("Tripped") : scramLeft > 0;
    }

    @Override
    public PreviewSizes previewSizes() {
        return new PreviewSizes(ReactorShape.MIN_SIDE, ReactorShape.MAX_SIDE, 2, false);
    }

    /** Laid out at the preview's own size. */
    @Override
    protected BuildPlan previewPlan(Direction facing, int size) {
        return ReactorShape.plan(worldPosition, facing, size);
    }

    @Override
    public int firstPreviewButton() {
        return BUTTON_PREVIEW_SMALLER;
    }
}
