package com.obnerel.voltium.solar;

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
import com.obnerel.voltium.registry.ModBlocks;
import com.obnerel.voltium.registry.ModMenus;

import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/** The controller of a {@linkplain SolarShape solar tower}: gathers heat from mirrors, keeps surplus in salt tanks and pushes energy out. */
public class SolarTowerControllerBlockEntity extends MultiblockControllerBlockEntity {

    // Synced menu slots, read by the menu screen.
    public static final int DATA_ENERGY = 0;
    public static final int DATA_CAPACITY = 1;
    public static final int DATA_SALT = 2;
    public static final int DATA_SALT_CAPACITY = 3;
    public static final int DATA_MIRRORS = 4;
    public static final int DATA_MIRRORS_FOUND = 5;
    public static final int DATA_RADIUS = 6;
    public static final int DATA_FLOW = 7;
    public static final int DATA_STATUS = 8;
    public static final int DATA_TANKS = 9;
    public static final int DATA_SUN = 10;
    public static final int DATA_PREVIEW_SIZE = 11;
    public static final int DATA_COUNT = 12;

    /** Preview buttons: a smaller or a larger structure. */
    public static final int BUTTON_PREVIEW_SMALLER = 0;
    public static final int BUTTON_PREVIEW_LARGER = 1;

    /** Consecutive ticks the buffer must be full before the status reads FULL. */
    public static final int FULL_AFTER = 20;

    /** Ticks between checks for the full-power advancement. */
    private static final int AWARD_INTERVAL = 100;

    /** How close a player must stand to count as having seen the tower work. */
    private static final double AWARD_RANGE = 48;

    /** A `states` value for a mirror not judged yet. */
    private static final byte UNKNOWN = -1;
    /** Served by a different tower: neither ours to count nor ours to release. */
    private static final byte OTHER = 4;
    /** Not known to this tower at all. */
    private static final byte ABSENT = Byte.MIN_VALUE;

    /** Results of the line-of-sight walk in {@link #site}. */
    private static final Integer CLEAR = 0;
    private static final Integer BLOCKED = 1;
    /** A block on the line isn't loaded: no answer yet. */
    private static final Integer NOT_LOADED = 2;

    /** The buffer as seen from outside: extract only. */
    private final IEnergyStorage energy = new IEnergyStorage() {
        /** Accepts nothing from outside. */
        @Override public int receiveEnergy(int amount, boolean simulate) {
            return 0;
        }

        @Override
        public int extractEnergy(int amount, boolean simulate) {
            // Clamped at zero so a negative request takes nothing.
            int taken = Math.max(0, Math.min(stored, amount));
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

    /** The salt, in the units {@link Config#SOLAR_SALT_PER_TANK} counts in. */
    private long salt;

    /** The best the sun has done today, kept to measure the discharge against. */
    private int peak;
    /**
     * Long.MIN_VALUE matches no real day, so the first heat resets the peak.
     */
    private long peakDay = Long.MIN_VALUE;

    private final List<BlockPos> receivers = new ArrayList<>(9);

    /** How many tanks stand in the frame. */
    private int tanks;
    /** Whether the frame has gained or lost a block since the tanks were last counted. */
    private boolean tanksWanted;

    /** What the receivers are currently showing. */
    private int glow;
    /** Whether the receivers have been written since the structure last changed. */
    private boolean glowKnown;

    /** The structure terms, valid only while {@link #isFormed()}. */
    private int axisX;
    private int axisZ;
    private int receiverY;
    private int radius;
    @Nullable
    private BlockPos target;

    /**
     * The mirrors this tower knows, in scan order, and what each was last judged to be. Mirrors are
     * added when seen, when looked at, or when found in the {@link SolarIndex} on forming.
     */
    private final LongArrayList order = new LongArrayList();
    /**
     * Values: 1 counts here, 2 is shaded from above, 3 has the beam blocked, OTHER is served
     * elsewhere, UNKNOWN is not judged yet. A missing key reads ABSENT. Every key in states has
     * exactly one slot in order.
     */
    private final Long2ByteOpenHashMap states = new Long2ByteOpenHashMap();
    /** How many mirrors point here. */
    private int counting;
    /** How many of {@link #order} point elsewhere: reported so the count is explained, never counted. */
    private int foreign;
    /** The next slot {@link #scanMirrors} looks at. */
    private int cursor;

    /** The heat the mirrors make this tick, in FE per tick. */
    private int thermal;
    /** The sun's share of full output, in thousandths, for the screen. */
    private int sun;

    /** Consecutive {@linkplain #FULL_AFTER ticks} with the buffer full while there was something to put in. */
    private int fullTicks;

    /** Overrides for tests: a sunlight in thousandths, and whether it rains. */
    private int testSun = -1;
    private boolean testNoSky;
    private boolean testRain;

    /** Energy caches on the faces the controller and its ports show outside the structure, found on the first push. */
    private final List<BlockCapabilityCache<IEnergyStorage, Direction>> outlets = new ArrayList<>();
    private boolean outletsKnown;

    /** Game time before which pushing is not tried again after nothing was taken. */
    private long sleepUntil;

    public SolarTowerControllerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SOLAR_TOWER_CONTROLLER.get(), pos, state, 0);
        states.defaultReturnValue(ABSENT);
    }

    @Override protected MultiblockShape shape() { return SolarShape.SHAPE; }

    public IEnergyStorage energy() {
        return energy;
    }

    public int capacity() {
        return Config.SOLAR_BUFFER.get();
    }

    public int stored() {
        return stored;
    }

    /** Fills the buffer outright, for game tests. */
    public void setStored(int amount) {
        stored = Mth.clamp(amount, 0, capacity());
        unsaved();
    }

    public long salt() {
        return salt;
    }

    public long saltCapacity() {
        // Worked in long and capped at Integer.MAX_VALUE so the synced slot fits an int. Example:
        // 18 tanks of 1000 give 18000.
        return Math.min(Integer.MAX_VALUE, (long) tanks * Config.SOLAR_SALT_PER_TANK.get());
    }

    /** Fills the salt outright, for game tests, as {@link #setStored} does. */
    public void setSalt(long amount, int bestOfTheDay) {
        salt = Math.max(0, Math.min(amount, saltCapacity()));
        peak = Math.max(0, bestOfTheDay);
        // The peak is pinned to today, so a sunny tick later the same day keeps it rather than
        // resetting it.
        peakDay = level == null ? 0 : level.getDayTime() / 24000L;
        unsaved();
    }

    /** Overrides the sky this tower sees, for tests: thousandths of sunlight, and whether it rains. */
    public void testSky(int sunInThousandths, boolean rain) {
        testSun = sunInThousandths;
        testRain = rain;
    }

    /** Makes this tower see no sky, for tests. */
    public void testNoSky(boolean noSky) {
        testNoSky = noSky;
    }

    public int tanks() {
        return tanks;
    }

    /** The mirrors currently counted as pointing here. */
    public int mirrors() {
        return counting;
    }

    /** The known mirrors not served by another tower. */
    public int mirrorsFound() {
        return order.size() - foreign;
    }

    public boolean counts(BlockPos mirror) {
        return states.get(mirror.asLong()) == 1;
    }

    public int radius() {
        return isFormed() ? radius : 0;
    }

    public int height() {
        return formation() == null || formation().frame() == null ? 0 : formation().frame().height();
    }

    /** The concentrated light this tower makes this tick, in FE per tick (see {@link #output} for what entered the buffer). */
    public int heat() {
        return thermal;
    }

    /** What went into the buffer this tick, from the sun and the salt. */
    public int output() {
        return flow;
    }

    @Override
    public MachineBlockEntity.Rate rate() {
        return MachineBlockEntity.Rate.FE_PER_TICK;
    }

    /** The best the sun has done today, against which the discharge rate is taken. */
    public int peak() {
        return peak;
    }

    /** The squared horizontal distance from this tower's axis to {@code pos}, or `-1` if out of reach. */
    long distanceTo(BlockPos pos) {
        return !isFormed() || target == null || !inReach(pos) ? -1 : squared(pos);
    }

    private long squared(BlockPos pos) {
        long dx = pos.getX() - axisX;
        long dz = pos.getZ() - axisZ;
        return dx * dx + dz * dz;
    }

    /** Whether a mirror could point here: below the receivers and within the radius. */
    private boolean inReach(BlockPos pos) {
        // Strictly below the receiver layer, with the squared horizontal distance, in long, within
        // the squared radius. Example: radius 10 and an offset of (6, 8) give 100, which is in
        // reach.
        return pos.getY() < receiverY && squared(pos) <= (long) radius * radius;
    }

    @Override
    protected void onFormationChanged() {
        outlets.clear();
        outletsKnown = false;
        sleepUntil = 0;
        // The old receivers are dimmed before the list is rebuilt. glowKnown false then makes the
        // next tick write the new receivers even if the value is unchanged.
        showGlow(0);
        receivers.clear();
        glowKnown = false;

        var formation = formation();
        var frame = formation == null ? null : formation.frame();
        if (frame == null) {
            target = null;
            tanks = 0;
            releaseMirrors();
            return;
        }
        int top = frame.height() - 1;
        for (int u = 0; u < 3; u++) {
            for (int v = 0; v < 3; v++) {
                receivers.add(frame.at(u, v, top));
            }
        }
        target = frame.at(1, 1, top);
        axisX = target.getX();
        axisZ = target.getZ();
        receiverY = target.getY();
        radius = SolarPower.radius(frame.height(), Config.SOLAR_RADIUS_EXTRA.get());
        // The tanks are recounted on the next tick against the new frame.
        tanksWanted = true;

        // Mirrors the new frame can no longer reach are let go.
        for (int i = order.size() - 1; i >= 0; i--) {
            long at = order.getLong(i);
            if (!inReach(BlockPos.of(at))) {
                release(at);
                forget(at);
            }
        }
        if (level instanceof ServerLevel world) {
            // Pick up the indexed mirrors within reach; each is judged when the scan comes to it.
            SolarIndex.forMirrors(world, axisX, axisZ, radius, at -> {
                if (inReach(BlockPos.of(at))) {
                    remember(at, UNKNOWN);
                }
            });
            award(world, "solar_tower");
        }
    }

    @Override
    protected void columnChanged(BlockPos cell) {
        if (owns(cell)) {
            tanksWanted = true;
        }
    }

    /** Recounts the tanks in the bottom two layers of the frame. */
    private void countTanks(ServerLevel level, Frame frame) {
        var loaded = new LoadedBlocks(level);
        var cell = new BlockPos.MutableBlockPos();
        int counted = 0;
        // The bottom two layers of the 3 by 3 frame, so at most 18 tanks.
        for (int y = 0; y < SolarShape.TANK_LAYERS; y++) {
            for (int u = 0; u < 3; u++) {
                for (int v = 0; v < 3; v++) {
                    var state = loaded.get(frame.place(cell, u, v, y));
                    if (state == null) {
                        // Not every column is loaded: leave the count, and the wanting, for when it is.
                        return;
                    }
                    if (SolarShape.isTank(state)) {
                        counted++;
                    }
                }
            }
        }
        // Cleared only after every cell was read.
        tanksWanted = false;
        if (counted != tanks) {
            tanks = counted;
            unsaved();
        }
    }

    /** Writes the receivers' brightness. */
    private void showGlow(int value) {
        glow = value;
        if (level == null || level.isClientSide) {
            return;
        }
        for (var at : receivers) {
            // Only loaded cells are touched.
            if (level.isLoaded(at)) {
                var state = level.getBlockState(at);
                // Only a receiver has a heat to set.
                if (SolarShape.isReceiver(state) && state.getValue(SolarReceiverBlock.HEAT) != value) {
                    level.setBlock(at, state.setValue(SolarReceiverBlock.HEAT, value), Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    /**
     * A mirror already known keeps its state, OTHER included.
     */
    private void remember(long at, byte state) {
        if (states.containsKey(at)) {
            return;
        }
        // Slotted in where the cursor is, so a mirror added now is looked at on the tower's very next
        // tick rather than after a full lap of every mirror already known.
        order.add(Math.min(cursor, order.size()), at);
        states.put(at, state);
        count(state, 1);
    }

    private void forget(long at) {
        byte state = states.remove(at);
        if (state == ABSENT) {
            return;
        }
        count(state, -1);
        // Keeps the cursor on the same next mirror, since a removal before it shifts that mirror
        // down one slot. A removal at the cursor leaves the following mirror in that slot, which
        // is why judge returns false there.
        int slot = order.indexOf(at);
        if (slot >= 0) {
            order.removeLong(slot);
            if (slot < cursor) {
                cursor--;
            }
        }
    }

    /**
     * Callers pass known mirrors only: a new key would enter states with no slot in order.
     */
    private void mark(long at, byte state) {
        byte was = states.put(at, state);
        if (was == state) {
            return;
        }
        count(was, -1);
        count(state, 1);
    }

    /**
     * Only 1 and OTHER are tallied; ABSENT, UNKNOWN, 2 and 3 change nothing, so mark may pass an
     * ABSENT old value. Only the counted mirrors are saved, so only their changes mark the entity
     * unsaved.
     */
    private void count(byte state, int change) {
        if (state == 1) {
            counting += change;
            unsaved();
        } else if (state == OTHER) {
            foreign += change;
        }
    }

    /** Tells the mirror at {@code at} that it serves nobody here. */
    private void release(long at) {
        if (level == null) {
            return;
        }
        var pos = BlockPos.of(at);
        if (!level.isLoaded(pos)) {
            return;
        }
        // Only a mirror that still names this tower is released.
        if (level.getBlockEntity(pos) instanceof SolarMirrorBlockEntity mirror && worldPosition.equals(mirror.tower())) {
            mirror.release();
        }
    }

    /** Releases every known mirror and forgets them all. */
    private void releaseMirrors() {
        for (int i = 0; i < order.size(); i++) {
            release(order.getLong(i));
        }
        order.clear();
        states.clear();
        cursor = 0;
        if (counting != 0) {
            unsaved();
        }
        counting = 0;
        foreign = 0;
    }

    /** A mirror was seen: remembered if in reach, or released if this tower is known to be unbuilt. */
    void mirrorSeen(SolarMirrorBlockEntity mirror) {
        var at = mirror.getBlockPos();
        if (isFormed()) {
            if (target != null && inReach(at)) {
                remember(at.asLong(), UNKNOWN);
            }
        } else if (structureKnown() && worldPosition.equals(mirror.tower())) {
            // Unbuilt: let go of a mirror still pointing here.
            mirror.release();
        }
    }

    /** Forgets a mirror, whether broken or reassigned. */
    void mirrorGone(BlockPos at) {
        forget(at.asLong());
    }

    /** Tells a tower that a mirror reassigned away from it no longer points its way. */
    private void giveUp(BlockPos at) {
        // Only known mirrors: an unknown one is not added as OTHER.
        if (states.containsKey(at.asLong())) {
            mark(at.asLong(), OTHER);
        }
    }

    /** Judges one mirror right away, remembering it first if needed. */
    void lookAt(SolarMirrorBlockEntity mirror) {
        if (!(level instanceof ServerLevel world) || !isFormed() || target == null) {
            return;
        }
        long at = mirror.getBlockPos().asLong();
        remember(at, UNKNOWN);
        judge(world, new LoadedBlocks(world), at);
    }

    /** Judges a few mirrors of the {@linkplain #order list} per tick. */
    private void scanMirrors(ServerLevel level) {
        // At most one look per known mirror each tick, so a short list isn't judged twice in one
        // tick.
        int per = Math.min(Config.SOLAR_MIRRORS_PER_TICK.get(), order.size());
        if (per <= 0) {
            return;
        }
        var blocks = new LoadedBlocks(level);
        // forget inside judge can empty the list mid-loop or shrink it below the cursor, hence the
        // check and the wrap on every pass.
        for (int i = 0; i < per && !order.isEmpty(); i++) {
            if (cursor >= order.size()) {
                cursor = 0;
            }
            if (judge(level, blocks, order.getLong(cursor))) {
                cursor++;
            }
        }
    }

    /**
     * Looks at one mirror: whether it is still there and in reach, which tower is nearest, and whether
     * it can see the target. Returns false when the mirror was dropped from the list.
     */
    private boolean judge(ServerLevel level, LoadedBlocks blocks, long at) {
        var pos = BlockPos.of(at);
        var blockState = blocks.get(pos);
        if (blockState == null) {
            // Unloaded: kept as it is, and the scan moves on to the next.
            return true;
        }
        // Anything but a mirror is forgotten.
        if (!blockState.is(ModBlocks.SOLAR_MIRROR.get()) || !(level.getBlockEntity(pos) instanceof SolarMirrorBlockEntity mirror)) {
            forget(at);
            return false;
        }
        if (!inReach(pos)) {
            release(at);
            forget(at);
            return false;
        }

        var nearest = SolarIndex.nearestTower(level, pos);
        // With no tower found in the index, this tower judges the mirror itself.
        if (nearest != null && nearest != this) {
            // A nearer tower serves it.
            mark(at, OTHER);
            if (worldPosition.equals(mirror.tower())) {
                mirror.release();
            }
            return true;
        }

        byte state = site(level, blocks, pos);
        if (state == UNKNOWN) {
            // Part of the line isn't loaded: judge it again later.
            return true;
        }

        // The previous tower is told before the mirror is reassigned, so it stops counting it. A
        // tower that isn't loaded is left alone.
        var was = mirror.tower();
        if (was != null && !was.equals(worldPosition) && level.isLoaded(was)
                && level.getBlockEntity(was) instanceof SolarTowerControllerBlockEntity other) {
            other.giveUp(pos);
        }
        mirror.assign(worldPosition, target, state);
        mark(at, state);
        return true;
    }

    /** Whether this mirror can see this tower's target, or {@link #UNKNOWN} when part of the line isn't loaded. */
    private byte site(ServerLevel level, LoadedBlocks blocks, BlockPos mirror) {
        // Something above the mirror shades it.
        if (level.getHeight(Heightmap.Types.MOTION_BLOCKING, mirror.getX(), mirror.getZ()) > mirror.getY() + 1) {
            return 2;
        }
        var formation = formation();
        var from = new Vec3(mirror.getX() + 0.5, mirror.getY() + 0.75, mirror.getZ() + 0.5);
        var to = Vec3.atCenterOf(target);
        // The walk stops at the first non-null answer; null means keep going, and the last
        // function gives CLEAR when the end is reached. The answers are the Integer constants
        // themselves, so == compares them.
        Integer result = BlockGetter.traverseBlocks(from, to, formation, (tower, pos) -> {
            // The mirror itself and the tower's own blocks don't block the beam.
            if (!pos.equals(mirror) && (tower == null || !tower.contains(pos))) {
                var state = blocks.get(pos);
                return state == null ? NOT_LOADED : state.isSolidRender(level, pos) ? BLOCKED : null;
            }
            return null;
        }, tower -> CLEAR);
        if (result == NOT_LOADED) {
            return UNKNOWN;
        }
        return result == BLOCKED ? (byte) 3 : (byte) 1;
    }

    @Override
    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        tickStructure(level);

        int capacity = capacity();
        // A lowered SOLAR_BUFFER setting takes effect here, and the excess is dropped.
        if (stored > capacity) {
            stored = capacity;
        }

        var formation = formation();
        var frame = formation == null ? null : formation.frame();
        if (frame == null || target == null) {
            // Only once the structure is known, so mirrors aren't released while it is still
            // unchecked.
            if (structureKnown() && !order.isEmpty()) {
                // Dissolved: the mirrors serve nobody here any more.
                releaseMirrors();
            }
            flow = 0;
            thermal = 0;
            sun = 0;
            status = MachineStatus.NOT_FORMED;
            showWorking(false);
            return;
        }

        if (tanksWanted) {
            countTanks(level, frame);
        }
        scanMirrors(level);
        // tanks isn't saved, so after loading it reads zero until the first full count. Clamping
        // only once the count is done keeps a pending recount from emptying the salt.
        long capacityOfSalt = saltCapacity();
        if (salt > capacityOfSalt && !tanksWanted) {
            // Tanks were lost: the salt above the counted capacity is gone.
            salt = capacityOfSalt;
            unsaved();
        }

        // No sky in a dimension without skylight or with a fixed time.
        boolean cleanView = !testNoSky && (testSun >= 0
                || level.dimensionType().hasSkyLight() && !level.dimensionType().hasFixedTime());
        boolean raining = testSun >= 0 ? testRain : level.isRaining();
        // Test sunlight is capped at 1000, full sun.
        sun = !cleanView ? 0 : testSun >= 0 ? Math.min(testSun, SolarPower.FULL_SUN) : SolarPower.sun(level.getTimeOfDay(1));
        int ceiling = Config.SOLAR_MAX_POWER.get();
        // Rain stops all heat.
        thermal = raining ? 0 : SolarPower.heat(counting, sun, Config.SOLAR_POWER_PER_MIRROR.get(), ceiling);

        // The best today so far: the discharge rate is measured against it.
        if (thermal > 0) {
            // Checked only while heat is made, so yesterday's peak stays in force through the
            // night for the discharge. A Minecraft day is 24000 ticks.
            long day = level.getDayTime() / 24000L;
            if (day != peakDay) {
                peakDay = day;
                peak = 0;
            }
            if (thermal > peak) {
                peak = thermal;
                unsaved();
            }
        }

        // The salt discharges at a share of today's peak, only with tanks and a sky.
        int discharge = tanks > 0 && cleanView
                ? (int) ((long) peak * Config.SOLAR_DISCHARGE.get() / 100L) : 0;
        int free = Math.max(0, capacity - stored);
        int fromSun = Math.min(free, thermal);

        int fromSalt = 0;
        if (tanks > 0) {
            // Heat the buffer cannot take goes into the salt.
            long toSalt = thermal - fromSun;
            // Charging and discharging exclude each other. With heat at or above the discharge
            // rate the salt only charges; with less, it only discharges. With no peak yet the
            // discharge is zero, so any heat charges.
            if (thermal > 0 && thermal >= discharge) {
                // At or above the discharge rate, a share of the heat charges the salt as well.
                toSalt += (long) thermal * Config.SOLAR_CHARGE.get() / 100L;
            } else if (salt > 0) {
                // Below it, the salt tops the buffer up to the discharge rate.
                fromSalt = (int) Math.min(salt, Math.max(0, Math.min(free, discharge) - fromSun));
            }
            long was = salt;
            // The tanks' cap applies before the draw is taken off. Example: salt 500, capacity
            // 1000, nothing charged, fromSalt 150 leaves 350.
            salt = Math.min(capacityOfSalt, salt + toSalt) - fromSalt;
            if (salt != was) {
                unsaved();
            }
        }

        // Salt was on offer this tick: heat below the discharge rate, and salt held before the
        // draw. This is still true when the buffer is full and nothing was drawn, so FULL and
        // ON_STORAGE can come from storage alone.
        boolean salted = thermal < discharge && salt + fromSalt > 0;
        stored += fromSun + fromSalt;
        // What entered the buffer this tick, from the sun or the tanks.
        flow = fromSun + fromSalt;
        if (flow > 0) {
            unsaved();
        }
        // Count how long the buffer has stayed full while there was something to put in.
        if (free > 0 || (thermal <= 0 && !salted)) {
            fullTicks = 0;
        } else if (fullTicks < FULL_AFTER) {
            fullTicks++;
        }
        if (!cleanView) {
            status = MachineStatus.NO_SKY;
        } else if (thermal > 0 || salted) {
            status = fullTicks >= FULL_AFTER ? MachineStatus.FULL : thermal > 0 ? MachineStatus.RUNNING : MachineStatus.ON_STORAGE;
        } else if (sun <= 0) {
            status = MachineStatus.NIGHT;
        } else {
            status = raining ? MachineStatus.RAIN : MachineStatus.NO_MIRRORS;
        }

        int lit = SolarPower.glow(thermal, ceiling);
        if (lit != glow || !glowKnown) {
            showGlow(lit);
            glowKnown = true;
        }
        // Working while heat is made or energy flows in.
        showWorking(thermal > 0 || flow > 0);
        // Full power is checked for the advancement every AWARD_INTERVAL ticks.
        if (ceiling > 0 && thermal >= ceiling && level.getGameTime() % AWARD_INTERVAL == 0) {
            award(level, "solar_full_power");
        }

        pushEnergy(level, formation);
    }

    /** Credits an advancement to the players close enough to have seen the tower work. */
    private void award(ServerLevel level, String id) {
        var advancement = level.getServer().getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("voltium", id));
        if (advancement == null) {
            return;
        }
        var here = Vec3.atCenterOf(worldPosition);
        var near = level.players();
        for (int i = 0; i < near.size(); i++) {
            var player = near.get(i);
            if (player.position().distanceToSqr(here) <= AWARD_RANGE * AWARD_RANGE) {
                player.getAdvancements().award(advancement, "done");
            }
        }
    }

    /** Shares the buffer among the consumers around the controller and its ports. */
    private void pushEnergy(ServerLevel level, Formation formation) {
        // Nothing to give, or still waiting after no consumer took anything.
        if (stored <= 0 || level.getGameTime() < sleepUntil) {
            return;
        }
        // Caches are made once per formation; onFormationChanged clears them.
        if (!outletsKnown) {
            outletsKnown = true;
            addOutlets(level, formation, worldPosition);
            for (BlockPos port : formation.ports()) {
                addOutlets(level, formation, port);
            }
        }

        // The caches hand back whatever currently stands outside, so broken or new consumers are followed.
        var consumers = new ArrayList<IEnergyStorage>(outlets.size());
        for (int i = 0; i < outlets.size(); i++) {
            IEnergyStorage consumer = outlets.get(i).getCapability();
            if (consumer != null && consumer.canReceive()) {
                consumers.add(consumer);
            }
        }
        int pushed = EnergyShare.share(consumers, stored, false);
        if (pushed > 0) {
            stored -= pushed;
            unsaved();
        } else {
            // Ten ticks before trying again; a formation change clears the wait.
            sleepUntil = level.getGameTime() + RETRY_TICKS;
        }
    }

    /** Watches {@code from}'s faces beyond the structure: one cache per reachable consumer. */
    private void addOutlets(ServerLevel level, Formation formation, BlockPos from) {
        for (Direction side : Direction.values()) {
            var watched = from.relative(side);
            // Faces into the structure are skipped, so the tower doesn't feed its own blocks.
            if (!formation.contains(watched)) {
                outlets.add(BlockCapabilityCache.create(Capabilities.EnergyStorage.BLOCK, level, watched, side.getOpposite()));
            }
        }
    }

    // Towers register in the SolarIndex, where mirrors find the nearest one.
    @Override
    public void onLoad() {
        super.onLoad();
        SolarIndex.add(this);
    }

    @Override
    public void setRemoved() {
        SolarIndex.remove(this);
        super.setRemoved();
    }

    @Override
    public void clearRemoved() {
        // Registered again when the entity is put back.
        super.clearRemoved();
        SolarIndex.add(this);
    }

    @Override public int dataCount() { return DATA_COUNT; }

    @Override
    public int dataValue(int index) {
        return switch (index) {
            case DATA_ENERGY -> stored;
            case DATA_CAPACITY -> capacity();
            // Salt is clamped to an int for the synced slot; saltCapacity already fits one.
            case DATA_SALT -> (int) Math.min(Integer.MAX_VALUE, salt);
            case DATA_SALT_CAPACITY -> (int) saltCapacity();
            case DATA_MIRRORS -> counting;
            case DATA_MIRRORS_FOUND -> mirrorsFound();
            case DATA_RADIUS -> radius();
            case DATA_FLOW -> flow;
            case DATA_STATUS -> status.ordinal();
            case DATA_TANKS -> tanks;
            case DATA_SUN -> sun;
            case DATA_PREVIEW_SIZE -> previewSize();
            default -> 0;
        };
    }

    @Override protected MenuType<MachineMenu> menuType() { return ModMenus.SOLAR_TOWER.get(); }

    // --- Persistence --------------------------------------------------------------------------
    // Saved: the buffer, the salt, today's peak and the mirrors counted here.

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Energy", stored);
        tag.putLong("Salt", salt);
        tag.putInt("Peak", peak);
        tag.putLong("PeakDay", peakDay);
        // Only mirrors in state 1 are saved, and counting sizes the list.
        var serving = new LongArrayList(counting);
        for (var entry : states.long2ByteEntrySet()) {
            if (entry.getByteValue() == 1) {
                serving.add(entry.getLongKey());
            }
        }
        tag.putLongArray("Mirrors", serving.toLongArray());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        stored = Math.max(0, tag.getInt("Energy"));
        salt = Math.max(0, tag.getLong("Salt"));
        peak = Math.max(0, tag.getInt("Peak"));
        // A missing key means no peak day yet: zero would be a real day.
        peakDay = tag.contains("PeakDay") ? tag.getLong("PeakDay") : Long.MIN_VALUE;
        // Only the counted mirrors were saved; the scan judges them again as it reaches them.
        order.clear();
        states.clear();
        cursor = 0;
        counting = 0;
        foreign = 0;
        for (long mirror : tag.getLongArray("Mirrors")) {
            // Duplicates in the saved array are skipped, so counting matches states.
            if (!states.containsKey(mirror)) {
                order.add(mirror);
                states.put(mirror, (byte) 1);
                counting++;
            }
        }
    }

    // --- The multiblock preview -----------------------------------------------------------------

    @Override
    public PreviewSizes previewSizes() {
        return new PreviewSizes(SolarShape.MIN_HEIGHT, SolarShape.MAX_HEIGHT, 1, true);
    }

    @Override
    protected BuildPlan previewPlan(net.minecraft.core.Direction facing, int size) {
        return SolarShape.plan(worldPosition, facing, size);
    }
}
