package com.obnerel.voltium.multiblock;

import com.obnerel.voltium.Config;
import com.obnerel.voltium.machine.MachineBlock;
import com.obnerel.voltium.machine.MachineBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Controller of a {@linkplain MultiblockShape shape}: scans the blocks around it over
 * several ticks, keeps the formation and its ports, and reports why it does not form.
 */
public abstract class MultiblockControllerBlockEntity extends MachineBlockEntity implements BuildPlan.Source {

    /** How far from its bounds a formed controller's menu stays usable. */
    private static final double SCREEN_RANGE = 8.0;

    /** Ticks to wait before rechecking while a rival controller is still undecided. */
    private static final int CLAIM_WAIT = 5;

    /** Ticks a problem mark stays visible. */
    private static final int MARK_TICKS = 200;

    /** Ticks between draws of the problem marks. */
    private static final int MARK_EVERY = 10;

    /** The red dust drawn at a problem's position. */
    private static final DustParticleOptions MARK = new DustParticleOptions(new Vector3f(1.0f, 0.15f, 0.1f), 1.5f);

    /** The current formation, or {@code null} when unformed. */
    @Nullable
    private Formation formation;

    /** A scan in flight. The formation stays until the scan settles. */
    @Nullable
    private StructureScan scan;

    /**
     * Starts true, so a new or freshly loaded controller begins a scan on its first structure
     * tick.
     */
    private boolean checkWanted = true;
    /**
     * Only a FORMED or BROKEN result sets this; UNLOADED leaves it unchanged.
     */
    private boolean decided;
    /**
     * Long.MIN_VALUE marks that no check has been scheduled yet.
     */
    private long nextCheck = Long.MIN_VALUE;

    /** Why the last scan failed - what a wrench is told. */
    private Problem problem = Problem.CHECK;

    /** Cached encoding of {@link #problem} for the menu data. */
    private int @Nullable [] problemValues;

    /** Players waiting for the result of the next scan. */
    private final List<UUID> askers = new ArrayList<>(1);

    /** Problem positions shown to each asking player until they expire. */
    private final Map<UUID, Mark> marks = new HashMap<>(1);

    private int previewSize;

    private record Mark(BlockPos pos, long until) {}

    protected MultiblockControllerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int slots) {
        super(type, pos, state, slots);
    }

    /** What this controller will answer to. */
    protected abstract MultiblockShape shape();

    /** Runs whenever the formation changes, after its ports were attached or detached. */
    protected void onFormationChanged() {
    }

    /** Hook for a change of a single block at {@code pos}. */
    protected void columnChanged(BlockPos pos) {
    }

    /** Whether a formation is currently held. */
    public boolean isFormed() {
        return formation != null;
    }

    /** Whether any scan has reached a verdict yet. */
    protected boolean structureKnown() {
        return decided;
    }

    @Nullable
    public Formation formation() {
        return formation;
    }

    /** Whether {@code pos} is counted by the formation right now. */
    public boolean owns(BlockPos pos) {
        return formation != null && formation.contains(pos);
    }

    /** Schedule a recheck for the next tick. */
    public void requestCheck() {
        checkWanted = true;
    }

    /** Why the last check failed; an empty problem while formed. */
    public Problem problem() {
        // The stored problem is kept while formed, but the empty one is reported.
        return formation != null ? NO_PROBLEM : problem;
    }

    private static final Problem NO_PROBLEM = new Problem(Problem.NONE, null, null, null, 0, 0, 0, 0);

    /**
     * Asks for a recheck; its result is sent to this player's chat.
     */
    public void diagnose(ServerPlayer player) {
        if (!askers.contains(player.getUUID()))
            askers.add(player.getUUID());

        requestCheck();
    }

    /** Menu data slots carrying the encoded problem. */
    @Override
    protected int extraDataCount() {
        // extraDataValue indexes the array from Problem.encode, so that array needs at least this
        // many values.
        return Problem.VALUES;
    }

    @Override
    protected int extraDataValue(int index) {
        // Every slot reads 0 while formed.
        if (formation != null)
            return 0;

        int[] values = problemValues;
        if (values == null) {
            values = problem.encode();
            problemValues = values;
        }
        return values[index];
    }

    private void setProblem(Problem found) {
        // An equal problem keeps the cached encoding; only a real change rebuilds it.
        if (!found.equals(problem)) {
            problem = found;
            problemValues = null;
        }
    }

    /** How far a formation may lie from the controller - see {@link MultiblockShape#reach}. */
    int reach() {
        return shape().reach();
    }

    /** Whether a recheck centred here could see a formation of this extent. */
    boolean reaches(BoundingBox box) {
        int reach = reach();
        // Overlap of the box with the cube of half-side reach around the controller; with reach 5
        // at x 100, the box must touch x 95 to 105.
        return box.maxX() >= worldPosition.getX() - reach && box.minX() <= worldPosition.getX() + reach
                && box.maxY() >= worldPosition.getY() - reach && box.minY() <= worldPosition.getY() + reach
                && box.maxZ() >= worldPosition.getZ() - reach && box.minZ() <= worldPosition.getZ() + reach;
    }

    /**
     * Whether the block state still shows a formation from before loading while no scan
     * has decided yet.
     */
    boolean claimsFromBefore() {
        // The FORMED property is saved with the block state, while the formation field is not, so
        // after loading only the state remembers.
        return !decided && formation == null
                && getBlockState().getValue(MultiblockControllerBlock.FORMED);
    }

    /** Whether a block change at {@code pos} could affect a formation anchored here. */
    boolean watches(BlockPos pos) {
        int reach = reach();
        // Every axis must be within reach of the controller, so the watched region is a cube.
        return Math.abs(pos.getX() - worldPosition.getX()) <= reach
                && Math.abs(pos.getY() - worldPosition.getY()) <= reach
                && Math.abs(pos.getZ() - worldPosition.getZ()) <= reach;
    }

    protected void tickStructure(ServerLevel level) {
        long now = level.getGameTime();
        int interval = Config.MULTIBLOCK_RECHECK_INTERVAL.get();

        if (nextCheck == Long.MIN_VALUE) {
            // Spread the first scans of a load over the whole interval instead of bunching them.
            nextCheck = now + Math.floorMod(worldPosition.hashCode(), interval);
        }
        // Only one scan runs at a time; a request made meanwhile stays in checkWanted and starts
        // once the scan settles.
        if (scan == null && (checkWanted || now >= nextCheck)) {
            checkWanted = false;
            nextCheck = now + interval;
            scan = shape().begin(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        }

        if (!marks.isEmpty() && now % MARK_EVERY == 0L)
            showMarks(level, now);

        if (scan == null)
            return;

        switch (scan.advance(Config.MULTIBLOCK_SCAN_BLOCKS_PER_TICK.get())) {
            case FORMED -> {
                var found = scan.formation();
                scan = null;

                // Bounds already held need no rival or port check.
                if (formation == null || !formation.bounds().equals(found.bounds())) {
                    // Another controller may claim these bounds; wait while it is still undecided.
                    var rival = MultiblockIndex.rival(level, found.bounds(), this, !claimsFromBefore());
                    if (rival != null && !rival.isFormed()) {
                        // The found formation is dropped and decided stays unset; a new scan
                        // starts after CLAIM_WAIT ticks.
                        nextCheck = now + CLAIM_WAIT;
                        return;
                    }

                    // Ports are checked only when no rival holds the bounds.
                    var taken = rival == null ? takenPort(found) : null;
                    if (rival != null) {
                        setProblem(Problem.rival(rival.getBlockPos()));
                        found = null;
                    } else if (taken != null) {
                        setProblem(Problem.portTaken(taken));
                        found = null;
                    }
                }

                // Set even when the result was rejected, in which case the formation is cleared.
                decided = true;
                setFormation(found);
                answer(level, now);
            }
            case BROKEN -> {
                var why = scan.problem();
                scan = null;
                decided = true;
                setProblem(why != null ? why : Problem.UNKNOWN_SHAPE);
                setFormation(null);
                answer(level, now);
            }
            case UNLOADED -> {
                // A chunk out of sight proves nothing about the structure, so nothing changes.
                var why = scan.problem();
                scan = null;
                // While formed the stored problem stays as it was, since problem() reports none
                // anyway.
                if (formation == null && why != null)
                    setProblem(why);
                answer(level, now);
            }
            case RUNNING -> {
            }
        }
    }

    /**
     * The first port of {@code found} that another controller already owns, if any.
     */
    @Nullable
    private BlockPos takenPort(Formation found) {
        for (BlockPos port : found.ports()) {
            // A port whose part block entity is missing does not count as taken.
            if (level != null && level.getBlockEntity(port) instanceof MultiblockPartBlockEntity part
                    && !part.freeFor(worldPosition))
                return port;
        }
        return null;
    }

    /**
     * Tells the asking players what this scan made of the structure, then forgets them.
     */
    private void answer(ServerLevel level, long now) {
        if (askers.isEmpty())
            return;

        var name = getBlockState().getBlock().getName();
        var why = problem();
        var line = why.describe();

        for (var id : askers) {
            var player = level.getServer().getPlayerList().getPlayer(id);
            // Offline players, and players in another level, are skipped but still cleared below,
            // so their request is lost.
            if (player == null || player.level() != level)
                continue;

            // A problem with no description line is reported as formed.
            if (formation != null || line == null) {
                player.sendSystemMessage(Component.translatable("voltium.wrench.formed", name)
                        .withStyle(ChatFormatting.GREEN));
                marks.remove(id);

            } else {
                player.sendSystemMessage(Component.translatable("voltium.wrench.problem", name, line)
                        .withStyle(ChatFormatting.GOLD));

                // Each player holds at most one mark; a new one replaces the old.
                if (why.pos() != null)
                    marks.put(id, new Mark(why.pos(), now + MARK_TICKS));
            }
        }
        askers.clear();

        if (!marks.isEmpty())
            showMarks(level, now);
    }

    /**
     * Draws each live mark to its own player only; drops marks that expired, whose player
     * left, or whose controller has formed.
     */
    private void showMarks(ServerLevel level, long now) {
        var it = marks.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            var player = level.getServer().getPlayerList().getPlayer(entry.getKey());
            var mark = entry.getValue();

            if (player == null || player.level() != level || now > mark.until() || formation != null) {
                // Removed through the iterator, since the map is being walked.
                it.remove();
                continue;
            }

            var pos = mark.pos();
            // Sent to this player only: 16 dust particles spread 0.35 around the block centre.
            level.sendParticles(player, MARK, true,
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    16, 0.35, 0.35, 0.35, 0.0);
        }
    }

    private void setFormation(@Nullable Formation found) {
        var old = formation;
        // Even with no change the FORMED property is brought in line, e.g. a state still marked
        // formed from before loading once a scan finds nothing.
        if (old == null ? found == null : old.equals(found)) {
            showFormed(found != null);
            return;
        }
        formation = found;
        // The field is set even without a level, but then ports, hooks and the index are not
        // touched.
        if (level == null)
            return;

        if (old != null) {
            for (var port : old.ports()) {
                // Ports kept by the new formation are not detached and attached again.
                if (found != null && found.ports().contains(port))
                    continue;
                // Unloaded ports are skipped so detaching never reads into an unloaded chunk.
                if (!level.isLoaded(port))
                    continue;
                if (level.getBlockEntity(port) instanceof MultiblockPartBlockEntity part)
                    part.detach(worldPosition);
            }
        }
        if (found != null) {
            for (var port : found.ports()) {
                if (level.getBlockEntity(port) instanceof MultiblockPartBlockEntity part)
                    part.attach(worldPosition);
            }
        }

        showFormed(found != null);
        // Runs after ports were attached or detached, as onFormationChanged promises.
        onFormationChanged();

        adoptPreviewSize(found);

        // Released only when the old bounds are no longer held, and only after the new state is in
        // place, so a waiting rival can take them.
        if (old != null && (found == null || !found.bounds().equals(old.bounds())))
            MultiblockIndex.released(level, old.bounds(), this);
    }

    private void showFormed(boolean formed) {
        if (level == null)
            return;
        var state = level.getBlockState(worldPosition);
        // The block at this position may no longer be this controller's block; flag 3 updates
        // neighbours and sends the change to clients.
        if (state.is(getBlockState().getBlock())
                && state.getValue(MultiblockControllerBlock.FORMED) != formed)
            level.setBlock(worldPosition, state.setValue(MultiblockControllerBlock.FORMED, formed), 3);
    }

    @Override
    public void onBroken() {
        // The scan is dropped first so an in-flight result cannot form again after the break.
        scan = null;
        setFormation(null);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        MultiblockIndex.add(this);
    }

    @Override
    public void setRemoved() {
        MultiblockIndex.remove(this);
        super.setRemoved();
    }

    @Override
    public void clearRemoved() {
        super.clearRemoved();
        // Re-registers after setRemoved took it out of the index.
        MultiblockIndex.add(this);
    }

    /** A formed one stays in reach of its formation rather than of the block; an unformed one uses the usual check. */
    @Override
    public boolean stillValid(Player player) {
        var current = formation;
        if (current == null)
            return super.stillValid(player);

        // The block entity must still be the one in the world, within SCREEN_RANGE,
        // measured from the eye to the formation's bounds.
        return level != null && level.getBlockEntity(worldPosition) == this
                && AABB.of(current.bounds()).distanceToSqr(player.getEyePosition()) <= SCREEN_RANGE * SCREEN_RANGE;
    }

    // ---- previews --------------------------------------------------------------------------

    /**
     * The sizes the build preview can be set to.
     *
     * @param step the gap between two valid sizes
     * @param height the size is measured as the frame's height rather than its length
     */
    public record PreviewSizes(int min, int max, int step, boolean height) {

        public static PreviewSizes fixed(int size) {
            return new PreviewSizes(size, size, 1, false);
        }

        public boolean choosable() {
            return max > min;
        }

        public boolean valid(int size) {
            // With min 3, max 9 and step 2, sizes 3, 5, 7 and 9 are valid and 6 is not.
            return size >= min && size <= max && (size - min) % step == 0;
        }

        public int of(Frame frame) {
            return height ? frame.height() : frame.length();
        }
    }

    /** {@code null} when the shape needs no preview. */
    @Nullable
    public PreviewSizes previewSizes() {
        return null;
    }

    /**
     * The plan of a structure of {@code size} facing {@code facing}, or {@code null}.
     */
    @Nullable
    protected BuildPlan previewPlan(Direction facing, int size) {
        return null;
    }

    /**
     * The menu button id that shrinks the preview; the next id grows it.
     */
    public int firstPreviewButton() {
        return 0;
    }

    /**
     * The save key and update tag key of the chosen preview size.
     */
    protected String previewTag() {
        return "PreviewSize";
    }

    /** The size the preview shows - {@code 0} when the shape needs none. */
    public int previewSize() {
        var sizes = previewSizes();
        if (sizes == null)
            return 0;
        // A stored 0 or a size no longer valid falls back to the minimum.
        return sizes.valid(previewSize) ? previewSize : sizes.min();
    }

    /**
     * Lets the preview follow the size of a newly found formation.
     */
    private void adoptPreviewSize(@Nullable Formation found) {
        var sizes = previewSizes();
        // Only a formation with a frame, and a range that offers a choice, moves the preview.
        if (sizes == null || found == null || found.frame() == null || !sizes.choosable())
            return;

        int size = sizes.of(found.frame());
        if (!sizes.valid(size) || size == previewSize)
            return;

        previewSize = size;
        previewChanged();
    }

    private void previewChanged() {
        setChanged();
        if (level != null && !level.isClientSide())
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    @Override
    public boolean menuButton(Player player, int id) {
        var sizes = previewSizes();
        int first = firstPreviewButton();
        if (sizes == null || !sizes.choosable() || (id != first && id != first + 1))
            return super.menuButton(player, id);

        // A formed controller swallows the buttons: its preview follows the formation.
        if (isFormed())
            return true;

        int step = id == first ? -sizes.step() : sizes.step();
        // Clamped to the range, e.g. with max 9 and step 2, growing from 9 stays at 9.
        int chosen = Math.max(sizes.min(), Math.min(sizes.max(), previewSize() + step));
        if (chosen != previewSize) {
            previewSize = chosen;
            previewChanged();
        }
        return true;
    }

    private @Nullable BuildPlan plan;
    private @Nullable Direction planFacing;
    private int planSize;

    @Override
    public @Nullable BuildPlan buildPlan() {
        if (previewSizes() == null)
            return null;

        var facing = getBlockState().getValue(MachineBlock.FACING);
        int size = previewSize();

        var known = plan;
        // Rebuilt only when the facing or size changed since the cached plan.
        if (known == null || facing != planFacing || size != planSize) {
            known = previewPlan(facing, size);
            plan = known;
            planFacing = facing;
            planSize = size;
        }
        return known;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // 0 is never saved; on load a missing key reads as 0.
        if (previewSizes() != null && previewSize != 0)
            tag.putInt(previewTag(), previewSize);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        var sizes = previewSizes();
        int chosen = tag.getInt(previewTag());
        // An invalid saved size becomes 0, which previewSize() maps to the minimum.
        previewSize = sizes != null && sizes.valid(chosen) ? chosen : 0;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        var tag = new CompoundTag();
        // The update tag carries only the preview size.
        if (previewSizes() != null)
            tag.putInt(previewTag(), previewSize);
        return tag;
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return previewSizes() != null ? ClientboundBlockEntityDataPacket.create(this) : super.getUpdatePacket();
    }
}
