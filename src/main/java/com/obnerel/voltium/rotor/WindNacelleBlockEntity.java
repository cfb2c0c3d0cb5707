package com.obnerel.voltium.rotor;

import com.obnerel.voltium.Config;
import com.obnerel.voltium.machine.MachineBlock;
import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.multiblock.BuildPlan;
import com.obnerel.voltium.multiblock.Frame;
import com.obnerel.voltium.multiblock.LoadedBlocks;
import com.obnerel.voltium.registry.ModBlockEntities;
import com.obnerel.voltium.registry.ModBlocks;
import com.obnerel.voltium.registry.ModMenus;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * The wind nacelle. Its survey checks two things:
 *
 * <ul>
 *   <li>the <b>mast column</b> straight below it, whose {@link #masts() length}
 *       must lie within the configured range and whose {@link #foot() foot}
 *       also feeds energy to its neighbours;</li>
 *   <li>the <b>rotor sweep</b> in front of it, a seven-wide square with its
 *       corners left out, which must be clear, with open sky above the
 *       nacelle.</li>
 * </ul>
 *
 * <p>Its power follows {@link WindPower}: height, weather and gusts.
 */
public class WindNacelleBlockEntity extends RotorBlockEntity implements BuildPlan.Source {

    /** The rotor sweep's half-width around the hub. */
    public static final int ROTOR_REACH = 3;

    /** The foot of the column, while a valid one stands. */
    @Nullable
    private BlockPos foot;

    /**
     * 0..max + 1. The value max + 1 marks a too-tall column.
     */
    private int masts;
    private int windPercent;

    /**
     * One capability lookup per side around the foot. Cleared whenever the foot moves.
     */
    private final Map<Direction, BlockCapabilityCache<IEnergyStorage, Direction>> footNeighbours =
            new EnumMap<>(Direction.class);

    // The server's minimum mast height, synced so the client's build plan
    // matches the server's.
    private int minMast;

    // The cached build plan, valid while the facing and the mast height it
    // was made for both hold.
    @Nullable
    private BuildPlan plan;
    @Nullable
    private Direction planFacing;
    private int planMast;

    public WindNacelleBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WIND_NACELLE.get(), pos, state);
    }

    /** The wind right now at this position, {@link WindPower}'s curve on the level's weather. */
    public static int windAt(ServerLevel level, BlockPos pos) {
        double height = WindPower.height(pos.getY(), level.getSeaLevel(),
                Config.WIND_HEIGHT_AT_SEA_LEVEL.get(), Config.WIND_HEIGHT_PER_BLOCK.get(),
                Config.WIND_HEIGHT_MAX.get());
        double weather = WindPower.weather(level.isRaining(), level.isThundering(),
                Config.WIND_RAIN_FACTOR.get(), Config.WIND_THUNDER_FACTOR.get());
        double gust = WindPower.gust(level.getGameTime(), pos.getX(), pos.getZ(),
                Config.WIND_GUST_PERIOD.get(), Config.WIND_GUST_MIN.get(), Config.WIND_GUST_MAX.get());
        return WindPower.output(Config.WIND_BASE_POWER.get(), height, weather, gust,
                Config.WIND_MAX_POWER.get());
    }

    /** Mast blocks below the nacelle, as last surveyed. */
    public int masts() {
        return masts;
    }

    /** The mast foot, or {@code null} while the column is missing or out of range. */
    @Nullable
    public BlockPos foot() {
        return foot;
    }

    @Override
    public int capacity() {
        return Config.WIND_BUFFER.get();
    }

    @Override
    protected int checkInterval() {
        return Config.WIND_CHECK_INTERVAL.get();
    }

    @Override
    protected int maxPower() {
        return Config.WIND_MAX_POWER.get();
    }

    @Override
    protected float fullSpeed() {
        return 9f;
    }

    @Override
    protected int potential(ServerLevel level) {
        int wind = windAt(level, worldPosition);
        // Wind as a share of full power: 150 of 600 gives 25. Capped at 100, and max(1, …) avoids
        // dividing by zero.
        windPercent = (int) Math.min(100, (long) wind * 100 / Math.max(1, maxPower()));
        return wind;
    }

    @Override
    public int strength() {
        // No wind reading without open sky, whatever the weather.
        return site == MachineStatus.NO_SKY ? 0 : windPercent;
    }

    @Override
    @Nullable
    protected MachineStatus survey(ServerLevel level, BlockPos pos, BlockState state) {
        LoadedBlocks blocks = new LoadedBlocks(level);
        int min = Config.WIND_MIN_MAST.get();
        // Never below min, so misordered settings still leave a one-height range.
        int max = Math.max(min, Config.WIND_MAX_MAST.get());

        int found = 0;
        BlockPos.MutableBlockPos cursor = pos.mutable();
        // Reads at most max + 1 blocks below the nacelle.
        while (found <= max) { // one past the maximum is the too-tall reading
            BlockState below = blocks.get(cursor.move(Direction.DOWN));
            // An unloaded block below keeps the last answer and leaves masts and foot as they
            // were.
            if (below == null) return null;
            if (!isMast(below)) break;
            found++;
        }
        masts = found;
        // The foot is the lowest mast block: with 5 masts, 5 below the nacelle. It is set before
        // the range checks return, so an out-of-range column clears it.
        setFoot(level, found >= min && found <= max ? pos.below(found) : null);

        if (found < min) return MachineStatus.MAST_TOO_SHORT;
        if (found > max) return MachineStatus.MAST_TOO_TALL;

        // The rotor needs open sky: a skylit dimension without a ceiling and
        // nothing covering the nacelle.
        if (!level.dimensionType().hasSkyLight() || level.dimensionType().hasCeiling()
                || covered(level, pos)) {
            return MachineStatus.NO_SKY;
        }

        if (!state.hasProperty(MachineBlock.FACING)) return MachineStatus.BLOCKED;
        Direction facing = state.getValue(MachineBlock.FACING);
        Direction across = facing.getClockWise();
        // The sweep is the vertical plane across the facing, centred on the block in front. That
        // is 7 × 7 minus 4 corners, 45 spots.
        BlockPos hub = pos.relative(facing);
        // The four corners of the square are left out of the sweep.
        for (int dy = -ROTOR_REACH; dy <= ROTOR_REACH; dy++) {
            for (int dc = -ROTOR_REACH; dc <= ROTOR_REACH; dc++) {
                if (Math.abs(dy) == ROTOR_REACH && Math.abs(dc) == ROTOR_REACH) continue;
                cursor.setWithOffset(hub, across.getStepX() * dc, dy, across.getStepZ() * dc);
                BlockState inTheWay = blocks.get(cursor);
                // An unloaded spot in the sweep keeps the last answer.
                if (inTheWay == null) return null;
                if (!rotorFree(inTheWay)) return MachineStatus.BLOCKED;
            }
        }
        return MachineStatus.RUNNING;
    }

    /**
     * Whether anything solid or any fluid stands above the nacelle, up to the
     * motion-blocking height.
     */
    private static boolean covered(ServerLevel level, BlockPos pos) {
        // Only blocks below the motion-blocking height are read. A nacelle at or above it is never
        // covered.
        int sky = level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
        BlockPos.MutableBlockPos cursor = pos.mutable();
        for (int y = pos.getY() + 1; y < sky; y++) {
            BlockState state = level.getBlockState(cursor.setY(y));
            if (!state.canBeReplaced() || !state.getFluidState().isEmpty()) return true;
        }
        return false;
    }

    /** Moves the mast foot, updating the index and capabilities only on an actual move. */
    private void setFoot(ServerLevel level, @Nullable BlockPos next) {
        // Surveys call this every time, so an unchanged foot leaves the index and capabilities
        // untouched.
        if (Objects.equals(foot, next)) return;
        BlockPos previous = foot;
        foot = next;
        // The cached lookups point at the old foot's neighbours.
        footNeighbours.clear();
        // Both the old and the new foot get their capabilities invalidated.
        if (previous != null) {
            WindIndex.remove(level, previous, this);
            level.invalidateCapabilities(previous);
        }
        if (next != null) {
            WindIndex.put(level, next, this);
            level.invalidateCapabilities(next);
        }
    }

    /** Also feeds receivers around the mast foot, except above it. */
    @Override
    protected void moreTargets(ServerLevel level, List<IEnergyStorage> targets) {
        BlockPos from = foot;
        if (from == null) return;
        for (Direction direction : Direction.values()) {
            if (direction == Direction.UP) continue; // the mast stands there
            IEnergyStorage target = footNeighbours
                    .computeIfAbsent(direction, face -> BlockCapabilityCache.create(
                            Capabilities.EnergyStorage.BLOCK, level, from.relative(face), face.getOpposite()))
                    .getCapability();
            // Skips storages that cannot receive and ones already listed, so none is fed twice in
            // one push.
            if (target != null && target.canReceive() && !targets.contains(target)) targets.add(target);
        }
    }

    @Override
    public void setRemoved() {
        // Leave the index when removed.
        if (level instanceof ServerLevel sl) setFoot(sl, null);
        super.setRemoved();
    }

    @Override
    protected MenuType<MachineMenu> menuType() {
        return ModMenus.WIND_NACELLE.get();
    }

    // --- build rules ----

    /** Whether the block is a mast segment. */
    public static boolean isMast(BlockState state) {
        return state.is(ModBlocks.WIND_MAST.get());
    }

    /** Whether the rotor can sweep through this block: replaceable and without fluid. */
    public static boolean rotorFree(BlockState state) {
        return state.canBeReplaced() && state.getFluidState().isEmpty();
    }

    /**
     * The build plan for a nacelle: {@code minMast} mast blocks below it and
     * the clear rotor sweep in front of it, corners left out.
     */
    public static BuildPlan plan(BlockPos nacelle, Direction facing, int minMast) {
        Direction across = facing.getClockWise();
        // Example: minMast 5 gives a height argument of 5 + 3 + 1 = 9. A shorter mast still gets a
        // floor of 3.
        int floor = Math.max(minMast, ROTOR_REACH); // the sweep reaches ROTOR_REACH below the hub
        Frame frame = new Frame(
                nacelle.relative(across, -ROTOR_REACH).below(floor),
                facing, across, Direction.UP, 2, 2 * ROTOR_REACH + 1, floor + ROTOR_REACH + 1);

        BlockState column = ModBlocks.WIND_MAST.get().defaultBlockState();
        List<BuildPlan.Slot> slots = new ArrayList<>();
        // The mast starts one block below the nacelle.
        for (int down = 1; down <= minMast; down++) {
            slots.add(new BuildPlan.Slot(nacelle.below(down), column, WindNacelleBlockEntity::isMast));
        }
        BlockPos hub = nacelle.relative(facing);
        for (int dy = -ROTOR_REACH; dy <= ROTOR_REACH; dy++) {
            for (int dc = -ROTOR_REACH; dc <= ROTOR_REACH; dc++) {
                if (Math.abs(dy) == ROTOR_REACH && Math.abs(dc) == ROTOR_REACH) continue;
                slots.add(new BuildPlan.Slot(
                        hub.relative(across, dc).above(dy), null, WindNacelleBlockEntity::rotorFree));
            }
        }
        return new BuildPlan(frame, slots);
    }

    /**
     * The mast height the plan is made for: the server's config on the
     * server; on the client, the value synced from the server, or the config
     * default if none has arrived.
     */
    private int shortestMast() {
        if (level != null && level.isClientSide()) {
            // A minMast of 0 means nothing has been synced yet. Either way the plan asks for at
            // least one mast block.
            return Math.max(1, minMast > 0 ? minMast : Config.WIND_MIN_MAST.getDefault());
        }
        return Math.max(1, Config.WIND_MIN_MAST.get());
    }

    @Override
    public BuildPlan buildPlan() {
        Direction facing = getBlockState().getValue(MachineBlock.FACING);
        int floor = shortestMast();
        BuildPlan known = plan;
        // Rebuilt when the facing turns or the mast height changes, as it can on a client once the
        // server's value arrives.
        if (known == null || facing != planFacing || floor != planMast) {
            known = plan(worldPosition, facing, floor);
            plan = known;
            planFacing = facing;
            planMast = floor;
        }
        return known;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // The server's setting travels with the update, so the client's plan asks for the same
        // height.
        tag.putInt("MinMast", Config.WIND_MIN_MAST.get());
        return tag;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // At least 1, so 0 stays the "not yet synced" marker.
        if (tag.contains("MinMast")) minMast = Math.max(1, tag.getInt("MinMast"));
    }
}
