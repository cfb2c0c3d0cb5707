package com.obnerel.voltium.singularity;

import com.obnerel.voltium.Config;
import com.obnerel.voltium.machine.EnergyShare;
import com.obnerel.voltium.machine.MachineBlock;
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
import java.util.Arrays;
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
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Controller of the singularity multiblock.
 *
 * <p>While collapsing, FE fed into the controller builds up the collapse. Once the collapse
 * is complete the singularity runs: it produces FE into its buffer and loses mass every tick,
 * and items fed into it add mass. When the mass runs out it goes back to collapsing.
 */
public class SingularityControllerBlockEntity extends MultiblockControllerBlockEntity {

    /**
     * Values that can exceed an int are sent as LOW/HIGH pairs of 32-bit halves, which joined()
     * puts back together. DATA_COUNT must stay one past the last index.
     */
    public static final int DATA_ENERGY_LOW = 0;
    public static final int DATA_ENERGY_HIGH = 1;
    public static final int DATA_CAPACITY_LOW = 2;
    public static final int DATA_CAPACITY_HIGH = 3;
    public static final int DATA_MASS_LOW = 4;
    public static final int DATA_MASS_HIGH = 5;
    public static final int DATA_MAX_MASS_LOW = 6;
    public static final int DATA_MAX_MASS_HIGH = 7;
    public static final int DATA_COLLAPSE_LOW = 8;
    public static final int DATA_COLLAPSE_HIGH = 9;
    public static final int DATA_COLLAPSE_ENERGY_LOW = 10;
    public static final int DATA_COLLAPSE_ENERGY_HIGH = 11;
    public static final int DATA_FLOW = 12;
    public static final int DATA_POWER = 13;
    public static final int DATA_SIDE = 14;
    public static final int DATA_STATUS = 15;
    public static final int DATA_PREVIEW_SIZE = 16;
    public static final int DATA_COUNT = 17;

    public static final int BUTTON_PREVIEW_SMALLER = 0;
    public static final int BUTTON_PREVIEW_LARGER = 1;

    /** Ticks the buffer must stay full before the status shows as full. */
    public static final int FULL_AFTER = 20;

    /** Advancement check interval in ticks and range in blocks. */
    private static final int AWARD_INTERVAL = 100;
    private static final double AWARD_RANGE = 64;

    /** How coarsely fill progress changes get sent to clients. */
    private static final int FILL_STEP = 10;

    public enum Phase {
        /** Taking FE, making nothing. */
        COLLAPSING,
        /** Making FE and losing mass. */
        RUNNING;

        /**
         * The phase is saved as its ordinal, so reordering these constants changes what old saves
         * load as.
         */
        private static final Phase[] VALUES = values();

        static Phase byId(int id) {
            // An unknown id loads as COLLAPSING rather than failing.
            return id >= 0 && id < VALUES.length ? VALUES[id] : COLLAPSING;
        }
    }

    // Energy buffer of the controller: filled by outside sources while collapsing, drained
    // by outside consumers while running.
    private final IEnergyStorage energy = new IEnergyStorage() {
        // Refuses everything unless collapsing, formed and unblocked, so a wrong phase never
        // buffers input.
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            if (!takesEnergy()) return 0;
            // Room can be negative if the stored energy is above a capacity that shrank; the
            // max(0, ...) keeps the result from going negative.
            long room = capacity(side) - stored;
            int accepted = (int) Math.max(0, Math.min(room, toReceive));
            if (accepted > 0 && !simulate) {
                stored += accepted;
                unsaved();
            }
            return accepted;
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            if (!givesEnergy()) return 0;
            int extracted = (int) Math.max(0, Math.min(stored, toExtract));
            if (extracted > 0 && !simulate) {
                stored -= extracted;
                unsaved();
            }
            return extracted;
        }

        @Override
        public int getEnergyStored() {
            // Stored and capacity are longs, so they are capped at Integer.MAX_VALUE for the
            // int-based energy API.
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

    /**
     * Accepts items while running; each item inserted adds the configured mass.
     */
    private final IItemHandler matter = new IItemHandler() {
        @Override
        public int getSlots() {
            return 1;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            // Nothing staged, nothing returned: the singularity is not a chest.
            return ItemStack.EMPTY;
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (stack.isEmpty()) return stack;
            // The mass is multiplied as a long, so a large count times the mass per item cannot
            // overflow an int.
            int eat = itemsTaken(stack.getCount());
            if (eat <= 0) return stack;
            if (!simulate) {
                mass += (long) eat * Config.SINGULARITY_MASS_PER_ITEM.get();
                unsaved();
            }
            // Any items that do not fit are handed back as a copy with the remaining count.
            return eat >= stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - eat);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 64;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // An item is only valid if at least one more would fit into the remaining mass.
            return itemsTaken(1) > 0;
        }
    };

    private long stored;
    private long collapse;
    private long mass;
    /**
     * A side of 0 means no singularity; loading and the broken-structure reset both restore this
     * state.
     */
    private Phase phase = Phase.COLLAPSING;
    private int side;

    /** Center of the cage, null while no cage is known. */
    @Nullable
    private BlockPos center;

    /**
     * Something that is not air is inside the cage. Nothing is collapsed, made or evaporated
     * while it is there; the interior is re-checked continuously, so clearing it is enough.
     */
    private boolean blocked;

    /** Where the free-space inspection picks up. */
    private int freeNext;

    /** Inspect the whole interior on the next tick, as after a fresh formation. */
    private boolean lookAtAll;

    /**
     * Ticks the structure has been broken. The singularity is only reset once this reaches
     * the grace period.
     */
    private int brokenTicks;

    /** Mass lost but not yet whole, in thousandths. */
    private int evaporated;

    @Nullable
    private LoadedBlocks loaded;

    /** Ticks spent with the buffer full. */
    private int fullTicks;

    /** Factor by which each tick's work is sped up; 1 normally. */
    private int hurry = 1;

    /** Use the small test shape instead of the real one. Not saved. */
    private boolean small;

    // Client-visible outputs of the last server tick.
    private int fill;
    /**
     * -1 forces the first updateFill to send.
     */
    private int fillSent = -1;
    private boolean viewChanged;

    /** Emitter positions of the current frame. */
    private BlockPos[] emitters = new BlockPos[0];

    /** Which way each emitter's stream should point, relative to {@link #emitters}. */
    private Direction[] inwards = new Direction[0];

    /** Last written lit-state, so the emitters are only written to when something changed. */
    private int emittersLit = -1;

    /** Neighbour caches for the energy output. Rebuilt with the formation. */
    private final List<BlockCapabilityCache<IEnergyStorage, Direction>> outlets = new ArrayList<>();

    /** Whether {@link #outlets} has been built. */
    private boolean outletsKnown;

    /** Do not reshare until then; set when a push found every outlet full or absent. */
    private long sleepUntil;

    /** Output per tick, scaled linearly from the minimum power at side 41 to the maximum at 47. */
    public static int power(int side) {
        // Linear between side 41 and 47, with integer division after the multiplication. For
        // example, side 44 gives min + (max - min) * 3 / 6, halfway between the two.
        if (!SingularityShape.isSide(side)) return 0;
        int clamped = Math.max(41, side);
        long min = Config.SINGULARITY_MIN_POWER.get();
        long max = Config.SINGULARITY_MAX_POWER.get();
        return (int) (min + (max - min) * (clamped - 41) / 6L);
    }

    /**
     * Buffer size: the configured number of ticks of output, but never less than two ticks
     * of collapse input.
     */
    public static long capacity(int side) {
        if (!SingularityShape.isSide(side)) return 0;
        // For example, 100 buffer ticks at 1000 FE gives 100000, while a collapse rate of 5000
        // gives 10000, so the capacity is 100000.
        return Math.max(
                (long) Config.SINGULARITY_BUFFER_TICKS.get() * power(side),
                2L * Config.SINGULARITY_COLLAPSE_PER_TICK.get());
    }

    /** Thousandths of mass lost per tick at this side. */
    public static long evaporation(int side) {
        // Unlike power(), this is clamped on both ends. With smallest 1 and largest 4, side 44
        // gives 1000 + 3000 * 3 / 6 = 2500, which is 2.5 mass per tick.
        int clamped = Math.max(41, Math.min(47, side));
        long min = 1000L * Config.SINGULARITY_EVAPORATION_SMALLEST.get();
        long max = 1000L * Config.SINGULARITY_EVAPORATION_LARGEST.get();
        return min + (max - min) * (clamped - 41) / 6L;
    }

    public static long collapseEnergy() {
        return Config.SINGULARITY_COLLAPSE_ENERGY.get();
    }

    public static long maxMass() {
        return Config.SINGULARITY_MAX_MASS.get();
    }

    public static long joined(int low, int high) {
        // The low half is masked so its sign does not spread into the high bits. For example, low
        // -1 with high 0 joins to 4294967295.
        return ((long) high << 32) | (low & 0xFFFFFFFFL);
    }

    public SingularityControllerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SINGULARITY_CONTROLLER.get(), pos, state, 0);
    }

    @Override
    protected MultiblockShape shape() {
        return small ? SingularityShape.TEST_SHAPE : SingularityShape.SHAPE;
    }

    public IEnergyStorage energy() {
        return energy;
    }

    public IItemHandler matter() {
        return matter;
    }

    /** FE is taken only while collapsing. */
    public boolean takesEnergy() {
        return isFormed() && phase == Phase.COLLAPSING && !blocked;
    }

    /** FE is given only while running. */
    public boolean givesEnergy() {
        return isFormed() && phase == Phase.RUNNING && !blocked;
    }

    /** How many of the given items fit into the remaining mass; none unless running. */
    private int itemsTaken(int count) {
        if (!isFormed() || phase != Phase.RUNNING || blocked) return 0;
        long room = Math.max(0, maxMass() - mass);
        return (int) Math.min(count, room / Config.SINGULARITY_MASS_PER_ITEM.get());
    }

    public long capacity() {
        return capacity(side);
    }

    public long stored() {
        return stored;
    }

    /** Sets the stored energy, clamped to the capacity. */
    public void setStored(long value) {
        stored = Math.max(0, Math.min(value, capacity()));
        unsaved();
    }

    public long collapse() {
        return collapse;
    }

    public long mass() {
        return mass;
    }

    /** Sets the mass, clamped to the maximum mass. */
    public void setMass(long value) {
        mass = Math.max(0, Math.min(value, maxMass()));
        unsaved();
    }

    public int output() {
        return flow;
    }

    @Override
    public MachineBlockEntity.Rate rate() {
        return MachineBlockEntity.Rate.FE_PER_TICK;
    }

    public int side() {
        return side;
    }

    public Phase phase() {
        return phase;
    }

    public int fill() {
        return fill;
    }

    public boolean blocked() {
        return blocked;
    }

    /** Null until the singularity has found a structure to live in. */
    @Nullable
    public BlockPos center() {
        return center;
    }

    /** Speeds up each tick by the given factor, at least 1. */
    public void hurry(int factor) {
        this.hurry = Math.max(1, factor);
    }

    /** Uses the small test shape instead of the real one and rechecks the structure. */
    public void allowSmallCage() {
        small = true;
        requestCheck();
    }

    @Override
    protected void onFormationChanged() {
        // Outlets are rebuilt lazily by pushEnergy for the new formation.
        outlets.clear();
        outletsKnown = false;
        // The outlets may have changed, so try pushing again right away.
        sleepUntil = 0;

        Formation formation = formation();
        Frame frame = formation == null ? null : formation.frame();
        if (frame == null) {
            // The old emitters are unlit before the arrays are dropped; afterwards they could no
            // longer be reached.
            lightEmitters(0);
            emitters = new BlockPos[0];
            inwards = new Direction[0];
            emittersLit = -1;
            blocked = false;
            return;
        }

        int found = frame.length();
        BlockPos middle = SingularityShape.center(frame);
        // The same cage reforming keeps its collapse, mass and phase; only a different size or
        // center resets them.
        if (found != side || !middle.equals(center)) {
            // A cage of another size or position starts the singularity over.
            side = found;
            center = middle;
            phase = Phase.COLLAPSING;
            collapse = 0;
            mass = 0;
            viewChanged = true;
            setChanged();
        }
        freeNext = 0;
        blocked = false;
        lookAtAll = true;
        brokenTicks = 0;

        BlockPos[] previous = emitters;
        emitters = SingularityShape.knots(frame);
        inwards = SingularityShape.knotInwards(frame);
        // -1 matches no lit state, so the next lightEmitters call rewrites every emitter,
        // including facings.
        emittersLit = -1;
        if (level != null) {
            for (BlockPos old : previous) {
                // Emitters no longer part of the frame are unlit, and their facing is left as it
                // is.
                if (!Arrays.asList(emitters).contains(old)) setEmitter(level, old, null, false);
            }
        }
    }

    @Override
    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        tickStructure(level);

        Formation formation = formation();
        Frame frame = formation == null ? null : formation.frame();
        if (frame == null) {
            // No frame: a singularity holding anything keeps it for the grace period, then
            // resets.
            boolean holds = phase != Phase.COLLAPSING || side != 0 || mass != 0 || collapse != 0;
            if (structureKnown() && holds) {
                if (brokenTicks < Config.SINGULARITY_GRACE_TICKS.get()) {
                    // Saturates below Integer.MAX_VALUE so adding hurry cannot overflow.
                    brokenTicks = Math.min(Integer.MAX_VALUE - hurry, brokenTicks + hurry);
                } else {
                    side = 0;
                    center = null;
                    phase = Phase.COLLAPSING;
                    collapse = 0;
                    mass = 0;
                    stored = 0;
                    viewChanged = true;
                    setChanged();
                }
            }
            fullTicks = 0;
            flow = 0;
            status = MachineStatus.NOT_FORMED;
            showWorking(false);
            updateFill(level, state);
            return;
        }

        lookAtFreeSpace(level, frame);
        int power = power(side);
        long capacity = capacity(side);
        // Clamps the saved values when the capacity or maximum mass is now smaller than before.
        stored = Math.min(stored, capacity);
        mass = Math.min(mass, maxMass());

        Phase before = phase;
        int made = 0;

        if (blocked) {
            // Nothing is collapsed, made or evaporated while blocked.
            fullTicks = 0;
            status = MachineStatus.BLOCKED;
        } else {
            switch (phase) {
                case COLLAPSING -> {
                    fullTicks = 0;
                    // Move energy from the buffer into the collapse, up to the per-tick rate.
                    long step = Math.min(
                            Math.min((long) Config.SINGULARITY_COLLAPSE_PER_TICK.get() * hurry, stored),
                            Math.max(0, collapseEnergy() - collapse));
                    stored -= step;
                    collapse += step;
                    if (collapse >= collapseEnergy()) {
                        // Collapsed: start running with the starting mass.
                        collapse = 0;
                        mass = Math.min(maxMass(), Config.SINGULARITY_START_MASS.get());
                        phase = Phase.RUNNING;
                        status = MachineStatus.RUNNING;
                    } else {
                        status = step > 0 ? MachineStatus.COLLAPSING : MachineStatus.NO_POWER;
                    }
                    if (step > 0) unsaved();
                }
                case RUNNING -> {
                    // Produce up to the power, limited by the room in the buffer.
                    long room = Math.max(0, capacity - stored);
                    // Production is capped by the room, so the buffer never exceeds the capacity.
                    made = (int) Math.min(room, Math.min(Integer.MAX_VALUE, (long) power * hurry));
                    stored += made;
                    // Counts up only while the buffer has no room, and is capped at FULL_AFTER.
                    fullTicks = room > 0 ? 0 : Math.min(FULL_AFTER, fullTicks + 1);

                    status = fullTicks >= FULL_AFTER ? MachineStatus.FULL : MachineStatus.RUNNING;

                    // Carries the leftover thousandths over. For example, 600 carried plus 2500
                    // gives 3100: 3 mass is lost and 100 is kept.
                    long loss = evaporated + evaporation(side) * hurry;
                    mass -= loss / 1000;
                    evaporated = (int) (loss % 1000);

                    if (mass <= 0) {
                        // Out of mass: back to collapsing, and the buffer is lost.
                        mass = 0;
                        stored = 0;
                        // Zeroed so that the reported flow is 0 on the tick the buffer is lost.
                        made = 0;
                        fullTicks = 0;
                        phase = Phase.COLLAPSING;
                        status = MachineStatus.NO_POWER;
                    }
                    unsaved();
                }
            }
        }

        flow = made;

        if (phase != before) {
            viewChanged = true;
            setChanged();
            // The phase decides whether energy is taken or given, so neighbours must re-query.
            invalidateOutside(level, formation);
        }

        // Emitters are lit while running or while a collapse is in progress.
        boolean holding = !blocked && (phase == Phase.RUNNING || collapse > 0);
        lightEmitters(holding ? 1 : 0);
        showWorking(phase == Phase.RUNNING && !blocked);

        updateFill(level, getBlockState());
        // Pushing follows updateFill, so the stored energy it sends reflects this tick's
        // production.
        if (givesEnergy()) pushEnergy(level, frame, formation);

        // Uses the game time, so every controller checks on the same ticks.
        if (level.getGameTime() % AWARD_INTERVAL == 0) {
            award(level, "singularity");
            if (phase == Phase.RUNNING) {
                award(level, "singularity_collapse");
                if (side == 47 && made >= Config.SINGULARITY_FULL_POWER.get()) {
                    award(level, "singularity_full_power");
                }
            }
        }
    }

    /** Makes neighbours re-query the capabilities of the controller and the ports. */
    private void invalidateOutside(ServerLevel level, Formation formation) {
        level.invalidateCapabilities(worldPosition);
        for (BlockPos port : formation.ports()) level.invalidateCapabilities(port);
    }

    /** Checks part of the cage interior each tick for blocks that are not air; the whole of it
     *  after a fresh formation. An unloaded cell pauses the scan. */
    private void lookAtFreeSpace(ServerLevel level, Frame frame) {
        int[] free = SingularityShape.freeSpace(frame.length());
        if (free.length == 0) return;
        if (loaded == null) loaded = new LoadedBlocks(level);
        loaded.forget();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // A fresh formation checks every cell at once; otherwise the scan spreads over several
        // ticks.
        int budget = lookAtAll ? free.length : Config.SINGULARITY_FREE_SPACE_PER_TICK.get() * hurry;
        boolean wasBlocked = blocked;
        boolean unloaded = false;
        for (int i = 0; i < budget; i++) {
            // Wraps around, so the interior is checked continuously.
            if (freeNext >= free.length) freeNext = 0;
            int packed = free[freeNext];
            // Each cell is packed as three bytes: x in bits 0 to 7, y in 8 to 15 and z in 16 to
            // 23.
            BlockState state = loaded.get(frame.place(pos, packed & 0xFF, packed >> 8 & 0xFF, packed >> 16 & 0xFF));
            if (state == null) {
                // Unloaded: stop here and resume at the same cell next tick.
                unloaded = true;
                break;
            }
            if (state.isAir()) {
                blocked = false;
            } else {
                blocked = true;
                // freeNext is not advanced here, so the next tick starts at this same cell. The
                // blocked state clears only once it is air.
                break;
            }
            freeNext++;
        }
        // The whole-interior pass is kept pending while an unloaded cell cut it short.
        if (!unloaded) lookAtAll = false;
        // Blocking changes whether energy is taken or given.
        if (blocked != wasBlocked) {
            viewChanged = true;
            invalidateOutside(level, formation());
        }
    }

    /** Writes the lit state to the emitters when it changed. */
    private void lightEmitters(int lit) {
        // Nothing is written when the lit state has not changed, which avoids a block update every
        // tick.
        if (lit == emittersLit || level == null) return;
        emittersLit = lit;
        for (int i = 0; i < emitters.length; i++) {
            setEmitter(level, emitters[i], inwards[i], lit > 0);
        }
    }

    /**
     * Sets the lit state and, if given, the facing of an emitter or lens at the position.
     * Unloaded positions and other blocks are left alone.
     */
    private static void setEmitter(Level level, BlockPos pos, @Nullable Direction facing, boolean lit) {
        if (!level.isLoaded(pos)) return;
        BlockState state = level.getBlockState(pos);
        if (!SingularityShape.isEmitter(state) && !SingularityShape.isLens(state)) return;
        BlockState wanted = state.setValue(SingularityEmitterBlock.LIT, lit);
        // Without a facing, only the lit state changes.
        if (facing != null) wanted = wanted.setValue(SingularityEmitterBlock.FACING, facing);
        // Block states are shared instances, so a reference comparison tells whether anything
        // changed. Unchanged emitters get no update.
        if (wanted != state) level.setBlock(pos, wanted, Block.UPDATE_ALL);
    }

    private void updateFill(ServerLevel level, BlockState state) {
        // While running the fill shows the mass; while collapsing, the collapse progress.
        if (phase == Phase.RUNNING) {
            // The fill is in thousandths, from 0 to 1000.
            fill = maxMass() <= 0 ? 0 : (int) Math.min(1000, 1000 * mass / maxMass());
            // A little mass still shows as not empty. For example, 500 of 1000000 computes to 0
            // and is raised to 1.
            if (mass > 0) fill = Math.max(1, fill);
        } else {
            fill = collapseEnergy() <= 0 ? 0 : (int) Math.min(1000, 1000 * collapse / collapseEnergy());
        }
        // Sends when the fill moved by at least 1%, or when it crossed zero, so empty and
        // non-empty are always shown exactly.
        boolean stepped = fillSent < 0 || Math.abs(fill - fillSent) >= FILL_STEP
                || (fill == 0) != (fillSent == 0);
        if (viewChanged || stepped) {
            viewChanged = false;
            fillSent = fill;
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /** Grants the advancement to every player within range of the singularity. */
    private void award(ServerLevel level, String name) {
        AdvancementHolder advancement = level.getServer().getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("voltium", name));
        if (advancement == null) return;
        // Measured from the cage center when known, otherwise from the controller.
        Vec3 here = Vec3.atCenterOf(center != null ? center : worldPosition);
        for (ServerPlayer player : level.players()) {
            // Squared distances are compared, which avoids a square root.
            if (player.position().distanceToSqr(here) <= AWARD_RANGE * AWARD_RANGE) {
                player.getAdvancements().award(advancement, "done");
            }
        }
    }

    /** Shares the buffer among the outlets of the controller and the ports; waits 10 ticks
     *  after a push that moved nothing. */
    private void pushEnergy(ServerLevel level, Frame frame, Formation formation) {
        if (stored <= 0 || level.getGameTime() < sleepUntil) return;
        if (!outletsKnown) {
            outletsKnown = true;
            addOutlets(level, frame, worldPosition);
            for (BlockPos port : formation.ports()) addOutlets(level, frame, port);
        }
        List<IEnergyStorage> targets = new ArrayList<>(outlets.size());
        for (int i = 0; i < outlets.size(); i++) {
            IEnergyStorage target = outlets.get(i).getCapability();
            if (target != null && target.canReceive()) targets.add(target);
        }
        long moved = EnergyShare.shareAll(targets, stored);
        if (moved > 0) {
            stored -= moved;
            unsaved();
        } else {
            // Sleeps 10 ticks after a push that moved nothing; a formation change wakes it early.
            sleepUntil = level.getGameTime() + RETRY_TICKS;
        }
    }

    private void addOutlets(ServerLevel level, Frame frame, BlockPos from) {
        for (Direction direction : Direction.values()) {
            BlockPos outside = from.relative(direction);
            // Only neighbours outside the structure become outlets, and each is queried from the
            // side facing back toward this block.
            if (!SingularityShape.isPart(frame, outside)) {
                outlets.add(BlockCapabilityCache.create(
                        Capabilities.EnergyStorage.BLOCK, level, outside, direction.getOpposite()));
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
            case DATA_ENERGY_LOW -> (int) stored;
            case DATA_ENERGY_HIGH -> (int) (stored >>> 32);
            case DATA_CAPACITY_LOW -> (int) capacity();
            case DATA_CAPACITY_HIGH -> (int) (capacity() >>> 32);
            case DATA_MASS_LOW -> (int) mass;
            case DATA_MASS_HIGH -> (int) (mass >>> 32);
            case DATA_MAX_MASS_LOW -> (int) maxMass();
            case DATA_MAX_MASS_HIGH -> (int) (maxMass() >>> 32);
            case DATA_COLLAPSE_LOW -> (int) collapse;
            case DATA_COLLAPSE_HIGH -> (int) (collapse >>> 32);
            case DATA_COLLAPSE_ENERGY_LOW -> (int) collapseEnergy();
            case DATA_COLLAPSE_ENERGY_HIGH -> (int) (collapseEnergy() >>> 32);
            case DATA_FLOW -> flow;
            case DATA_POWER -> power(side);
            // Reports 0 while unformed even if a side is remembered.
            case DATA_SIDE -> isFormed() ? side : 0;
            case DATA_STATUS -> status.ordinal();
            case DATA_PREVIEW_SIZE -> previewSize();
            default -> 0;
        };
    }

    @Override
    protected MenuType<MachineMenu> menuType() {
        return ModMenus.SINGULARITY.get();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putLong("Energy", stored);
        tag.putLong("Collapse", collapse);
        tag.putLong("Mass", mass);
        tag.putByte("Phase", (byte) phase.ordinal());
        tag.putInt("Side", side);
        // Center is only written when known; loading reads its absence as null.
        if (center != null) tag.putLong("Center", center.asLong());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        stored = Math.max(0, tag.getLong("Energy"));
        collapse = Math.max(0, tag.getLong("Collapse"));
        mass = Math.max(0, tag.getLong("Mass"));
        phase = Phase.byId(tag.getByte("Phase"));
        // An invalid saved side counts as none.
        side = SingularityShape.isSide(tag.getInt("Side")) ? tag.getInt("Side") : 0;
        center = tag.contains("Center") ? BlockPos.of(tag.getLong("Center")) : null;
        // Only the update tag carries Fill and Blocked, so these are read only from client syncs,
        // never from saves.
        if (tag.contains("Fill")) {
            fill = Math.max(0, Math.min(1000, tag.getInt("Fill")));
            blocked = tag.getBoolean("Blocked");
        }
        // Without a side there is no singularity.
        if (side == 0) { phase = Phase.COLLAPSING; center = null; }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Sends only what the client needs to render; energy, mass and collapse travel through the
        // menu data.
        tag.putInt("Side", side);
        if (center != null) tag.putLong("Center", center.asLong());
        tag.putByte("Phase", (byte) phase.ordinal());
        tag.putInt("Fill", fill);
        tag.putBoolean("Blocked", blocked);
        return tag;
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public Direction facing() {
        return getBlockState().getValue(MachineBlock.FACING);
    }

    @Override
    public PreviewSizes previewSizes() {
        return new PreviewSizes(
                small ? SingularityShape.TEST_MIN_SIDE : SingularityShape.MIN_SIDE,
                SingularityShape.MAX_SIDE,
                2,
                false);
    }

    @Override
    protected BuildPlan previewPlan(Direction facing, int size) {
        return SingularityShape.plan(worldPosition, facing, size);
    }
}
