package com.obnerel.voltium.rotor;

import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.machine.PowerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Shared logic of every rotor. A rotor surveys its surroundings every
 * {@link #checkInterval()} ticks (or at once when asked), makes up to
 * {@link #maxPower()} per tick while the site is running, stores what fits,
 * and pushes energy out.
 *
 * <p>The share of {@link #maxPower()} being made is synced to clients as
 * {@link #spin()}, a dial of {@link #SPIN_STEPS} steps that drives the
 * rendered rotation.
 */
public abstract class RotorBlockEntity extends PowerBlockEntity {

    /** Indices of the values shown in the menu. */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_CAPACITY = 1;
    public static final int DATA_STRENGTH = 2;
    public static final int DATA_FLOW = 3;
    public static final int DATA_STATUS = 4;
    public static final int DATA_COUNT = 5;

    /** Spin is reported in this many steps from stopped to full power. */
    public static final int SPIN_STEPS = 20;

    /**
     * The smallest change of spin worth a client update; starting or stopping
     * is always sent.
     */
    public static final int SPIN_STEP = 2;
    /**
     * Spin updates go to clients at most once per this many server ticks. A change that comes
     * sooner is re-checked every tick and sent once the wait is over, if it still counts.
     */
    private static final int SYNC_TICKS = 10;
    /** How quickly the client-side speed eases towards its target, per client tick. */
    private static final float EASE = 0.04f;

    /** The result of the last survey. */
    protected MachineStatus site = MachineStatus.BLOCKED;

    /**
     * Starts true, so the first tick after creation or loading surveys at once instead of waiting
     * a full interval.
     */
    private boolean checkNow = true;
    private long checkedAt;
    private long syncAfter;
    private int spin; // 0..SPIN_STEPS of max power
    // Client-only: how far the rotor is turned, and how far it was a tick
    // ago, so a frame is a blend between the two.
    private float speed; // degrees per client tick, eased towards spin()'s share
    private float angle;
    private float angleBefore;

    protected RotorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 0);
    }

    /** Server ticks between surveys of the surroundings. */
    protected abstract int checkInterval();

    /** Judges the surroundings; {@code null} keeps the last answer. */
    @Nullable
    protected abstract MachineStatus survey(ServerLevel level, BlockPos pos, BlockState state);

    /** What the site could make right now. */
    protected abstract int potential(ServerLevel level);

    /** The most the rotor makes per tick; the spin dial is a share of it. */
    protected abstract int maxPower();

    /** The strength reading for the screen. */
    public abstract int strength();

    /** Asks for the surroundings to be judged again on the next tick. */
    public void requestCheck() {
        checkNow = true;
    }

    @Override
    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        long now = level.getGameTime();
        if (checkNow || now - checkedAt >= checkInterval()) {
            checkNow = false;
            checkedAt = now;
            MachineStatus found = survey(level, pos, state);
            if (found != null) site = found;
        }
        int most = maxPower();
        // Clamped to 0..maxPower(), so a negative or oversized potential never drains or overfills
        // the buffer.
        int offered = Math.max(0, Math.min(potential(level), most));
        // Only a running site makes power.
        int power = site == MachineStatus.RUNNING ? offered : 0;
        // Anything beyond the free room is lost.
        int made = Math.min(power, room());
        if (made > 0) {
            stored += made;
            unsaved();
        }
        flow = made;
        // A site that is not running reports its own status. A running one reads RUNNING if energy
        // was stored, FULL if power came but found no room, and NO_FLOW if the site offered
        // nothing.
        status = site != MachineStatus.RUNNING
                ? site
                : made > 0 ? MachineStatus.RUNNING
                : power > 0 ? MachineStatus.FULL : MachineStatus.NO_FLOW;
        boolean shown = showWorking(power > 0);
        // Spin tracks what the site offers, not the buffer: a full buffer
        // does not stop the rotor. Without power, a rotor still shown as
        // working keeps its last spin.
        int turning = power > 0
                ? Math.max(1, (int) ((long) power * SPIN_STEPS / Math.max(1, most)))
                : shown ? spin : 0;
        // Starting or stopping always counts. Otherwise the change must be at least SPIN_STEP: 6
        // to 7 is held back, 6 to 8 is sent.
        boolean heard = (turning == 0) != (spin == 0) || Math.abs(turning - spin) >= SPIN_STEP;
        if (heard && now >= syncAfter) {
            spin = turning;
            syncAfter = now + SYNC_TICKS;
            // Clients get getUpdatePacket(), which carries getUpdateTag() with the new spin.
            level.sendBlockUpdated(pos, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
        pushEnergy(level);
    }

    @Override
    public void clearRemoved() {
        super.clearRemoved();
        // A block entity added back to the level surveys on its next tick.
        requestCheck();
    }

    /** Full speed, in degrees per client tick. */
    protected abstract float fullSpeed();

    /**
     * The turn, client side: the speed eases towards {@link #spin()}'s share
     * of {@link #fullSpeed()}.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, RotorBlockEntity engine) {
        float target = engine.spin * engine.fullSpeed() / SPIN_STEPS;
        engine.speed += (target - engine.speed) * EASE;
        // Easing by a fixed share only nears zero and never reaches it, so a stopping rotor snaps
        // to rest below this speed.
        if (target == 0f && engine.speed < 0.01f) engine.speed = 0f;
        engine.angleBefore = engine.angle;
        engine.angle += engine.speed;
        // Both angles wrap together, so the blend in angle(partialTick) never sweeps back through
        // a full turn.
        if (engine.angle >= 360f) {
            engine.angle -= 360f;
            engine.angleBefore -= 360f;
        }
    }

    /** The turn angle blended between the last two client ticks. */
    public float angle(float partialTick) {
        return angleBefore + (angle - angleBefore) * partialTick;
    }

    public int spin() {
        return spin;
    }

    @Override
    public int dataCount() {
        return DATA_COUNT;
    }

    @Override
    public int dataValue(int id) {
        return switch (id) {
            case DATA_ENERGY -> stored;
            case DATA_CAPACITY -> capacity();
            case DATA_STRENGTH -> strength();
            case DATA_FLOW -> flow;
            case DATA_STATUS -> status.ordinal();
            default -> 0;
        };
    }

    // --- client sync of the turn ----------------------------------------

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // Spin is 0..SPIN_STEPS, so it fits in a byte.
        tag.putByte("Spin", (byte) spin);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The value is clamped on read, so an out-of-range byte never gives a spin above full or
        // below stopped.
        if (tag.contains("Spin")) spin = Math.max(0, Math.min(SPIN_STEPS, tag.getByte("Spin")));
    }
}
