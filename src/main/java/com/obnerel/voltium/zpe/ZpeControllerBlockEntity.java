package com.obnerel.voltium.zpe;

import com.obnerel.voltium.Config;
import com.obnerel.voltium.hall.CellGlow;
import com.obnerel.voltium.machine.EnergyShare;
import com.obnerel.voltium.machine.MachineBlock;
import com.obnerel.voltium.machine.MachineBlockEntity;
import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.multiblock.BuildPlan;
import com.obnerel.voltium.multiblock.Formation;
import com.obnerel.voltium.multiblock.Frame;
import com.obnerel.voltium.multiblock.MultiblockControllerBlockEntity;
import com.obnerel.voltium.multiblock.MultiblockShape;
import com.obnerel.voltium.registry.ModBlockEntities;
import com.obnerel.voltium.registry.ModBlocks;
import com.obnerel.voltium.registry.ModMenus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * The ZPE reactor controller. It works in two phases:
 *
 * CHARGING — buffered energy is pushed into the start energy. Once that is
 * full and the field holds at the current tuning, it switches to RUNNING.
 *
 * RUNNING — the field fills the buffer according to the tuning. If the
 * tuning drops below the collapse line, the buffer is emptied and it falls
 * back to CHARGING.
 */
public class ZpeControllerBlockEntity extends MultiblockControllerBlockEntity {
    /** Stored energy and capacity, split into low and high ints for the menu. */
    public static final int DATA_ENERGY_LOW = 0;
    public static final int DATA_ENERGY_HIGH = 1;
    public static final int DATA_CAPACITY_LOW = 2;
    public static final int DATA_CAPACITY_HIGH = 3;

    /** How much of the start energy has been pushed in - the charge gauge. */
    public static final int DATA_START_LOW = 4;
    public static final int DATA_START_HIGH = 5;
    public static final int DATA_START_ENERGY_LOW = 6;
    public static final int DATA_START_ENERGY_HIGH = 7;

    /** FE the field made last tick. */
    public static final int DATA_FLOW = 8;
    /** The height's rating — what a fully tuned field should give. */
    public static final int DATA_POWER = 9;

    /** The frequency set on the controller. NOT the live, drifting
     *  resonance; that is DATA_RESONANCE. */
    public static final int DATA_FREQUENCY = 10;

    /** The resonance right now, in tenths. */
    public static final int DATA_RESONANCE = 11;

    /** The tuning fraction, permille. */
    public static final int DATA_TUNING = 12;

    /** How many stabilizers are in. */
    public static final int DATA_STABILIZERS = 13;

    /** The reached height, 0 while unformed. */
    public static final int DATA_HEIGHT = 14;

    /** {@link MachineStatus} ordinal; a wire format, don't reorder. */
    public static final int DATA_STATUS = 15;

    /** Where the field gives out and where the warning starts, as whole
     *  percents. */
    public static final int DATA_COLLAPSE_PERCENT = 16;
    public static final int DATA_WARN_PERCENT = 17;
    public static final int DATA_PREVIEW_SIZE = 18;

    /**
     * One past the highest data index; the menu syncs indices 0 to DATA_COUNT - 1.
     */
    public static final int DATA_COUNT = 19;

    /**
     * Preview buttons follow the dial's ids 0 to 3; firstPreviewButton() reports 4.
     */
    public static final int BUTTON_PREVIEW_SMALLER = 4;
    public static final int BUTTON_PREVIEW_LARGER = 5;

    public static final int BUTTON_DOWN_10 = 0;
    public static final int BUTTON_DOWN_1 = 1;
    public static final int BUTTON_UP_1 = 2;
    public static final int BUTTON_UP_10 = 3;

    /**
     * Stabilizer slots the controller holds, one item each.
     */
    public static final int SLOTS = 4;
    /**
     * An x and y per slot, in slot order: four pairs for the four slots.
     */
    public static final int[] SLOT_PLACES = {115, 23, 133, 23, 115, 41, 133, 41};
    public static final int FULL_STABILIZERS = 4;

    /** The dial's range. */
    public static final int MIN_FREQUENCY = 0;
    public static final int MAX_FREQUENCY = 100;

    /** Resonance wanders around this middle by the two swings, staying
     *  inside the dial's range. */
    private static final double RESONANCE_MIDDLE = 50.0;
    private static final double SLOW_SWING = 30.0;
    private static final double QUICK_SWING = 12.0;
    /** How much faster the second wave turns than the first. */
    private static final double QUICK_RATE = 2.7;
    /** Drift added per tick with no stabilizers in. */
    private static final int DRIFT_STEP = 60;
    /** Ticks without room before the status reads FULL. */
    public static final int FULL_AFTER = 20;

    /**
     * Advancements are awarded on an interval to the players near the
     * reactor rather than on a trigger.
     */
    private static final int AWARD_INTERVAL = 100;
    private static final double AWARD_RANGE = 64.0;

    /** How far a readout must move before the client is sent an update. */
    private static final int TUNING_STEP = 50;
    private static final int ALARM_STEP = 50;
    private static final int CHARGE_STEP = 25;

    /** Ticks per half of the drifting flicker. */
    public static final int FLICKER_TICKS = 20;

    /** The wanted value while dimmed; never a lit count, so switching to or
     *  from it always rewrites the glow. */
    private static final int FLICKER_DIM = -2;

    public enum Phase {
        /**
         * Pushing the start energy in.
         */
        CHARGING,
        RUNNING;
        private static final Phase[] VALUES = values();

        /** Out-of-range ids land on charging rather than crashing. */
        static Phase byId(int id) {
            // Covers corrupt or negative saved bytes as well as ids past the end.
            return id < 0 || id >= VALUES.length ? CHARGING : VALUES[id];
        }
    }

    /**
     * Takes energy while charging and the start energy is not yet full;
     * gives energy only while running.
     */
    private final IEnergyStorage energy = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            if (!takesEnergy()) {
                return 0;
            }

            // While charging, stored plus start never goes past the start energy, so the buffer
            // only takes what the charge still needs. Example: start energy 1000, start 600,
            // stored 300 gives room 100, or less if the capacity is smaller.
            long room = Math.min(
                    capacity() - stored,
                    startEnergy() - start - stored
            );

            // Room goes negative when stored is above capacity or start energy after a config or
            // height change; the max with 0 then takes nothing, as it does for a negative request.
            int taken = (int) Math.max(0, Math.min(room, toReceive));
            if (taken > 0 && !simulate) {
                stored += taken;
                unsaved();
            }
            return taken;
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            if (!givesEnergy()) {
                return 0;
            }
            int taken = (int) Math.max(0, Math.min(stored, toExtract));
            if (taken > 0 && !simulate) {
                stored -= taken;
                unsaved();
            }
            return taken;
        }

        @Override
        public int getEnergyStored() {
            // Stored and capacity are longs; they read as Integer.MAX_VALUE when above it.
            return (int) Math.min(Integer.MAX_VALUE, stored);
        }

        @Override
        public int getMaxEnergyStored() {
            return (int) Math.min(Integer.MAX_VALUE, capacity());
        }

        @Override
        public boolean canExtract() {
            return givesEnergy();
        }

        @Override
        public boolean canReceive() {
            return takesEnergy();
        }
    };

    private long stored;
    private long start;
    private long drift;

    /**
     * The set frequency.
     */
    private int frequency = 50;

    /** Saved rather than derived from {@code start}, which is 0 both when
     *  freshly formed and when running. */
    private Phase phase = Phase.CHARGING;
    private int height;
    /**
     * Ticks spent full, capped at {@code FULL_AFTER}.
     */
    private int fullTicks;
    /** Charge speed multiplier, at least 1. */
    private int hurry = 1;

    /** What the readouts show, sent rather than read live. */
    private int tuning;
    /**
     * -1 means never sent, which forces the first update.
     */
    private int tuningSent = -1;

    private int alarm;
    private int alarmSent = -1;

    private int charge;
    private int chargeSent = -1;

    /**
     * Game time the field last lost the lock, 0 if it has not.
     */
    private long broke;

    /**
     * Set when the client needs an update regardless of the readout steps.
     */
    private boolean viewChanged;

    /**
     * The glowing cells of the field column.
     */
    private final CellGlow field = new CellGlow(ZpeShape::isGlowing);

    /**
     * What the field was last asked to show: a lit count, or
     * {@code FLICKER_DIM}. {@code -1} forces the first write.
     */
    private int fieldWant = -1;

    /**
     * Which cells stay lit while drifting dims the field, in the glow's
     * cell order.
     */
    private boolean[] flickerOrder = new boolean[0];

    /** Neighbouring energy receivers, cached until the formation changes. */
    private final List<BlockCapabilityCache<IEnergyStorage, Direction>> outlets = new ArrayList<>();
    private boolean outletsKnown;
    private long sleepUntil;

    public ZpeControllerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ZPE_CONTROLLER.get(), pos, state, SLOTS);
    }

    public static int power(int height) {
        if (!ZpeShape.isHeight(height)) {
            return 0;
        }
        /* Linear from the minimum at the lowest height to the maximum at
         * the tallest. */
        long min = Config.ZPE_MIN_POWER.get();
        long max = Config.ZPE_MAX_POWER.get();
        // Multiplies before dividing by 6 so little is lost to truncation. Example: min 1000, max
        // 7000, height 44 gives 1000 + 6000 * 3 / 6 = 4000.
        return (int) (min + (max - min) * (height - 41) / 6L);
    }

    /**
     * Enough for the configured buffer ticks at this height's power, and
     * never less than two ticks of start charging.
     */
    public static long capacity(int height) {
        if (!ZpeShape.isHeight(height)) {
            return 0;
        }

        // Example: 200 buffer ticks at 4000 FE per tick gives 800000, unless two ticks of start
        // charging is more.
        return Math.max(
                (long) Config.ZPE_BUFFER_TICKS.get() * power(height),
                2L * Config.ZPE_START_PER_TICK.get());
    }

    public static long startEnergy() {
        return Config.ZPE_START_ENERGY.get();
    }

    public static long joined(int low, int high) {
        // The low int is masked so a negative low half does not sign-extend over the high half.
        // Example: low -1, high 0 gives 4294967295.
        return (long) high << 32 | (low & 0xFFFFFFFFL);
    }

    /**
     * Where the resonance stands for a drift and a position. Seeded by the
     * position so reactors drift differently; two sine waves make the drift.
     */
    public static double resonance(long drift, BlockPos pos) {
        /* The low bits pick where the first wave starts; the next bits pick
         * the second wave's phase shift. */
        long seed = Mth.getSeed(pos.getX(), pos.getY(), pos.getZ());
        // Each takes 16 bits of the seed and turns them into an angle in [0, 2π).
        double start = (seed & 0xFFFFL) / 65536.0 * Math.PI * 2.0;
        double shift = ((seed >>> 16) & 0xFFFFL) / 65536.0 * Math.PI * 2.0;

        // One full turn of the slow wave takes DRIFT_STEP times the period in drift, which is the
        // period in ticks with no stabilizers in. The long cast keeps the product from overflowing
        // int.
        double theta = start + 2 * Math.PI * drift / (DRIFT_STEP * (long) Config.ZPE_DRIFT_PERIOD.get());

        // The swings add up to at most 42, so the resonance stays within 8..92, inside the dial's
        // 0..100.
        return RESONANCE_MIDDLE
                + SLOW_SWING * Math.sin(theta)
                + QUICK_SWING * Math.sin(QUICK_RATE * theta + shift);
    }

    /**
     * The field's response at a frequency, 0..1, from the gap between
     * where it is dialled and where it resonates.
     */
    public static double tuning(int frequency, double resonance) {
        double distance = frequency - resonance;
        double width = Config.ZPE_BANDWIDTH.get();
        /* A Gaussian falloff around the resonance. */
        return Math.exp(-(distance * distance) / (2.0 * width * width));
    }

    /** Whether the field holds at this tuning. */
    public static boolean holds(double tuning) {
        // Example: collapse 40 holds at tuning 0.40 and collapses at 0.39.
        return tuning * 100.0 >= Config.ZPE_COLLAPSE_PERCENT.get();
    }

    /** Still holding, but thin enough that it is worth saying so. */
    public static boolean drifting(double tuning) {
        return holds(tuning) && tuning * 100.0 < Config.ZPE_WARN_PERCENT.get();
    }

    /**
     * With every stabilizer in, the frequency follows the resonance on its
     * own and the dial cannot be turned.
     */
    public boolean selfTuning() {
        return stabilizers() >= FULL_STABILIZERS;
    }

    /* ---------- state for the screen and the renderer ---------- */

    @Override
    protected MultiblockShape shape() {
        return ZpeShape.SHAPE;
    }

    public IEnergyStorage energy() {
        return energy;
    }

    public boolean takesEnergy() {
        return isFormed() && phase == Phase.CHARGING && start < startEnergy();
    }

    public boolean givesEnergy() {
        return isFormed() && phase == Phase.RUNNING;
    }

    public long capacity() {
        return capacity(height);
    }

    public long stored() {
        return stored;
    }

    public void setStored(long value) {
        stored = Math.max(0L, Math.min(value, capacity()));
        unsaved();
    }

    public long start() {
        return start;
    }

    /** FE made last tick. */
    public int output() {
        return flow;
    }

    @Override
    public MachineBlockEntity.Rate rate() {
        return MachineBlockEntity.Rate.FE_PER_TICK;
    }

    public int height() {
        return height;
    }

    public Phase phase() {
        return phase;
    }

    public int frequency() {
        return frequency;
    }

    public void setFrequency(int value) {
        frequency = Mth.clamp(value, MIN_FREQUENCY, MAX_FREQUENCY);
        unsaved();
    }

    public long drift() {
        return drift;
    }

    public void setDrift(long value) {
        drift = Math.max(0L, value);
        unsaved();
    }

    public double resonance() {
        return resonance(drift, worldPosition);
    }

    /** How well the frequency matches the resonance right now, 0..1. */
    public double tuning() {
        return tuning(frequency, resonance());
    }

    public int tuningShown() {
        return tuning;
    }

    public int alarmShown() {
        return alarm;
    }

    public int chargeShown() {
        return charge;
    }

    public long brokeAt() {
        return broke;
    }

    /**
     * How loudly to be warning: 0 when not drifting, from 1 at the warning
     * line up to 1000 at collapse.
     */
    public static int alarm(double tune) {
        if (!drifting(tune)) {
            return 0;
        }
        double warn = Config.ZPE_WARN_PERCENT.get();
        double collapse = Config.ZPE_COLLAPSE_PERCENT.get();
        // A warning line at or below the collapse line would divide by zero or invert the scale,
        // so it reads as full alarm. Example: warn 70, collapse 40, tuning 0.55 gives share 0.5
        // and alarm 1 + 500 = 501.
        double share = warn <= collapse ? 1.0 : (warn - tune * 100.0) / (warn - collapse);
        return Mth.clamp(1 + (int) Math.round(share * 999), 1, 1000);
    }

    /** How many stabilizers are in. */
    public int stabilizers() {
        int count = 0;
        // Each slot holds at most one item, so this is also the number of stabilizers.
        for (int slot = 0; slot < items.getSlots(); slot++) {
            if (!items.getStackInSlot(slot).isEmpty()) {
                count++;
            }
        }
        return count;
    }

    /**
     * How many times faster the charge runs. At least 1.
     */
    public void hurry(int factor) {
        hurry = Math.max(1, factor);
    }

    @Override
    protected boolean acceptsItem(int slot, ItemStack stack) {
        return stack.is(ModBlocks.ZPE_STABILIZER.get());
    }

    /**
     * Menu button. Set the frequency; other buttons go to the base class.
     */
    @Override
    public boolean menuButton(Player player, int id) {
        // Ids 0 to 3 turn the dial; any other id, the preview buttons among them, goes to the base
        // class.
        int step = switch (id) {
            case BUTTON_DOWN_10 -> -10;
            case BUTTON_DOWN_1 -> -1;
            case BUTTON_UP_1 -> +1;
            case BUTTON_UP_10 -> +10;
            default -> 0;
        };

        if (step == 0) {
            return super.menuButton(player, id);
        }
        /* A self-tuning reactor ignores the dial. */
        if (selfTuning()) {
            // Dial presses are refused while every stabilizer is in, since the tick sets the
            // frequency itself.
            return false;
        }

        setFrequency(frequency + step);
        return true;
    }

    @Override
    protected int slotLimit(int slot) {
        return 1;
    }

    @Override
    protected int[] slotPlaces() {
        return SLOT_PLACES;
    }

    /* ---------- formation ---------- */

    /**
     * Forgets the cached outlets and glow. A different height starts the
     * charge over.
     */
    @Override
    protected void onFormationChanged() {
        outlets.clear();
        outletsKnown = false;
        // A new set of outlets is tried at once rather than after an old wait.
        sleepUntil = 0;
        // The glow cells are replaced below, so the wanted state must be written again.
        fieldWant = -1;

        Formation formation = formation();
        Frame frame = formation == null ? null : formation.frame();
        if (frame == null) {
            /* Unformed: the glow is darkened and forgotten. */
            field.darken(level);
            field.clear();
            flickerOrder = new boolean[0];
            return;
        }

        int found = frame.height();
        // Re-forming at the same height keeps the phase, charge and buffer; only a different
        // height starts the charge over.
        if (found != height) {
            height = found;
            phase = Phase.CHARGING;
            start = 0;
            broke = 0;
            viewChanged = true;
            setChanged();
        }

        /* Start from what is already lit on the blocks. */
        BlockPos[] positions = ZpeShape.glowing(frame);
        field.replace(level, positions, litNow(positions));

        flickerOrder = ZpeShape.flickering(frame);
    }

    private boolean[] litNow(BlockPos[] positions) {
        boolean[] lit = new boolean[positions.length];
        for (int i = 0; i < positions.length; i++) {
            if (level != null && level.isLoaded(positions[i])) {
                BlockState state = level.getBlockState(positions[i]);
                lit[i] = state.hasProperty(ZpeLitBlock.LIT) && state.getValue(ZpeLitBlock.LIT);
            }
        }
        return lit;
    }

    /* ---------- the tick ---------- */

    @Override
    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        tickStructure(level);

        Formation formation = formation();
        Frame frame = formation == null ? null : formation.frame();

        if (frame == null) {
            // The saved phase, height, charge and buffer are wiped only once structureKnown() is
            // true; before that they are kept as loaded.
            if (structureKnown() && (phase != Phase.CHARGING || height != 0 || start != 0 || stored != 0)) {
                height = 0;
                phase = Phase.CHARGING;
                start = 0;
                stored = 0;
                broke = 0;
                viewChanged = true;
                setChanged();
            }
            fullTicks = 0;
            flow = 0;
            alarm = 0;
            charge = 0;
            status = MachineStatus.NOT_FORMED;
            showWorking(false);
            updateView(level, state);
            return;
        }

        /* More stabilizers slow the drift; with all of them in, the
         * frequency follows the resonance. */
        int stabilizers = stabilizers();
        // Integer division. Drift per tick by stabilizer count: 0 gives 60, 1 gives 30, 2 gives
        // 20, 3 gives 15, 4 gives 12, so the same period in drift takes up to five times as many
        // ticks.
        drift += DRIFT_STEP / (1 + stabilizers);

        double resonance = resonance();
        if (stabilizers >= FULL_STABILIZERS) {
            // Self-tuning sets the dial to the rounded resonance every tick.
            frequency = Mth.clamp((int) Math.round(resonance), MIN_FREQUENCY, MAX_FREQUENCY);
        }

        double tune = tuning(frequency, resonance);
        long capacity = capacity(height);
        // The capacity can shrink under a stored buffer, through a config change or a smaller
        // height; the excess is dropped here.
        stored = Math.min(stored, capacity);

        Phase before = phase;
        int made = 0;

        switch (phase) {
            case CHARGING -> {
                fullTicks = 0;
                // The step is the smallest of the per-tick rate times hurry, the buffer, and what
                // the charge still lacks. Example: rate 500, hurry 1, stored 300, 1000 still
                // lacking gives 300. The max with 0 keeps the step from going negative if start is
                // above a lowered start energy.
                long step = Math.min(
                        Math.min(
                                (long) Config.ZPE_START_PER_TICK.get() * hurry,
                                stored),
                        Math.max(0, startEnergy() - start)
                );

                stored -= step;
                start += step;

                if (start >= startEnergy()) {
                    /* Fully charged: it only starts once the field holds,
                     * otherwise it waits charged. */
                    if (holds(tune)) {
                        // start goes back to 0 on entering RUNNING, which is why the phase has to
                        // be saved on its own.
                        start = 0;
                        phase = Phase.RUNNING;
                        status = MachineStatus.RUNNING;
                    } else {
                        status = MachineStatus.DETUNED;
                    }
                } else {
                    status = step > 0 ? MachineStatus.FIELD_CHARGING : MachineStatus.NO_POWER;
                }
                if (step > 0) {
                    unsaved();
                }
            }
            case RUNNING -> {
                if (!holds(tune)) {
                    stored = 0;
                    // Setting start to the full start energy leaves it charged: next tick CHARGING
                    // finds nothing left to push, takesEnergy() is false, and it waits as DETUNED
                    // until the field holds again, then restarts without recharging.
                    start = startEnergy();
                    fullTicks = 0;
                    phase = Phase.CHARGING;
                    status = MachineStatus.DETUNED;
                    // 0 means the field never broke, so a collapse at game time 0 is stored as 1.
                    broke = Math.max(1L, level.getGameTime());
                    break;
                }

                long room = Math.max(0, capacity - stored);
                // Truncated toward zero. Example: power 4000 at tuning 0.9 makes 3600, or less if
                // the buffer has less room.
                made = (int) Math.min(room, (long) (power(height) * tune));

                stored += made;
                // Counts only consecutive ticks with no room; any room resets it, so FULL needs
                // FULL_AFTER full ticks in a row.
                fullTicks = room > 0 ? 0 : Math.min(FULL_AFTER, fullTicks + 1);

                if (drifting(tune)) {
                    status = MachineStatus.DRIFTING;
                } else {
                    status = fullTicks >= FULL_AFTER ? MachineStatus.FULL : MachineStatus.RUNNING;
                }
            }
        }
        // Drift moves every tick, so the block entity is marked for saving every tick.
        unsaved();
        flow = made;

        // canReceive and canExtract flip with the phase, so cached capabilities around the reactor
        // are invalidated.
        if (phase != before) {
            viewChanged = true;
            setChanged();
            invalidateOutside(level, formation);
        }

        /* Readouts in thousandths. */
        tuning = (int) Math.round(tune * 1000);
        // Only a running field can alarm; charging always reads 0.
        alarm = phase == Phase.RUNNING ? alarm(tune) : 0;

        long need = startEnergy();
        // Permille of the charge. Example: 250 of 1000 pushed in reads 250.
        charge = phase == Phase.CHARGING && need > 0 ? (int) (1000.0 * Math.min(start, need) / need) : 0;

        glow(level);
        showWorking(phase == Phase.RUNNING);
        updateView(level, getBlockState());

        if (givesEnergy()) {
            pushEnergy(level, frame, formation);
        }

        // All three are checked every AWARD_INTERVAL ticks on the tick that ends here.
        if (level.getGameTime() % AWARD_INTERVAL == 0) {
            BlockPos middle = ZpeShape.core(frame, frame.height() / 2);
            award(level, middle, "zpe");
            if (phase == Phase.RUNNING) {
                award(level, middle, "zpe_start");

                // 47 is the tallest height the preview offers, 41 to 47.
                if (height == 47 && made >= Config.ZPE_FULL_POWER.get()) {
                    award(level, middle, "zpe_full_power");
                }
            }
        }
    }

    /**
     * How much of the field is lit. While running, all of it, with the
     * flicker cells dimmed on alternate spans while drifting; while
     * charging, a share of the cells matching the charge.
     */
    private void glow(ServerLevel level) {
        int cells;
        boolean dim = false;

        if (phase == Phase.RUNNING) {
            cells = field.size();
            // The field dims on every other 20-tick span, odd spans of game time / FLICKER_TICKS.
            dim = status == MachineStatus.DRIFTING
                    && level.getGameTime() / FLICKER_TICKS % 2 == 1;
        } else {
            long need = startEnergy();
            // Example: 12 cells, 500 of 1000 charged gives 6 lit cells.
            cells = need <= 0 ? 0 : (int) (field.size() * Math.min(start, need) / need);
        }

        int wanted = dim ? FLICKER_DIM : cells;
        if (wanted != fieldWant) {
            fieldWant = wanted;
            // A flicker order that does not match the field's cell count is not used; the field is
            // then lit to the cell count instead.
            if (dim && flickerOrder.length == field.size()) {
                field.want(flickerOrder);
            } else {
                field.wantFirst(cells);
            }
        }

        /* Moves the blocks toward what is wanted, a few plates per tick. */
        field.step(level, Config.ZPE_PLATES_PER_TICK.get());
    }

    /**
     * What can be touched from outside changes with the phase, so the
     * controller and ports have their capabilities looked up again.
     */
    private void invalidateOutside(ServerLevel level, Formation formation) {
        level.invalidateCapabilities(worldPosition);
        for (BlockPos port : formation.ports()) {
            level.invalidateCapabilities(port);
        }
    }

    private void updateView(ServerLevel level, BlockState state) {
        // The tuning readout is sent on its own step only; it is not forced at 0 or 1000 as the
        // other readouts are.
        boolean stepped = tuningSent < 0
                || Math.abs(tuning - tuningSent) >= TUNING_STEP
                || stepped(alarm, alarmSent, ALARM_STEP, 1000)
                || stepped(charge, chargeSent, CHARGE_STEP, 1000);

        if (viewChanged || stepped) {
            viewChanged = false;
            tuningSent = tuning;
            alarmSent = alarm;
            chargeSent = charge;
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Whether a readout has moved a step since it was sent, or has reached
     * or left either end.
     */
    private static boolean stepped(int value, int sent, int size, int max) {
        // Example: an alarm going from 0 to 1 is sent at once, since it left zero, though it moved
        // less than a step.
        return sent < 0
                || Math.abs(value - sent) >= size
                || value != sent && (value == 0 || value == max || sent == 0);
    }

    /**
     * Awards an advancement to the players within range of the reactor.
     */
    private void award(ServerLevel level, BlockPos middle, String name) {
        AdvancementHolder advancement = level.getServer().getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("voltium", name));
        if (advancement == null) {
            return;
        }
        Vec3 here = Vec3.atCenterOf(middle);
        List<ServerPlayer> players = level.players();
        for (int i = 0; i < players.size(); i++) {
            ServerPlayer player = players.get(i);
            if (player.position().distanceToSqr(here)
                    <= AWARD_RANGE * AWARD_RANGE) {
                player.getAdvancements().award(advancement, "done");
            }
        }
    }

    private void pushEnergy(ServerLevel level, Frame frame, Formation formation) {
        // After an offer nobody took, pushing waits until sleepUntil.
        if (stored <= 0 || level.getGameTime() < sleepUntil) {
            return;
        }

        if (!outletsKnown) {
            outletsKnown = true;
            /* The faces of the controller and the ports that point out of
             * the frame. */
            addOutlets(level, frame, worldPosition);
            for (BlockPos port : formation.ports()) {
                addOutlets(level, frame, port);
            }
        }

        List<IEnergyStorage> targets = new ArrayList<>(outlets.size());
        for (int i = 0; i < outlets.size(); i++) {
            IEnergyStorage target = outlets.get(i).getCapability();
            if (target != null && target.canReceive()) {
                targets.add(target);
            }
        }

        long moved = EnergyShare.shareAll(targets, stored);
        if (moved > 0) {
            stored -= moved;
            unsaved();
        } else {
            /* Nothing took any; wait a while before asking again. */
            sleepUntil = level.getGameTime() + RETRY_TICKS;
        }
    }

    private void addOutlets(ServerLevel level, Frame frame, BlockPos from) {
        for (Direction direction : Direction.values()) {
            BlockPos outside = from.relative(direction);

            /* Skip faces that lead into the frame itself. */
            if (ZpeShape.isPart(frame, outside)) {
                continue;
            }

            outlets.add(BlockCapabilityCache.create(
                    Capabilities.EnergyStorage.BLOCK, level, outside, direction.getOpposite()));
        }
    }

    /* ---------- menu data ---------- */

    @Override
    public int dataCount() {
        return DATA_COUNT;
    }

    @Override
    public int dataValue(int index) {
        return switch (index) {
            // Longs go to the menu as low and high ints; joined() puts them back together.
            case DATA_ENERGY_LOW -> (int) stored;
            case DATA_ENERGY_HIGH -> (int) (stored >>> 32);
            case DATA_CAPACITY_LOW -> (int) capacity();
            case DATA_CAPACITY_HIGH -> (int) (capacity() >>> 32);
            case DATA_START_LOW -> (int) start;
            case DATA_START_HIGH -> (int) (start >>> 32);
            case DATA_START_ENERGY_LOW -> (int) startEnergy();
            case DATA_START_ENERGY_HIGH -> (int) (startEnergy() >>> 32);
            case DATA_FLOW -> flow;
            case DATA_POWER -> power(height);
            case DATA_FREQUENCY -> frequency;
            // Tenths, rounded. Example: 47.36 is sent as 474.
            case DATA_RESONANCE -> (int) Math.round(resonance() * 10);
            case DATA_TUNING -> (int) Math.round(tuning() * 1000);
            case DATA_STABILIZERS -> stabilizers();
            case DATA_HEIGHT -> isFormed() ? height : 0;
            case DATA_STATUS -> status.ordinal();
            case DATA_COLLAPSE_PERCENT -> Config.ZPE_COLLAPSE_PERCENT.get();
            case DATA_WARN_PERCENT -> Config.ZPE_WARN_PERCENT.get();
            case DATA_PREVIEW_SIZE -> previewSize();
            default -> 0;
        };
    }

	@Override
    protected MenuType<MachineMenu> menuType() {
        return ModMenus.ZPE.get();
    }

    /* ---------- persistence ---------- */

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putLong("Energy", stored);
        tag.putLong("Start", start);
        tag.putLong("Drift", drift);
        tag.putInt("Frequency", frequency);
        // Stored as the ordinal; reordering Phase changes what old saves load as. byId sends
        // unknown ids to CHARGING.
        tag.putByte("Phase", (byte) phase.ordinal());
        tag.putInt("Height", height);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Negative saved values are raised to 0. The buffer is not capped here; the next formed
        // tick caps it to the capacity.
        stored = Math.max(0, tag.getLong("Energy"));
        start = Math.max(0, tag.getLong("Start"));
        drift = Math.max(0, tag.getLong("Drift"));
        frequency = tag.contains("Frequency")
                ? Mth.clamp(tag.getInt("Frequency"), MIN_FREQUENCY, MAX_FREQUENCY)
                : 50;
        phase = Phase.byId(tag.getByte("Phase"));
        height = ZpeShape.isHeight(tag.getInt("Height"))
                ? tag.getInt("Height")
                : 0;

        /* The readouts only come with the update tag. */
        if (tag.contains("Tune")) {
            tuning = Mth.clamp(tag.getInt("Tune"), 0, 1000);
            alarm = Mth.clamp(tag.getInt("Alarm"), 0, 1000);
            charge = Mth.clamp(tag.getInt("Charge"), 0, 1000);
            broke = Math.max(0L, tag.getLong("Broke"));
		}

        /* With no height, nothing can be running. */
        if (height == 0) {
            phase = Phase.CHARGING;
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Height and phase go to the client so knownFrame() and the readouts work there.
        tag.putInt("Height", height);
        tag.putByte("Phase", (byte) phase.ordinal());
        tag.putInt("Tune", tuning);
        tag.putInt("Alarm", alarm);
        tag.putInt("Charge", charge);
        tag.putLong("Broke", broke);
        return tag;
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /* ---------- preview ---------- */

    @Override
    protected BuildPlan previewPlan(Direction facing, int size) {
        return ZpeShape.plan(worldPosition, facing, size);
    }

    public Direction facing() {
        return getBlockState().getValue(MachineBlock.FACING);
    }

    /**
     * The frame built from the known height and facing, or null when no
     * height is known.
     */
    @Nullable
    public Frame knownFrame() {
        if (height == 0) {
            return null;
        }
        return ZpeShape.frame(worldPosition, facing(), height);
    }

    /**
     * Preview heights from 41 to 47 in steps of 2.
     */
    @Override
    public PreviewSizes previewSizes() {
        return new PreviewSizes(ZpeShape.MIN_HEIGHT, ZpeShape.MAX_HEIGHT, 2, true);
    }

    @Override
    public int firstPreviewButton() {
        return BUTTON_PREVIEW_SMALLER;
    }
}
