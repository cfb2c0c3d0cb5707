/*
 * Runs the controller of an orbital solar array on the server. Each tick it checks formation,
 * rescans a budgeted number of sky columns over the frame's surface, pays for and advances a
 * satellite launch, fills its buffer from active satellites under open sky, and then sets status,
 * beam and antenna glow. Spare charge is pushed into blocks next to the controller and its ports.
 * On formation changes it resets the outlet cache, resizes the roofed map, rescans the whole
 * surface, and orders the antennas from the centre outward. Energy, satellites, launch progress,
 * the paid flag and side length are saved, and side and beam are also sent to clients.
 */
package com.obnerel.voltium.orbital;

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
import java.util.Comparator;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

public class OrbitalControllerBlockEntity extends MultiblockControllerBlockEntity {

    public static final int SLOTS = 1;
    public static final int SLOT_SATELLITE = 0;
    public static final int[] SLOT_PLACES = {13, 23};

    public static final int DATA_ENERGY = 0;
    public static final int DATA_CAPACITY = 1;
    public static final int DATA_FLOW = 2;
    public static final int DATA_POWER = 3;
    public static final int DATA_SATELLITES = 4;
    public static final int DATA_MAX_SATELLITES = 5;
    public static final int DATA_LAUNCH = 6;
    public static final int DATA_SIDE = 7;
    public static final int DATA_STATUS = 8;
    public static final int DATA_ROOFED = 9;
    public static final int DATA_PREVIEW_SIZE = 10;
    public static final int DATA_COUNT = 11;

    public static final int BUTTON_PREVIEW_SMALLER = 0;
    public static final int BUTTON_PREVIEW_LARGER = 1;

    public static final int FULL_AFTER = 20;
    private static final int AWARD_INTERVAL = 100;
    private static final double AWARD_RANGE = 48.0;

    /**
     * Receiving and extracting never overlap. Charge comes in only while takesEnergy() holds, and
     * goes out only when formed and not taking. Example: capacity 1000, stored 900, receiving 500
     * takes 100.
     */
    private final IEnergyStorage energy = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            if (!takesEnergy()) {
                return 0;
            }
            // The outer max keeps the result at 0, not negative, when stored exceeds a capacity
            // that shrank with the side length.
            int taken = Math.max(0, Math.min(capacity() - stored, toReceive));
            if (taken > 0 && !simulate) {
                stored += taken;
                unsaved();
            }
            return taken;
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            if (!isFormed() || takesEnergy()) {
                return 0;
            }
            // spare() holds back a charging launch's price. Example: stored 5000 and price 3000
            // give out at most 2000.
            int taken = Math.max(0, Math.min(spare(), toExtract));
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
            return isFormed() && !takesEnergy();
        }

        @Override
        public boolean canReceive() {
            return takesEnergy();
        }
    };

    /** Charge the array holds. */
    private int stored;
    /** Working orbitals the player launched. */
    private int satellites;
    /** Progress toward the next launch; kept while the sky is closed. */
    private int launch;
    /** Whether the energy for the current launch is paid. */
    private boolean launchPaid;
    /** Whether a held satellite can launch under open sky. */
    private boolean launchWanted;
    /** Whether a satellite is held and there is room for it in orbit. */
    private boolean launchPending;
    /** The side length of the formed frame; 0 until formed. */
    private int side;
    /**
     * Number of satellites drawn in the beam: the active count under open sky, otherwise 0.
     */
    private int beam;
    /**
     * Consecutive producing ticks with no room in the buffer, capped at FULL_AFTER.
     */
    private int fullTicks;
    /** How far a launch advances each tick. */
    private int hurry = 1;
    /** When set, the sky always counts as closed. */
    private boolean testNoSky;
    /**
     * Set when side or beam changes; tellClients clears it after sending a block update.
     */
    private boolean viewChanged;

    /** The exposed surface, indexed {@code a * side + c}, each cell roofed or not. */
    private boolean[] roofed = new boolean[0];
    /**
     * Count of true entries in roofed; lookAtSky changes it only when a cell flips, so it stays
     * equal to that count.
     */
    private int roofedCount;
    /**
     * Next surface index to sample; wraps to 0 after the last column.
     */
    private int skyCursor;
    /**
     * Samples taken since the last reset, capped at the surface size. skyOpen needs a full pass,
     * and skipped unloaded columns do not count.
     */
    private int skyLooked;

    private final CellGlow antennaGlow = new CellGlow(OrbitalShape::isAntenna);
    /**
     * -1 differs from every real request, so glow() asks again after each formation change.
     */
    private int antennasWanted = -1;

    /**
     * Energy capability caches for blocks beside the controller and ports, built once per
     * formation by pushEnergy.
     */
    private final List<BlockCapabilityCache<IEnergyStorage, Direction>> outlets = new ArrayList<>();
    private boolean outletsKnown;
    /**
     * Game time before which pushEnergy does not try again after a push that moved nothing.
     */
    private long sleepUntil;

    public OrbitalControllerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ORBITAL_CONTROLLER.get(), pos, state, SLOTS);
    }

    /**
     * Multiplies in long and clamps at Integer.MAX_VALUE; a negative count gives 0. Example: 3
     * satellites at 100 each give 300.
     */
    public static int power(int satellites) {
        return (int) Math.min(
                Integer.MAX_VALUE, (long) Math.max(0, satellites) * Config.ORBITAL_POWER_PER_SATELLITE.getAsInt());
    }

    /** The energy one launch costs. */
    public static int launchEnergy() {
        // A negative configured cost counts as 0.
        return Math.max(0, Config.ORBITAL_LAUNCH_ENERGY.getAsInt());
    }

    /** Whether a launch is waiting on its energy. */
    public boolean charging() {
        return launchPending && !launchPaid;
    }

    /** Whether the current launch's energy is paid. */
    public boolean launchPaid() {
        return launchPaid;
    }

    /** Charge free to give out; while a launch charges, its price is held back. */
    private int spare() {
        // Example: charging with stored 5000 and price 3000 gives 2000; otherwise all 5000.
        return charging() ? Math.max(0, stored - launchEnergy()) : stored;
    }

    /** Whether a held satellite is ready to launch under open sky. */
    public boolean waitsToLaunch() {
        return launchWanted;
    }

    public boolean takesEnergy() {
        // Outside charge is taken only to pay a wanted launch, and only while no satellite shines.
        // With a beam, the array must pay from its own production.
        return isFormed() && launchWanted && !launchPaid && beam == 0;
    }

    /**
     * Buffer equals full output times the buffer ticks, raised to one launch's price. Example: 4
     * satellites at 100 over 200 ticks is 80000; with a 100000 price, capacity is 100000. Invalid
     * sides hold nothing.
     */
    public static int capacity(int side) {
        if (!OrbitalShape.isSide(side)) {
            return 0;
        }
        long output = (long) power(OrbitalShape.maxSatellites(side)) * Config.ORBITAL_BUFFER_TICKS.getAsInt();
        // The buffer always holds at least one launch's energy.
        return (int) Math.min(Integer.MAX_VALUE, Math.max(output, launchEnergy()));
    }

    @Override
    protected MultiblockShape shape() {
        return OrbitalShape.SHAPE;
    }

    @Override
    protected boolean acceptsItem(int slot, ItemStack stack) {
        // Only the satellite item fits, and only in slot 0.
        return slot == SLOT_SATELLITE && stack.is(ModBlocks.POWER_SATELLITE.get());
    }

    @Override
    protected int[] slotPlaces() {
        return SLOT_PLACES;
    }

    public IEnergyStorage energy() {
        return energy;
    }

    public int capacity() {
        return capacity(side);
    }

    public int stored() {
        return stored;
    }

    public void setStored(int value) {
        // Clamped to 0..capacity(); when unformed, capacity is 0, so the value becomes 0.
        stored = Math.max(0, Math.min(value, capacity()));
        unsaved();
    }

    public int output() {
        return flow;
    }

    @Override
    public MachineBlockEntity.Rate rate() {
        return MachineBlockEntity.Rate.FE_PER_TICK;
    }

    public int satellites() {
        return satellites;
    }

    public int activeSatellites() {
        // Satellites beyond the frame's maximum, for example after rebuilding smaller, are kept
        // but make no power.
        return Math.min(satellites, OrbitalShape.maxSatellites(side));
    }

    public int side() {
        return side;
    }

    public int beam() {
        return beam;
    }

    public int roofedColumns() {
        return roofedCount;
    }

    public void hurry(int factor) {
        hurry = Math.max(1, factor);
    }

    public void testNoSky(boolean noSky) {
        testNoSky = noSky;
    }

    @Override
    protected void onFormationChanged() {
        // Ports and frame may differ after reforming, so outlets are rebuilt and a sleeping push
        // retries at once; -1 makes glow() request antennas again.
        outlets.clear();
        outletsKnown = false;
        sleepUntil = 0;
        antennasWanted = -1;

        Formation formation = formation();
        Frame frame = formation == null ? null : formation.frame();
        if (frame == null) {
            // Antennas are darkened before the glow list is dropped, so none stay lit on a broken
            // array.
            antennaGlow.darken(level);
            antennaGlow.clear();
            roofed = new boolean[0];
            roofedCount = 0;
            skyLooked = 0;
            return;
        }

        int found = frame.length();
        // A new side length restarts launch progress and marks the view and data as changed.
        if (found != side) {
            side = found;
            launch = 0;
            viewChanged = true;
            setChanged();
        }

        // A rebuilt array scans its whole surface again at once.
        roofed = new boolean[found * found];
        roofedCount = 0;
        skyCursor = 0;
        skyLooked = 0;
        if (level instanceof ServerLevel server) {
            // The budget equals the surface size, so every loaded column is sampled now and the
            // sky can count as open without waiting a full round-robin.
            lookAtSky(server, frame, roofed.length);
        }

        // Antennas light from the centre outward.
        int last = found - 1;
        int mid = last / 2;
        List<int[]> cells = new ArrayList<>();
        // Only interior cells get antennas; the border row and column are skipped. Example: found
        // 5 gives last 4 and mid 2, cells 1..3 each way, (2,2) first, then the four at distance 1,
        // ties ordered by a * found + c.
        for (int a = 1; a < last; a++) {
            for (int c = 1; c < last; c++) {
                cells.add(new int[] {a, c});
            }
        }
        cells.sort(Comparator.comparingInt((int[] cell) -> (cell[0] - mid) * (cell[0] - mid) + (cell[1] - mid) * (cell[1] - mid))
                .thenComparingInt(cell -> cell[0] * found + cell[1]));

        BlockPos[] antennas = new BlockPos[cells.size()];
        boolean[] lit = new boolean[antennas.length];
        for (int i = 0; i < antennas.length; i++) {
            antennas[i] = OrbitalShape.surface(frame, cells.get(i)[0], cells.get(i)[1]);
            // Unloaded or non-antenna positions start unlit; lit ones keep their LIT value.
            if (level != null && level.isLoaded(antennas[i])) {
                BlockState state = level.getBlockState(antennas[i]);
                lit[i] = OrbitalShape.isAntenna(state) && state.getValue(OrbitalAntennaBlock.LIT);
            }
        }
        antennaGlow.replace(level, antennas, lit);
    }

    @Override
    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        // The structure is updated first so the formation read below is this tick's.
        tickStructure(level);

        Formation formation = formation();
        Frame frame = formation == null ? null : formation.frame();
        if (frame == null) {
            // Once the structure is known not to form, the array forgets its size and beam.
            if (structureKnown() && (side != 0 || beam != 0)) {
                side = 0;
                beam = 0;
                launch = 0;
                viewChanged = true;
                setChanged();
            }
            fullTicks = 0;
            flow = 0;
            status = MachineStatus.NOT_FORMED;
            showWorking(false);
            // Formation state changes may have set viewChanged, so clients are told even on the
            // unformed path.
            tellClients(level, state);
            return;
        }

        // Rescan a few columns of sky each tick.
        lookAtSky(level, frame, Config.ORBITAL_SKY_COLUMNS_PER_TICK.getAsInt());
        boolean sky = skyOpen(level);

        int max = OrbitalShape.maxSatellites(side);
        // Launch runs before production, so a launch paid this tick lowers stored before new
        // charge is added.
        launchNext(level, sky, max);

        // Only as many satellites as the frame can hold make power.
        int active = Math.min(satellites, max);
        int capacity = capacity(side);
        // Capacity can shrink when the side changes; the excess is dropped.
        if (stored > capacity) {
            stored = capacity;
        }

        int made = 0;
        if (sky && active > 0) {
            int room = Math.max(0, capacity - stored);
            // Example: capacity 1000, stored 950, power 300 make 50. Room was 50, so fullTicks
            // resets; after 20 later ticks with no room, status becomes FULL.
            made = Math.min(room, power(active));
            stored += made;
            // Counts as full only after FULL_AFTER ticks without room.
            fullTicks = room > 0 ? 0 : Math.min(FULL_AFTER, fullTicks + 1);
            status = fullTicks >= FULL_AFTER ? MachineStatus.FULL : MachineStatus.RUNNING;
            if (made > 0) {
                unsaved();
            }
        } else {
            fullTicks = 0;
            status = sky ? MachineStatus.NO_SATELLITES : MachineStatus.NO_SKY;
        }
        // A wanted launch shows over the other states.
        if (launchWanted) {
            status = launchPaid ? MachineStatus.LAUNCHING : MachineStatus.CHARGING;
        }
        // flow counts only production this tick, not energy pushed out.
        flow = made;

        // The beam shows only under open sky.
        int shown = sky ? active : 0;
        if (shown != beam) {
            beam = shown;
            viewChanged = true;
        }

        glow(level);

        showWorking(beam > 0);
        tellClients(level, getBlockState());
        // Pushing after production lets new charge leave the same tick.
        pushEnergy(level, frame, formation);
        // Advancements are checked every AWARD_INTERVAL ticks, not each tick.
        if (level.getGameTime() % AWARD_INTERVAL == 0) {
            award(level, "orbital");
            if (beam > 0 && power(active) >= Config.ORBITAL_FULL_POWER.getAsInt()) {
                award(level, "orbital_full_power");
            }
        }
    }

    /** Pays for and then advances the launch of the held satellite while the sky is open. */
    private void launchNext(ServerLevel level, boolean sky, int max) {
        // launchPending ignores the sky, so charging() and launchPermille still report a held
        // satellite under a closed sky.
        launchPending = satellites < max && !items.getStackInSlot(SLOT_SATELLITE).isEmpty();
        // With the sky closed, nothing is paid or advanced, but launch progress and the paid flag
        // are kept.
        launchWanted = sky && launchPending;
        if (!launchWanted) {
            return;
        }

        if (!launchPaid) {
            int price = launchEnergy();
            // Example: price 5000 with stored 4000 waits; the next tick with 5000 pays and flight
            // starts the tick after.
            if (stored < price) {
                return;
            }
            stored -= price;
            launchPaid = true;
            launch = 0;
            unsaved();
            return;
        }

        int total = Math.max(1, Config.ORBITAL_LAUNCH_TICKS.getAsInt());
        // Adding in long keeps a large hurry from overflowing. Example: 200 launch ticks take 200
        // ticks at hurry 1, or 4 ticks at hurry 50.
        launch = (int) Math.min(total, (long) launch + hurry);
        if (launch >= total) {
            items.extractItem(SLOT_SATELLITE, 1, false);
            satellites++;
            launch = 0;
            launchPaid = false;
            // Recomputed after taking the item, so a later satellite in the stack shows as pending
            // at once.
            launchPending = satellites < max && !items.getStackInSlot(SLOT_SATELLITE).isEmpty();
            award(level, "orbital_launch");
        }
        unsaved();
    }

    /** Whether the whole surface has been scanned and none of it is roofed, in a level with a sky. */
    private boolean skyOpen(Level level) {
        // Stays false until every column has been sampled once since the last reset, so unloaded
        // columns keep the sky closed until they load.
        return !testNoSky && hasSky(level) && roofed.length > 0 && skyLooked >= roofed.length && roofedCount == 0;
    }

    /** Whether a level has skylight and no ceiling. */
    public static boolean hasSky(Level level) {
        return level.dimensionType().hasSkyLight() && !level.dimensionType().hasCeiling();
    }

    /** Samples up to {@code budget} columns of the surface into the roofed map, round-robin. */
    private void lookAtSky(ServerLevel level, Frame frame, int budget) {
        int columns = roofed.length;
        if (columns == 0) {
            return;
        }
        int floor = frame.origin().getY();
        int side = frame.length();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Steps are capped at the surface size, so one call never samples a column twice.
        for (int n = 0, steps = Math.min(budget, columns); n < steps; n++) {
            int index = skyCursor;
            skyCursor = (skyCursor + 1) % columns;
            // Row-major: with side 5, index 7 gives a = 1 and c = 2.
            int a = index / frame.length();
            int c = index % frame.length();

            frame.place(pos, a, c, 0);
            if (!level.isLoaded(pos)) {
                continue; // Columns in unloaded chunks are skipped.
            }
            // A column is roofed if anything motion-blocking stands above its top.
            int top = floor + OrbitalShape.columnTop(side, a, c) + 1;
            // Example: floor 64 and column top 3 give top 68; a height of 69 means a block stands
            // at y 68 or above, so the column is roofed.
            boolean covered = level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) > top;
            if (covered != roofed[index]) {
                roofed[index] = covered;
                roofedCount += covered ? 1 : -1;
            }
            // skyLooked only counts up to the surface size, so it never overflows on long runs.
            if (skyLooked < columns) {
                skyLooked++;
            }
        }
    }

    private void glow(ServerLevel level) {
        // All antennas are wanted when a beam shows, none otherwise; wantFirst is called only when
        // that number changes.
        int wanted = beam > 0 ? antennaGlow.size() : 0;
        if (wanted != antennasWanted) {
            antennasWanted = wanted;
            antennaGlow.wantFirst(wanted);
        }
        // Each tick advances the glow by at most the configured number of antennas.
        antennaGlow.step(level, Config.ORBITAL_ANTENNAS_PER_TICK.getAsInt());
    }

    /** Sends a block update to clients when the view changed. */
    private void tellClients(ServerLevel level, BlockState state) {
        if (viewChanged) {
            viewChanged = false;
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    private void award(ServerLevel level, String name) {
        // An advancement missing from the server is skipped without error.
        AdvancementHolder advancement = level.getServer().getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("voltium", name));
        if (advancement == null) {
            return;
        }
        Vec3 here = Vec3.atCenterOf(worldPosition);
        for (ServerPlayer player : level.players()) {
            // Compares squared distances, so players within 48 blocks of the controller's centre
            // get the "done" criterion.
            if (player.position().distanceToSqr(here) <= AWARD_RANGE * AWARD_RANGE) {
                player.getAdvancements().award(advancement, "done");
            }
        }
    }

    private void pushEnergy(ServerLevel level, Frame frame, Formation formation) {
        int spare = spare();
        // Nothing is pushed while the array takes energy for a launch or during the retry wait.
        if (spare <= 0 || takesEnergy() || level.getGameTime() < sleepUntil) {
            return;
        }
        // Outlet caches are built on the first push after each formation change.
        if (!outletsKnown) {
            outletsKnown = true;
            // The controller and every port push into their neighbours outside the frame.
            addOutlets(level, frame, worldPosition);
            for (BlockPos port : formation.ports()) {
                addOutlets(level, frame, port);
            }
        }

        List<IEnergyStorage> targets = new ArrayList<>(outlets.size());
        for (int i = 0; i < outlets.size(); i++) {
            IEnergyStorage target = outlets.get(i).getCapability();
            // Missing neighbours and ones that cannot receive are left out of the share.
            if (target != null && target.canReceive()) {
                targets.add(target);
            }
        }
        // Offers only spare(), so a charging launch's price stays in the buffer.
        int moved = EnergyShare.share(targets, spare, false);
        if (moved > 0) {
            stored -= moved;
            unsaved();
        } else {
            sleepUntil = level.getGameTime() + RETRY_TICKS; // Don't re-probe neighbours every tick for nothing.
        }
    }

    private void addOutlets(ServerLevel level, Frame frame, BlockPos from) {
        // Each of the six neighbours outside the frame becomes an outlet, queried from the side
        // facing back toward the array.
        for (Direction direction : Direction.values()) {
            BlockPos outside = from.relative(direction);
            if (!OrbitalShape.isPart(frame, outside)) {
                outlets.add(BlockCapabilityCache.create(
                        Capabilities.EnergyStorage.BLOCK, level, outside, direction.getOpposite()));
            }
        }
    }

    /** Drops every launched satellite as items at the controller. */
    @Override
    public void onBroken() {
        super.onBroken();
        if (level == null || level.isClientSide || satellites <= 0) {
            return;
        }
        // satellites is zeroed before dropping, so the count is not dropped twice.
        int left = satellites;
        satellites = 0;
        while (left > 0) {
            ItemStack stack = new ItemStack(ModBlocks.POWER_SATELLITE.get());
            // Example: 70 satellites with a max stack of 64 drop 64 and then 6.
            int count = Math.min(left, stack.getMaxStackSize());
            stack.setCount(count);
            left -= count;
            MachineBlock.dropAlways(level, worldPosition, stack);
        }
        setChanged();
    }

    @Override
    public int dataCount() {
        return DATA_COUNT;
    }

    @Override
    public int dataValue(int index) {
        return switch (index) {
            case DATA_ENERGY -> stored;
            case DATA_CAPACITY -> capacity();
            case DATA_FLOW -> flow;
            case DATA_POWER -> power(activeSatellites());
            case DATA_SATELLITES -> activeSatellites();
            case DATA_MAX_SATELLITES -> OrbitalShape.maxSatellites(side);
            case DATA_LAUNCH -> launchPermille();
            // Unformed arrays report 0 even while side still holds the last formed size.
            case DATA_SIDE -> isFormed() ? side : 0;
            case DATA_STATUS -> status.ordinal();
            case DATA_ROOFED -> roofedCount;
            case DATA_PREVIEW_SIZE -> previewSize();
            default -> 0;
        };
    }

    /** Launch progress for the screen: charging toward the price, then flying. */
    public int launchPermille() {
        if (launchPaid) {
            return (int) (1000L * launch / Math.max(1, Config.ORBITAL_LAUNCH_TICKS.getAsInt()));
        }
        if (!launchPending) {
            return 0;
        }
        int price = launchEnergy();
        return price <= 0 ? 1000 : (int) Math.min(1000L, 1000L * stored / price);
    }

    @Override
    protected MenuType<MachineMenu> menuType() {
        return ModMenus.ORBITAL.get();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Energy", stored);
        tag.putInt("Satellites", satellites);
        tag.putInt("Launch", launch);
        tag.putBoolean("LaunchPaid", launchPaid);
        tag.putInt("Side", side);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        stored = Math.max(0, tag.getInt("Energy"));
        satellites = Math.max(0, tag.getInt("Satellites"));
        launch = Math.max(0, tag.getInt("Launch"));
        // Without the flag, a launch in progress counts as paid.
        launchPaid = tag.contains("LaunchPaid") ? tag.getBoolean("LaunchPaid") : launch > 0;
        // A saved side that is not a valid size loads as 0.
        side = OrbitalShape.isSide(tag.getInt("Side")) ? tag.getInt("Side") : 0;
        // Beam arrives through the update tag, which uses this load path on the client.
        beam = Math.max(0, tag.getInt("Beam"));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putInt("Side", side);
        // Side and beam go to clients so they can draw the frame and beam.
        tag.putInt("Beam", beam);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** The direction the controller faces. */
    public Direction facing() {
        return getBlockState().getValue(MachineBlock.FACING);
    }

    @Override
    public PreviewSizes previewSizes() {
        return new PreviewSizes(OrbitalShape.MIN_SIDE, OrbitalShape.MAX_SIDE, 2, false);
    }

    @Override
    protected BuildPlan previewPlan(Direction facing, int size) {
        return OrbitalShape.plan(worldPosition, facing, size);
    }
}
