/*
 * Runs the controller of an antimatter generator multiblock whose ring of magnets is sized by the
 * formed frame's side length. While charging, it accepts outside FE into a buffer, pays a hold
 * cost once the trap has any charge, and moves buffered energy into the trap until the trap is
 * full. It then switches to running, where it burns deuterium through a fuel credit to make power
 * into the buffer, and pushes that power to neighbouring receivers. serverTick drives every step
 * in order: the structure check, the phase step, the glow animation, client sync of fill and beam,
 * and the periodic advancement awards. The menu sees sixteen data values, with each long split
 * into a low and a high int that joined reassembles.
 */
package com.obnerel.voltium.antimatter;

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
import com.obnerel.voltium.registry.ModFluids;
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
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;

public class AntimatterControllerBlockEntity extends MultiblockControllerBlockEntity {
    /**
     * Menu data indices. Buffer, capacity, trap and trap capacity are longs, so each takes a
     * LOW/HIGH pair of ints.
     */
    public static final int DATA_DEUTERIUM = 0;
    public static final int DATA_DEUTERIUM_CAPACITY = 1;
    public static final int DATA_ENERGY_LOW = 2;
    public static final int DATA_ENERGY_HIGH = 3;
    public static final int DATA_CAPACITY_LOW = 4;
    public static final int DATA_CAPACITY_HIGH = 5;
    public static final int DATA_TRAP_LOW = 6;
    public static final int DATA_TRAP_HIGH = 7;
    public static final int DATA_TRAP_CAPACITY_LOW = 8;
    public static final int DATA_TRAP_CAPACITY_HIGH = 9;
    public static final int DATA_FLOW = 10;
    public static final int DATA_POWER = 11;
    public static final int DATA_HOLD = 12;
    public static final int DATA_SIDE = 13;
    public static final int DATA_STATUS = 14;
    public static final int DATA_PREVIEW_SIDE = 15;
    public static final int DATA_COUNT = 16;

    public static final int BUTTON_PREVIEW_SMALLER = 0;
    public static final int BUTTON_PREVIEW_LARGER = 1;

    /**
     * FULL_AFTER is the number of running ticks with no buffer room before the status becomes
     * FULL. DECAY_AFTER is the number of consecutive underpowered ticks before the trap starts to
     * lose charge.
     */
    public static final int FULL_AFTER = 20;
    public static final int DECAY_AFTER = 20;
    private static final int AWARD_INTERVAL = 100;
    private static final double AWARD_RANGE = 48.0;
    /**
     * fill is measured in thousandths, so a change of 20 (2%) is enough to resend it to clients.
     */
    private static final int FILL_STEP = 20;
    /**
     * Beam states sent to the client in the update tag and clamped to BEAM_FAINT when read back.
     */
    public static final int BEAM_OFF = 0;
    public static final int BEAM_CHARGING = 1;
    public static final int BEAM_RUNNING = 2;
    public static final int BEAM_FAINT = 3;
    /**
     * A new beam state must stay unchanged for this many ticks before it is shown. BEAM_OFF is the
     * exception and applies at once.
     */
    private static final int BEAM_SETTLE = 10;

    public enum Phase {
        CHARGING,
        RUNNING;

        private static final Phase[] VALUES = values();

        /**
         * An id out of range falls back to CHARGING, so a bad saved byte loads as charging.
         */
        static Phase byId(int id) {
            return id >= 0 && id < VALUES.length ? VALUES[id] : CHARGING;
        }
    }

    /**
     * Holds only deuterium, with its capacity taken from config. Any change marks the block entity
     * unsaved.
     */
    private final FluidTank deuterium = new FluidTank(Config.ANTIMATTER_DEUTERIUM_TANK.get(), stack -> stack.is(ModFluids.DEUTERIUM.get())) {
        @Override
        protected void onContentsChanged() {
            unsaved();
        }
    };

    /**
     * The external port accepts fluid only while the structure is formed. Both drain methods
     * return empty, so deuterium can only be pumped in.
     */
    private final IFluidHandler deuteriumPort = new IFluidHandler() {
        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            return deuterium.getFluid();
        }

        @Override
        public int getTankCapacity(int tank) {
            return deuterium.getCapacity();
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            return deuterium.isFluidValid(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            return isFormed() ? deuterium.fill(resource, action) : 0;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            return FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int amount, FluidAction action) {
            return FluidStack.EMPTY;
        }
    };

    /**
     * Receiving is only allowed while charging and formed, and extracting only on a running tick
     * that actually annihilated. This keeps outside power out of the trap cycle's running phase.
     */
    private final IEnergyStorage energy = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int amount, boolean simulate) {
            if (phase != Phase.CHARGING || !isFormed()) {
                return 0;
            }
            // gap can go negative if stored is above capacity, and the Math.max clamps that to 0.
            // With capacity 1000, stored 900 and 500 offered, 100 is accepted.
            long gap = capacity(side) - stored;
            int got = (int) Math.max(0, Math.min(gap, amount));
            if (got > 0 && !simulate) {
                stored += got;
                unsaved();
            }
            return got;
        }

        @Override
        public int extractEnergy(int amount, boolean simulate) {
            if (phase != Phase.RUNNING || !annihilating) {
                return 0;
            }
            int given = (int) Math.max(0, Math.min(stored, amount));
            if (given > 0 && !simulate) {
                stored -= given;
                unsaved();
            }
            return given;
        }

        @Override
        public int getEnergyStored() {
            // Both getters clamp the long values to int for the energy API.
            return (int) Math.min(Integer.MAX_VALUE, stored);
        }

        @Override
        public int getMaxEnergyStored() {
            return (int) Math.min(Integer.MAX_VALUE, capacity());
        }

        @Override
        public boolean canExtract() {
            return phase == Phase.RUNNING && annihilating;
        }

        @Override
        public boolean canReceive() {
            return phase == Phase.CHARGING && isFormed();
        }
    };

    /**
     * stored is the FE buffer, trap is the trap charge, and fuel is the FE credit left over from
     * whole mB of drained deuterium.
     */
    private long stored;
    private long trap;
    private Phase phase = Phase.CHARGING;
    private long fuel;
    /**
     * side is 0 when no valid frame is known. annihilating is true only on a tick whose burn
     * succeeded.
     */
    private int side;
    private boolean annihilating;
    private int fullTicks;
    private int shortTicks;
    /**
     * Multiplies both the trap charge rate and the decay step. It is never below 1.
     */
    private int hurry = 1;
    private int fill;
    /**
     * The -1 start values for fillSent, beamSent, magnetsWanted and coreWanted force the first
     * sync and the first glow target to go out.
     */
    private int fillSent = -1;
    private boolean viewChanged;
    private int beam;
    private int beamSent = -1;
    private int beamWanted;
    private int beamSteady;
    private final CellGlow magnetGlow = new CellGlow(AntimatterShape::isMagnet);
    private final CellGlow coreGlow = new CellGlow(AntimatterShape::isCore);
    private int magnetsWanted = -1;
    private int coreWanted = -1;
    private final List<BlockCapabilityCache<IEnergyStorage, Direction>> outlets = new ArrayList<>();
    private boolean outletsKnown;
    private long sleepUntil;

    public AntimatterControllerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ANTIMATTER_CONTROLLER.get(), pos, state, 0);
    }

    /**
     * Interpolates linearly from the minimum to the maximum power over eight side steps.
     * Multiplying before dividing keeps precision: with min 1000, max 9000 and side MIN_SIDE+4,
     * the result is 1000 + 8000*4/8 = 5000.
     */
    public static int power(int side) {
        if (!AntimatterShape.isSide(side)) {
            return 0;
        }
        long min = Config.ANTIMATTER_MIN_POWER.get();
        long max = Config.ANTIMATTER_MAX_POWER.get();
        return (int) (min + (max - min) * (side - AntimatterShape.MIN_SIDE) / 8);
    }

    /**
     * Adds the ring's draw percentage to net output. With a draw of 25, a net of 1000 becomes 1250
     * FE worth of deuterium.
     */
    public static long gross(long net) {
        return net * (100 + Config.ANTIMATTER_RING_DRAW.get()) / 100;
    }

    public static long trapCapacity(int side) {
        if (!AntimatterShape.isSide(side)) {
            return 0;
        }
        return (long) Config.ANTIMATTER_TRAP_PER_MAGNET.get() * AntimatterShape.magnets(side);
    }

    public static long holdCost(int side) {
        if (!AntimatterShape.isSide(side)) {
            return 0;
        }
        return (long) Config.ANTIMATTER_HOLD_PER_MAGNET.get() * AntimatterShape.magnets(side);
    }

    /**
     * The buffer holds the configured number of ticks of output, but never less than two ticks of
     * the charge rate, so the trap can always draw a full charge step.
     */
    public static long capacity(int side) {
        if (!AntimatterShape.isSide(side)) {
            return 0;
        }
        return Math.max((long) Config.ANTIMATTER_BUFFER_TICKS.get() * power(side), 2L * Config.ANTIMATTER_CHARGE_PER_TICK.get());
    }

    /**
     * The low half is masked so its sign bit is not extended. For example, low -1 with high 0
     * gives 4294967295.
     */
    public static long joined(int low, int high) {
        return ((long) high << 32) | (low & 0xFFFFFFFFL);
    }

    @Override
    protected MultiblockShape shape() {
        return AntimatterShape.SHAPE;
    }

    public IFluidHandler fluids() {
        return deuteriumPort;
    }

    public IEnergyStorage energy() {
        return energy;
    }

    public FluidTank deuteriumTank() {
        return deuterium;
    }

    public long capacity() {
        return capacity(side);
    }

    public long stored() {
        return stored;
    }

    /**
     * Clamps the value into 0..capacity for the current side.
     */
    public void setStored(long value) {
        stored = Math.max(0, Math.min(value, capacity()));
        unsaved();
    }

    public long trap() {
        return trap;
    }

    public long trapCapacity() {
        return trapCapacity(side);
    }

    public int output() {
        return flow;
    }

    @Override
    public Rate rate() {
        return Rate.FE_PER_TICK;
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

    public void hurry(int factor) {
        hurry = Math.max(1, factor);
    }

    /**
     * Clears the outlet cache and glow targets so the next tick rebuilds them for the new frame.
     * When the side length changes, the trap is reset to empty charging, because trap capacity and
     * hold cost both depend on the side.
     */
    @Override
    protected void onFormationChanged() {
        outlets.clear();
        outletsKnown = false;
        sleepUntil = 0;
        magnetsWanted = -1;
        coreWanted = -1;
        Formation formation = formation();
        Frame frame = formation == null ? null : formation.frame();
        // With no frame, the lit blocks are darkened before the tracking is cleared, so no magnet
        // stays glowing on a broken structure.
        if (frame == null) {
            magnetGlow.darken(level);
            magnetGlow.clear();
            coreGlow.darken(level);
            coreGlow.clear();
            return;
        }
        int found = frame.length();
        if (found != side) {
            side = found;
            phase = Phase.CHARGING;
            trap = 0;
            viewChanged = true;
            setChanged();
        }
        // Magnet cells follow the loop offsets on the controller layer. The glows are then seeded
        // with each cell's current LIT state so blocks already lit are not toggled again.
        int[][] loop = AntimatterShape.loop(found);
        BlockPos[] magnets = new BlockPos[loop.length];
        for (int i = 0; i < loop.length; i++) {
            magnets[i] = frame.at(loop[i][0], loop[i][1], AntimatterShape.CONTROLLER_LAYER);
        }
        magnetGlow.replace(level, magnets, litNow(magnets));
        BlockPos[] core = new BlockPos[] {AntimatterShape.core(frame)};
        coreGlow.replace(level, core, litNow(core));
    }

    /**
     * Cells that are unloaded, that lack the LIT property, or that are checked while there is no
     * level all count as unlit.
     */
    private boolean[] litNow(BlockPos[] cells) {
        boolean[] lit = new boolean[cells.length];
        for (int i = 0; i < cells.length; i++) {
            if (level == null || !level.isLoaded(cells[i])) {
                continue;
            }
            BlockState state = level.getBlockState(cells[i]);
            lit[i] = state.hasProperty(AntimatterLitBlock.LIT) && state.getValue(AntimatterLitBlock.LIT);
        }
        return lit;
    }

    @Override
    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        tickStructure(level);
        fit(deuterium, Config.ANTIMATTER_DEUTERIUM_TANK.get());
        Formation formation = formation();
        Frame frame = formation == null ? null : formation.frame();
        // Cleared every tick so extractEnergy only works after a successful burn on this same
        // tick.
        annihilating = false;
        if (frame == null) {
            // The reset waits until the structure state is known, so a saved side, phase and trap
            // are not wiped before the first check.
            if (structureKnown() && (phase != Phase.CHARGING || side != 0 || trap != 0)) {
                side = 0;
                phase = Phase.CHARGING;
                trap = 0;
                viewChanged = true;
                setChanged();
            }
            fullTicks = 0;
            flow = 0;
            status = MachineStatus.NOT_FORMED;
            showWorking(false);
            updateFill(level, state);
            return;
        }
        int power = power(side);
        long capacity = capacity(side);
        long trapCapacity = trapCapacity(side);
        // Clamps the buffer and trap in case the side or the config shrank their limits.
        stored = Math.min(stored, capacity);
        trap = Math.min(trap, trapCapacity);
        Phase before = phase;
        int made = 0;
        switch (phase) {
            case CHARGING -> {
                fullTicks = 0;
                // Holding costs energy only while the trap has charge. Charge is capped by the
                // rate times hurry, by what is buffered, and by the trap's free room. With a rate
                // of 500, 300 buffered after the hold cost, and 1000 room, 300 moves.
                long hold = trap > 0 ? holdCost(side) : 0;
                if (stored >= hold) {
                    stored -= hold;
                    shortTicks = 0;
                    long charge = Math.min(Math.min((long) Config.ANTIMATTER_CHARGE_PER_TICK.get() * hurry, stored), trapCapacity - trap);
                    stored -= charge;
                    trap += charge;
                    if (trap >= trapCapacity) {
                        phase = Phase.RUNNING;
                        status = MachineStatus.NO_DEUTERIUM;
                    } else {
                        status = charge > 0 ? MachineStatus.TRAP_CHARGING : MachineStatus.NO_POWER;
                    }
                } else {
                    stored = 0;
                    status = fallShort(trapCapacity) ? MachineStatus.TRAP_DECAYING : MachineStatus.NO_POWER;
                }
                if (hold > 0 || trap > 0) {
                    unsaved();
                }
            }
            case RUNNING -> {
                // Output is capped by buffer room, but deuterium is still burned at the idle
                // percentage of gross full power. With power 1000, a draw of 25 and an idle rate
                // of 10, a full buffer burns max(0, 1250*10/100) = 125 per tick.
                long room = Math.max(0, capacity - stored);
                long making = Math.min(room, power);
                long need = Math.max(gross(making), gross(power) * Config.ANTIMATTER_IDLE_DEUTERIUM.get() / 100);
                if (burn(need)) {
                    annihilating = true;
                    shortTicks = 0;
                    made = (int) making;
                    stored += making;
                    // Counts ticks with no room, capped at FULL_AFTER, and resets as soon as room
                    // appears.
                    fullTicks = room > 0 ? 0 : Math.min(FULL_AFTER, fullTicks + 1);
                    status = fullTicks >= FULL_AFTER ? MachineStatus.FULL : MachineStatus.RUNNING;
                } else {
                    fullTicks = 0;
                    long hold = holdCost(side);
                    if (stored >= hold) {
                        stored -= hold;
                        shortTicks = 0;
                        status = MachineStatus.NO_DEUTERIUM;
                    } else if (fallShort(trapCapacity)) {
                        stored = 0;
                        phase = Phase.CHARGING;
                        status = MachineStatus.TRAP_DECAYING;
                    } else {
                        stored = 0;
                        status = MachineStatus.NO_DEUTERIUM;
                    }
                }
                unsaved();
            }
        }
        flow = made;
        // A phase change forces a client update through viewChanged.
        if (phase != before) {
            viewChanged = true;
            setChanged();
        }
        glow(level, trapCapacity);
        showWorking(trap > 0);
        updateFill(level, getBlockState());
        if (annihilating) {
            pushEnergy(level, frame, formation);
        }
        // Every AWARD_INTERVAL ticks, nearby players are awarded. The full-power award needs the
        // largest ring and output of at least the configured value on that tick.
        if (level.getGameTime() % AWARD_INTERVAL == 0) {
            award(level, "antimatter");
            if (phase == Phase.RUNNING) {
                award(level, "antimatter_start");
                if (side == AntimatterShape.MAX_SIDE && made >= Config.ANTIMATTER_FULL_POWER.get()) {
                    award(level, "antimatter_full_power");
                }
            }
        }
    }

    /**
     * Returns true only on ticks when decay is actually applied. The counter resets whenever the
     * trap is empty.
     */
    private boolean fallShort(long trapCapacity) {
        if (trap <= 0) {
            shortTicks = 0;
            return false;
        }
        shortTicks = Math.min(DECAY_AFTER, shortTicks + 1);
        if (shortTicks < DECAY_AFTER) {
            return false;
        }
        decay(trapCapacity);
        return true;
    }

    /**
     * Removes at least 1 per tick. With a trap capacity of 100000, 200 decay ticks and hurry 1,
     * the step is 500, so a full trap drains in 200 ticks.
     */
    private void decay(long trapCapacity) {
        long step = Math.max(1, trapCapacity * hurry / Math.max(1, Config.ANTIMATTER_DECAY_TICKS.get()));
        trap = Math.max(0, trap - step);
    }

    /**
     * Drains whole mB, rounding up, only when the credit is short, and keeps the remainder as
     * credit. With 100 FE per mB, 30 credit and a need of 125, it drains (95+99)/100 = 1 mB, which
     * leaves 5. If the tank holds too little, nothing is drained and the burn fails.
     */
    private boolean burn(long need) {
        long perMb = Math.max(1, (long) Config.ANTIMATTER_FE_PER_DEUTERIUM.get());
        if (fuel < need) {
            long missing = (need - fuel + perMb - 1) / perMb;
            if (deuterium.getFluidAmount() < missing) {
                return false;
            }
            deuterium.drain((int) missing, IFluidHandler.FluidAction.EXECUTE);
            fuel += missing * perMb;
        }
        fuel -= need;
        return true;
    }

    /**
     * While charging, magnets light in proportion to the trap fill. All magnets light while
     * running, and the core lights whenever the trap holds charge. wantFirst runs only when a
     * target changes, while step advances the lighting a few blocks per tick.
     */
    private void glow(ServerLevel level, long trapCapacity) {
        int magnets = phase == Phase.RUNNING ? magnetGlow.size() : trapCapacity <= 0 ? 0 : (int) (magnetGlow.size() * trap / trapCapacity);
        if (magnets != magnetsWanted) {
            magnetsWanted = magnets;
            magnetGlow.wantFirst(magnets);
        }
        int core = trap > 0 ? 1 : 0;
        if (core != coreWanted) {
            coreWanted = core;
            coreGlow.wantFirst(core);
        }
        magnetGlow.step(level, Config.ANTIMATTER_MAGNETS_PER_TICK.get());
        coreGlow.step(level, 1);
    }

    /**
     * Sends a block update when fill moves by FILL_STEP or more, crosses 0 or 1000, the shown beam
     * changes, or viewChanged is set. For example, going from 500 to 515 sends nothing, but 520
     * does.
     */
    private void updateFill(ServerLevel level, BlockState state) {
        long trapCapacity = trapCapacity(side);
        fill = trapCapacity <= 0 ? 0 : (int) (1000 * trap / trapCapacity);
        boolean stepped = fillSent < 0
                || Math.abs(fill - fillSent) >= FILL_STEP
                || (fill == 0) != (fillSent == 0)
                || (fill == 1000) != (fillSent == 1000);
        // A new wanted beam resets the settle counter, which reduces flicker when the status swaps
        // back and forth.
        int now = beamNow();
        if (now != beamWanted) {
            beamWanted = now;
            beamSteady = 0;
        } else if (beamSteady < BEAM_SETTLE) {
            beamSteady++;
        }
        if (beamWanted != beam && (beamSteady >= BEAM_SETTLE || beamWanted == BEAM_OFF)) {
            beam = beamWanted;
        }
        if (viewChanged || stepped || beam != beamSent) {
            viewChanged = false;
            fillSent = fill;
            beamSent = beam;
            level.sendBlockUpdated(worldPosition, state, state, 2);
        }
    }

    /**
     * The beam is off without a side, a charged trap or a formed structure. Otherwise it is
     * charging or running by status, and faint for any other status such as decaying or no
     * deuterium.
     */
    private int beamNow() {
        if (side == 0 || trap <= 0 || status == MachineStatus.NOT_FORMED) {
            return BEAM_OFF;
        }
        return switch (status) {
            case TRAP_CHARGING -> BEAM_CHARGING;
            case RUNNING, FULL -> BEAM_RUNNING;
            default -> BEAM_FAINT;
        };
    }

    public int beam() {
        return beam;
    }

    /**
     * Looks the advancement up in the voltium namespace and skips if it is missing. It grants the
     * "done" criterion to each player within AWARD_RANGE, comparing squared distances.
     */
    private void award(ServerLevel level, String name) {
        AdvancementHolder advancement = level.getServer().getAdvancements().get(ResourceLocation.fromNamespaceAndPath("voltium", name));
        if (advancement == null) {
            return;
        }
        Vec3 here = Vec3.atCenterOf(worldPosition);
        List<ServerPlayer> players = level.players();
        for (int i = 0; i < players.size(); i++) {
            ServerPlayer player = players.get(i);
            if (player.position().distanceToSqr(here) <= AWARD_RANGE * AWARD_RANGE) {
                player.getAdvancements().award(advancement, "done");
            }
        }
    }

    /**
     * Outlets are built once per formation, from the controller's and ports' neighbours. When
     * nothing moves, pushing pauses for RETRY_TICKS instead of polling every tick.
     */
    private void pushEnergy(ServerLevel level, Frame frame, Formation formation) {
        if (stored <= 0 || level.getGameTime() < sleepUntil) {
            return;
        }
        if (!outletsKnown) {
            outletsKnown = true;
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
            sleepUntil = level.getGameTime() + RETRY_TICKS;
        }
    }

    /**
     * Only neighbours outside the structure are cached, and each is queried from the side that
     * faces back toward this block.
     */
    private void addOutlets(ServerLevel level, Frame frame, BlockPos from) {
        for (Direction direction : Direction.values()) {
            BlockPos outside = from.relative(direction);
            if (!AntimatterShape.isPart(frame, outside)) {
                outlets.add(BlockCapabilityCache.create(Capabilities.EnergyStorage.BLOCK, level, outside, direction.getOpposite()));
            }
        }
    }

    @Override
    public int dataCount() {
        return DATA_COUNT;
    }

    /**
     * Long values are split by a plain cast for the low half and an unsigned shift for the high
     * half, so joined restores them. The side reads as 0 while the structure is unformed.
     */
    @Override
    public int dataValue(int index) {
        return switch (index) {
            case DATA_DEUTERIUM -> deuterium.getFluidAmount();
            case DATA_DEUTERIUM_CAPACITY -> deuterium.getCapacity();
            case DATA_ENERGY_LOW -> (int) stored;
            case DATA_ENERGY_HIGH -> (int) (stored >>> 32);
            case DATA_CAPACITY_LOW -> (int) capacity();
            case DATA_CAPACITY_HIGH -> (int) (capacity() >>> 32);
            case DATA_TRAP_LOW -> (int) trap;
            case DATA_TRAP_HIGH -> (int) (trap >>> 32);
            case DATA_TRAP_CAPACITY_LOW -> (int) trapCapacity();
            case DATA_TRAP_CAPACITY_HIGH -> (int) (trapCapacity() >>> 32);
            case DATA_FLOW -> flow;
            case DATA_POWER -> power(side);
            case DATA_HOLD -> (int) Math.min(Integer.MAX_VALUE, holdCost(side));
            case DATA_SIDE -> isFormed() ? side : 0;
            case DATA_STATUS -> status.ordinal();
            case DATA_PREVIEW_SIDE -> previewSize();
            default -> 0;
        };
    }

    @Override
    protected MenuType<MachineMenu> menuType() {
        return ModMenus.ANTIMATTER.get();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Deuterium", deuterium.writeToNBT(registries, new CompoundTag()));
        tag.putLong("Energy", stored);
        tag.putLong("Trap", trap);
        tag.putByte("Phase", (byte) phase.ordinal());
        tag.putLong("Fuel", fuel);
        tag.putInt("Side", side);
    }

    /**
     * Fill and Beam are written only by getUpdateTag, so these reads apply the synced values on
     * the client. Saved data lacks them and keeps the defaults.
     */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        deuterium.readFromNBT(registries, tag.getCompound("Deuterium"));
        fit(deuterium, Config.ANTIMATTER_DEUTERIUM_TANK.get());
        stored = Math.max(0, tag.getLong("Energy"));
        trap = Math.max(0, tag.getLong("Trap"));
        phase = Phase.byId(tag.getByte("Phase"));
        fuel = Math.max(0, tag.getLong("Fuel"));
        // An invalid saved side becomes 0, and without a side the phase is forced back to
        // CHARGING.
        side = AntimatterShape.isSide(tag.getInt("Side")) ? tag.getInt("Side") : 0;
        if (tag.contains("Fill")) {
            fill = Math.max(0, Math.min(1000, tag.getInt("Fill")));
        }
        if (tag.contains("Beam")) {
            beam = Math.max(0, Math.min(BEAM_FAINT, tag.getByte("Beam")));
        }
        if (side == 0) {
            phase = Phase.CHARGING;
        }
    }

    /**
     * Adds the side, phase, fill and beam so clients can render the ring and trap state.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putInt("Side", side);
        tag.putByte("Phase", (byte) phase.ordinal());
        tag.putInt("Fill", fill);
        tag.putByte("Beam", (byte) beam);
        return tag;
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public PreviewSizes previewSizes() {
        return new PreviewSizes(AntimatterShape.MIN_SIDE, AntimatterShape.MAX_SIDE, 2, false);
    }

    @Override
    protected BuildPlan previewPlan(Direction facing, int size) {
        return AntimatterShape.plan(worldPosition, facing, size);
    }

    @Override
    protected String previewTag() {
        return "PreviewSide";
    }

    public Direction facing() {
        return getBlockState().getValue(MachineBlock.FACING);
    }
}
