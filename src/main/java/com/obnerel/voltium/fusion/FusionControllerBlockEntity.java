package com.obnerel.voltium.fusion;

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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;

/**
 * A formed ring's core: fusion plasma.
 * <ul>
 *   <li><b>Formed?</b> - if the structure is gone, the machine reports {@code NOT_FORMED}.</li>
 *   <li><b>Ignited?</b> - a core charged to its ignition energy with enough deuterium starts
 *       igniting, paying the ignition energy over the ignition ticks, then burns at the ring's
 *       power - {@code RUNNING}, or {@code FULL} once the buffer stays topped up.</li>
 * </ul>
 *
 * <p>While burning, the core shares its buffer with the energy storages outside the controller
 * and its ports.
 */
public class FusionControllerBlockEntity extends MultiblockControllerBlockEntity {
	/** Indices into the menu's synced data. */
	public static final int DATA_DEUTERIUM = 0, DATA_DEUTERIUM_CAPACITY = 1, DATA_ENERGY = 2;
	/**
	 * DATA_COUNT must stay one past the highest index here.
	 */
	public static final int DATA_CAPACITY = 3, DATA_THRESHOLD = 4, DATA_IGNITION = 5, DATA_FLOW = 6;
	/** Ring power and side length. */
	public static final int DATA_POWER = 7, DATA_SIDE = 8;
	/** The machine's status ordinal. */
	public static final int DATA_STATUS = 9;
	/** The build preview's current size. */
	public static final int DATA_PREVIEW_SIZE = 10;
	public static final int DATA_COUNT = 11;

	/** Build-panel buttons that step the preview size. */
	public static final int BUTTON_PREVIEW_SMALLER = 0, BUTTON_PREVIEW_LARGER = 1;

	/** Ticks at a full buffer before the status reads {@code FULL}. */
	public static final int FULL_AFTER = 20;

	/** Ticks between advancement checks. */
	private static final int AWARD_INTERVAL = 100;

	/** Distance from the controller within which players get the advancements. */
	private static final double AWARD_RANGE = 48.0;

	/** What the plasma is doing. Synced to clients. */
	public enum Plasma {
		/** Off: waiting for charge and deuterium. */
		OFF,
		/** Paying its ignition energy before the burn starts. */
		IGNITING,
		/** Burning deuterium and making energy. */
		BURNING;
		private static final Plasma[] VALUES = values();

		static Plasma byId(int id) {
			// Out-of-range ids read as OFF instead of throwing.
			return id >= 0 && id < VALUES.length ? VALUES[id] : OFF;
		}
	}

	// --- the deuterium tank - fill only; nothing comes out ---

	/** The ring's side length, read from the formed frame; 0 when not formed. */
	private int side;

	private final FluidTank deuterium = new FluidTank(
			Config.FUSION_DEUTERIUM_TANK.getAsInt(), stack -> stack.is(ModFluids.DEUTERIUM.get())) {
		@Override
		protected void onContentsChanged() {
			unsaved();
		}
	};

	/** Outside view: one tank, filled only while formed, never drained. */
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
			// Filling is refused while unformed; draining is never possible.
			return isFormed() ? deuterium.fill(resource, action) : 0;
		}

		@Override
		public FluidStack drain(FluidStack resource, FluidAction action) {
			return FluidStack.EMPTY;
		}

		@Override
		public FluidStack drain(int maxDrain, FluidAction action) {
			return FluidStack.EMPTY;
		}
	};

	// --- the energy buffer ---

	private final IEnergyStorage energy = new IEnergyStorage() {
		@Override
		public int receiveEnergy(int toReceive, boolean simulate) {
			// Accepted only while cold and formed, and only up to the ignition energy.
			if (plasma != Plasma.OFF || !isFormed()) return 0;
			// Room is measured against the ignition energy, not the capacity, so charging stops at
			// exactly the threshold. Long keeps the subtraction exact. With threshold 1000, stored
			// 900 and 500 offered, 100 is taken. If stored is already above the threshold, room is
			// negative and nothing is taken.
			long room = (long) ignitionEnergy(side) - stored;
			int taken = (int) Math.max(0, Math.min(room, toReceive));
			if (taken > 0 && !simulate) {
				stored += taken;
				unsaved();
			}
			return taken;
		}

		@Override
		public int extractEnergy(int toExtract, boolean simulate) {
			// Energy only leaves while burning; charging only happens while off, so the two never
			// overlap.
			if (plasma != Plasma.BURNING) return 0;
			int taken = Math.max(0, Math.min(stored, toExtract));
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
			return plasma == Plasma.BURNING;
		}

		@Override
		public boolean canReceive() {
			return plasma == Plasma.OFF && isFormed();
		}
	};

	/** Energy in the buffer, in FE. */
	private int stored;
	private Plasma plasma = Plasma.OFF;
	/** Ignition ticks done so far - the bar is this over the configured ignition ticks. */
	private int ignition;
	/** Ignition energy already taken from {@link #stored} during the current ignition. */
	private int paid;
	/** FE worth of deuterium drained but not yet spent, so partial millibuckets aren't lost.
	 *  Long because the per-tick need can be large. */
	private long fuel;
	/** Consecutive ticks with a full buffer, capped at {@link #FULL_AFTER}. */
	private int fullTicks;
	/** Ignition ticks advanced per tick - 1 unless {@link #hurry(int)} says otherwise. */
	private int hurry = 1;
	/** The side or the plasma changed - time to tell the clients. */
	private boolean viewChanged;

	/** The paced glow lighting the ring's coils. */
	private final CellGlow coilGlow = new CellGlow(FusionShape::isCoil);

	/** How many coils {@link #coilGlow} wants lit right now; -1 until set after a formation. */
	private int coilsWanted = -1;

	/** Energy caches on the blocks around the controller and its ports; dropped with the
	 *  formation. */
	private final List<BlockCapabilityCache<IEnergyStorage, Direction>> outlets = new ArrayList<>();

	/** Whether {@link #outlets} has been built, though it may be empty - {@code outlets.isEmpty()}
	 *  alone would rescan every tick on a rim that accepts nothing. */
	private boolean outletsKnown;

	/** No outlet took energy last time: don't try again until this game time. */
	private long sleepUntil;

	public FusionControllerBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.FUSION_CONTROLLER.get(), pos, state, 0);
	}

	// --- the ring's pacing - derived, not stored ---

	/** Plasma power at {@code side}: linear from {@link Config#FUSION_MIN_POWER} at side 11 to
	 *  {@link Config#FUSION_MAX_POWER} at side 21. */
	public static int power(int side) {
		if (!FusionShape.isSide(side)) return 0;
		long min = Config.FUSION_MIN_POWER.getAsInt();
		long max = Config.FUSION_MAX_POWER.getAsInt();
		// Linear in side, in long so the spread times the step can't overflow. With min 1000 and
		// max 6000, side 15 gives 1000 + 5000 * 4 / 10 = 3000. Sides that aren't valid give 0.
		return (int) (min + (max - min) * (side - FusionShape.MIN_SIDE) / 10L);
	}

	/** FE needed to ignite: the configured energy per channel block times the channel blocks. */
	public static int ignitionEnergy(int side) {
		if (!FusionShape.isSide(side)) return 0;
		// Multiplied in long and clamped so a large config value or ring saturates at
		// Integer.MAX_VALUE instead of wrapping.
		return (int) Math.min(Integer.MAX_VALUE, (long) Config.FUSION_IGNITION_ENERGY.getAsInt()
				* FusionShape.channelBlocks(side));
	}

	/** Buffer size: the larger of twice the ignition energy and 20 ticks of full power. */
	public static int capacity(int side) {
		return (int) Math.min(Integer.MAX_VALUE, Math.max(2L * ignitionEnergy(side), 20L * power(side)));
	}

	/** Deuterium needed to start ignition at {@code side} - 200 ticks' worth of full power, at
	 *  least 1 mB and at most the tank's size. */
	public static int ignitionDeuterium(int side) {
		long perMb = Math.max(1, Config.FUSION_FE_PER_DEUTERIUM.getAsInt());
		// Ceiling division; perMb is at least 1 so a zero config can't divide by zero. With power
		// 3000 and 1000 FE per mB, 200 ticks need 600 mB. Capping at the tank size keeps ignition
		// reachable with a full tank.
		long wanted = (200L * power(side) + perMb - 1) / perMb;
		return (int) Math.max(1, Math.min(wanted, Config.FUSION_DEUTERIUM_TANK.getAsInt()));
	}

	@Override
	protected MultiblockShape shape() {
		return FusionShape.SHAPE;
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

	/** Most the buffer can hold at the current side. */
	public int capacity() {
		return capacity(side);
	}

	public int stored() {
		return stored;
	}

	/** Set the buffer by hand, clamped to zero and the capacity. */
	public void setStored(int value) {
		// The clamp uses the current side's capacity, so an unformed core holds nothing.
		this.stored = Math.max(0, Math.min(value, capacity()));
		unsaved();
	}

	/** Energy made in the last tick. */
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

	public Plasma plasma() {
		return plasma;
	}

	/** Speed up ignition by {@code factor} (at least 1). Persists until changed again. */
	public void hurry(int factor) {
		// Factors below 1 are raised to 1 so ignition always advances.
		hurry = Math.max(1, factor);
	}

	@Override
	protected void onFormationChanged() {
		// The outlet caches point at the old rim, so they are dropped and rebuilt on the next
		// push.
		outlets.clear();
		outletsKnown = false;
		sleepUntil = 0;
		coilsWanted = -1;
		Formation formation = formation();
		Frame frame = formation == null ? null : formation.frame();
		if (frame == null) {
			// Unformed: darken the coils and forget them.
			coilGlow.darken(level);
			coilGlow.clear();
			return;
		}
		// The side comes from the formed frame; a different size starts cold.
		int found = frame.length();
		// Re-forming at the same size keeps the plasma and progress. Only a size change resets
		// them.
		if (found != side) {
			side = found;
			plasma = Plasma.OFF;
			ignition = 0;
			paid = 0;
			viewChanged = true;
			setChanged();
		}
		int[][] loop = FusionShape.loop(found);
		// Two coils per loop position, on layers 1 and 3, with their current lit state.
		BlockPos[] coils = new BlockPos[loop.length * 2];
		boolean[] lit = new boolean[coils.length];
		for (int i = 0; i < loop.length; i++) {
			coils[2 * i] = frame.at(loop[i][0], loop[i][1], 1);
			coils[2 * i + 1] = frame.at(loop[i][0], loop[i][1], 3);
		}
		for (int i = 0; i < coils.length; i++) {
			// Coils in unloaded chunks count as unlit rather than forcing a chunk load.
			if (level == null || !level.isLoaded(coils[i])) continue;
			BlockState state = level.getBlockState(coils[i]);
			lit[i] = FusionShape.isCoil(state) && state.getValue(FusionCoilBlock.LIT);
		}
		coilGlow.replace(level, coils, lit);
	}

	@Override
	public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
		tickStructure(level);
		fit(deuterium, Config.FUSION_DEUTERIUM_TANK.getAsInt());
		Formation formation = formation();
		Frame frame = formation == null ? null : formation.frame();
		if (frame == null) {
			// Once the structure is known to be gone, the core goes cold and forgets its side.
			if (structureKnown() && (plasma != Plasma.OFF || side != 0)) {
				side = 0;
				plasma = Plasma.OFF;
				ignition = 0;
				paid = 0;
				viewChanged = true;
				setChanged();
			}
			fullTicks = 0;
			flow = 0;
			status = MachineStatus.NOT_FORMED;
			showWorking(false);
			tellClients(level, state);
			return;
		}
		int power = power(side);
		int threshold = ignitionEnergy(side);
		int capacity = capacity(side);
		// Stored can exceed the capacity after a side change, a load or a config change, so it is
		// trimmed before any step uses it.
		if (stored > capacity) stored = capacity;

		Plasma before = plasma;
		int made = 0;
		switch (plasma) {
			// Ignite once charged and fuelled.
			case OFF -> {
				fullTicks = 0;
				if (stored < threshold) {
					status = MachineStatus.CHARGING;
				} else if (deuterium.getFluidAmount() < ignitionDeuterium(side)) {
					status = MachineStatus.NO_DEUTERIUM;
				} else {
					plasma = Plasma.IGNITING;
					ignition = 0;
					paid = 0;
					status = MachineStatus.IGNITING;
				}
			}
			// Pay the ignition energy in step with the ignition ticks.
			case IGNITING -> {
				fullTicks = 0;
				// Clamped to at least 1 so the division below never sees zero from the config.
				int total = Math.max(1, Config.FUSION_IGNITION_TICKS.getAsInt());
				ignition = Math.min(total, ignition + hurry);
				// The ignition energy is due in proportion to progress, so hurry pays faster too.
				// With threshold 1000 over 100 ticks, each tick owes 10 more. A tick short of
				// stored pays what it can, and the rest stays due because paid only grows by what
				// was taken.
				int due = (int) ((long) threshold * ignition / total);
				int pay = Math.max(0, Math.min(stored, due - paid));
				stored -= pay;
				paid += pay;
				status = MachineStatus.IGNITING;
				if (ignition >= total) {
					plasma = Plasma.BURNING;
					ignition = 0;
					paid = 0;
				}
				unsaved();
			}
			// Burn at least the idle share of power in deuterium, even when the buffer is full.
			case BURNING -> {
				int room = Math.max(0, capacity - stored);
				int direct = Math.min(room, power);
				// Fuel burned this tick is the larger of the energy that fits and the idle share
				// of power. With power 3000 and a 10% idle share, a full buffer still burns 300 FE
				// of fuel and makes nothing. With 5000 room it burns and makes 3000.
				long bled = Math.max(direct, (long) power * Config.FUSION_IDLE_DEUTERIUM.getAsInt() / 100);
				if (burn(bled)) {
					made = direct;
					stored += made;
					fullTicks = room > 0 ? 0 : Math.min(FULL_AFTER, fullTicks + 1);
					status = fullTicks >= FULL_AFTER ? MachineStatus.FULL : MachineStatus.RUNNING;
				} else {
					// Out of fuel: the plasma goes out and the buffer is lost.
					plasma = Plasma.OFF;
					fullTicks = 0;
					// Running dry drops the whole buffer, not just the plasma.
					stored = 0;
					status = MachineStatus.CHARGING;
				}
				unsaved();
			}
		}

		flow = made;
		if (plasma != before) viewChanged = true;
		// Plasma changes reach both the save and the client view.
		if (plasma != before) setChanged();

		glow(level);

		showWorking(plasma != Plasma.OFF);

		tellClients(level, getBlockState());

		if (plasma == Plasma.BURNING) pushEnergy(level, frame, formation);

		if (level.getGameTime() % AWARD_INTERVAL == 0) {
			award(level, "fusion");
			if (plasma == Plasma.BURNING) {
				award(level, "fusion_ignition");
				// Side 21 is the largest ring, the top of the power range.
				if (side == FusionShape.MAX_SIDE && made >= Config.FUSION_FULL_POWER.getAsInt()) {
					award(level, "fusion_full_power");
				}
			}
		}
	}

	/** Spend {@code need} FE of fuel, draining whole millibuckets from the tank when the carried
	 *  fuel falls short; returns false without draining if the tank can't cover it. */
	private boolean burn(long need) {
		long perMb = Math.max(1, Config.FUSION_FE_PER_DEUTERIUM.getAsInt());
		if (fuel < need) {
			// Whole millibuckets are drained, rounding up, and the excess is carried in fuel. With
			// need 3000, fuel 500 and 1000 FE per mB, 3 mB are drained. Fuel goes to 3500, then
			// back to 500.
			long missing = (need - fuel + perMb - 1) / perMb;
			if (deuterium.getFluidAmount() < missing) return false;
			deuterium.drain((int) missing, IFluidHandler.FluidAction.EXECUTE);
			fuel += missing * perMb;
		}
		fuel -= need;
		return true;
	}

	/** Light coils in step with ignition progress, all of them once burning, none when off. */
	private void glow(ServerLevel level) {
		int wanted;
		if (plasma == Plasma.BURNING) {
			wanted = coilGlow.size();
		} else if (plasma == Plasma.IGNITING) {
			// The share of coils lit follows ignition progress: 40 coils halfway through light 20.
			wanted = (int) ((long) coilGlow.size() * ignition / Math.max(1, Config.FUSION_IGNITION_TICKS.getAsInt()));
		} else {
			wanted = 0;
		}
		// wantFirst is called only when the target count changes; step then lights or darkens at
		// the configured pace.
		if (wanted != coilsWanted) {
			coilsWanted = wanted;
			coilGlow.wantFirst(wanted);
		}
		coilGlow.step(level, Config.FUSION_COILS_PER_TICK.getAsInt());
	}

	/** Send a block update to clients if the view changed. */
	private void tellClients(ServerLevel level, BlockState state) {
		if (viewChanged) {
			viewChanged = false;
			level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
		}
	}

	/** Award an advancement to every player within {@link #AWARD_RANGE} of the controller. */
	private void award(ServerLevel level, String name) {
		AdvancementHolder advancement = level.getServer().getAdvancements()
				.get(ResourceLocation.fromNamespaceAndPath("voltium", name));
		if (advancement == null) return;
		Vec3 here = Vec3.atCenterOf(worldPosition);
		for (ServerPlayer player : level.players()) {
			// Squared distances avoid a square root; 48 blocks becomes 2304.
			if (player.position().distanceToSqr(here) <= AWARD_RANGE * AWARD_RANGE) {
				player.getAdvancements().award(advancement, "done");
			}
		}
	}

	/** Share the buffer among the outlets that can receive, via {@link EnergyShare}; if none take
	 *  anything, wait 10 ticks before trying again. */
	private void pushEnergy(ServerLevel level, Frame frame, Formation formation) {
		if (stored <= 0 || level.getGameTime() < sleepUntil) return;
		// Outlets are built lazily once per formation, from the controller and every port.
		if (!outletsKnown) {
			outletsKnown = true;
			addOutlets(level, frame, worldPosition);
			for (BlockPos port : formation.ports()) addOutlets(level, frame, port);
		}
		List<IEnergyStorage> targets = new ArrayList<>(outlets.size());
		for (int i = 0; i < outlets.size(); i++) {
			IEnergyStorage target = outlets.get(i).getCapability();
			// Receivability is checked every push, since a cache can yield null or a full target.
			if (target != null && target.canReceive()) targets.add(target);
		}
		int moved = EnergyShare.share(targets, stored, false);
		if (moved > 0) {
			stored -= moved;
			unsaved();
		} else {
			// A 10-tick back-off when nobody took energy spares rescanning every tick.
			sleepUntil = level.getGameTime() + RETRY_TICKS;
		}
	}

	/** Add an energy cache for every neighbour of {@code from} that isn't part of the ring. */
	private void addOutlets(ServerLevel level, Frame frame, BlockPos from) {
		for (Direction direction : Direction.values()) {
			BlockPos outside = from.relative(direction);
			// Ring blocks are skipped so the core never feeds its own ports. The cache asks for
			// the neighbour's face that looks back at us.
			if (!FusionShape.isPart(frame, outside)) {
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
			case DATA_DEUTERIUM -> deuterium.getFluidAmount();
			case DATA_DEUTERIUM_CAPACITY -> deuterium.getCapacity();
			case DATA_ENERGY -> stored;
			case DATA_CAPACITY -> capacity();
			case DATA_THRESHOLD -> ignitionEnergy(side);
			// Progress in thousandths, 0 to 1000, and 0 outside ignition.
			case DATA_IGNITION -> plasma == Plasma.IGNITING
					? (int) (1000L * ignition / Math.max(1, Config.FUSION_IGNITION_TICKS.getAsInt())) : 0;
			case DATA_FLOW -> flow;
			case DATA_POWER -> power(side);
			// Reported 0 while unformed even though side may still hold the last size.
			case DATA_SIDE -> isFormed() ? side : 0;
			case DATA_STATUS -> status.ordinal();
			case DATA_PREVIEW_SIZE -> previewSize();
			default -> 0;
		};
	}

	// --- menu + nbt ---

	@Override
	protected MenuType<MachineMenu> menuType() {
		return ModMenus.FUSION.get();
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		tag.put("Deuterium", deuterium.writeToNBT(registries, new CompoundTag()));
		tag.putInt("Energy", stored);
		tag.putByte("Plasma", (byte) plasma.ordinal());
		tag.putInt("Ignition", ignition);
		tag.putInt("Paid", paid);
		tag.putLong("Fuel", fuel);
		tag.putInt("Side", side);
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		deuterium.readFromNBT(registries, tag.getCompound("Deuterium"));
		fit(deuterium, Config.FUSION_DEUTERIUM_TANK.getAsInt());
		stored = Math.max(0, tag.getInt("Energy"));
		// Unknown ordinals from a stored byte fall back to OFF.
		plasma = Plasma.byId(tag.getByte("Plasma"));
		ignition = Math.max(0, tag.getInt("Ignition"));
		paid = Math.max(0, tag.getInt("Paid"));
		fuel = Math.max(0, tag.getLong("Fuel"));
		// An invalid saved side becomes 0, which also forces the plasma off below.
		side = FusionShape.isSide(tag.getInt("Side")) ? tag.getInt("Side") : 0;
		// No ring means no plasma.
		if (side == 0) plasma = Plasma.OFF;
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		CompoundTag tag = super.getUpdateTag(registries);
		// Side and plasma ride along so clients can draw the ring state.
		tag.putInt("Side", side);
		tag.putByte("Plasma", (byte) plasma.ordinal());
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

	// --- build preview ---

	@Override
	public PreviewSizes previewSizes() {
		// The side range in power().
		return new PreviewSizes(FusionShape.MIN_SIDE, FusionShape.MAX_SIDE, 2, false);
	}

	@Override
	protected BuildPlan previewPlan(Direction facing, int size) {
		return FusionShape.plan(worldPosition, facing, size);
	}
}
