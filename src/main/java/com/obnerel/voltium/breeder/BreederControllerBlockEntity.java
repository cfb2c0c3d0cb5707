package com.obnerel.voltium.breeder;

import com.obnerel.voltium.Config;
import com.obnerel.voltium.hall.CellGlow;
import com.obnerel.voltium.hall.GlowingFloorBlock;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The breeder's controller: breeder fuel rods burn in the pool's core cells to make FE, limited by
 * the coolant tanks and paid for in water.
 *
 * <p>
 * Blanket cells beside an active core breed: spent fuel rods from the blanket slot are turned into
 * fresh fuel rods.
 */
public class BreederControllerBlockEntity extends HallControllerBlockEntity {

  public static final int DATA_WATER = 0;
  public static final int DATA_WATER_CAPACITY = 1;
  public static final int DATA_ENERGY = 2;
  public static final int DATA_CAPACITY = 3;
  public static final int DATA_CONTROL = 4;
  public static final int DATA_FLOW = 5; // FE the plant produced this step
  public static final int DATA_DEMAND = 6; // FE the cores ask for at the current control
  public static final int DATA_COOLING = 7; // FE the tanks could carry away
  public static final int DATA_CORES_ACTIVE = 8;
  public static final int DATA_CORES = 9;
  public static final int DATA_BLANKETS_ACTIVE = 10;
  public static final int DATA_BLANKETS = 11;
  public static final int DATA_TANKS = 12;
  public static final int DATA_BREED = 13; // breeding progress in thousandths
  public static final int DATA_RODS = 14;
  public static final int DATA_STATUS = 15;
  public static final int DATA_SIDE = 16;
  public static final int DATA_PREVIEW_SIZE = 17;
  public static final int DATA_COUNT = 18;

  public static final int BUTTON_PREVIEW_SMALLER = 4;
  public static final int BUTTON_PREVIEW_LARGER = 5;

  // The inventory, in menu order: breeder fuel rods to burn, spent rods to breed, fresh fuel rods out.
  public static final int SLOT_FUEL = 0;
  public static final int SLOT_BLANKET = 1;
  public static final int SLOT_BRED = 2;
  public static final int SLOTS = 3;
  /**
   * These are x, y pairs in slot order: fuel, blanket, bred. The three slots stack in one column,
   * 17 apart.
   */
  public static final int[] SLOT_PLACES = {133, 23, 133, 40, 133, 57};

  /** Ticks before a pool read that hit unloaded blocks is tried again. */
  private static final int POOL_RETRY = 20;

  /** Whether a stack belongs in the blanket slot: a spent fuel rod. */
  public static boolean isBlanketMaterial(ItemStack stack) {
    return stack.is(ModBlocks.SPENT_FUEL_ROD.get());
  }

  /**
   * The rod slots as seen from a port: fuel and spent rods go in while formed, only bred rods come out.
   */
  private final IItemHandler rodPort =
      new IItemHandler() {
        @Override
        public int getSlots() {
          return SLOTS;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
          return items.getStackInSlot(slot);
        }

        /**
         * Only the input slots take items, and only while the structure is formed.
         */
        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
          // Nothing can be pushed into the bred slot. While unformed, nothing can be pushed at
          // all, so rods aren't fed into a controller that can't burn them.
          if (slot == SLOT_BRED || !isFormed()) return stack; // the outlet never fills
          return items.insertItem(slot, stack, simulate);
        }

        /**
         * Only the bred slot comes out: fresh rods.
         */
        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
          // Fuel and spent rods can't be pulled back out through a port; only bred rods leave.
          return slot == SLOT_BRED
              ? items.extractItem(slot, amount, simulate)
              : ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
          return items.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
          // Uses the same check as the controller's own inventory, so the bred slot never counts
          // as valid.
          return acceptsItem(slot, stack);
        }
      };

  /** Fuel rods in the pool. */
  private int loaded;
  /* How far into consuming the current rod the plant is, in units of the stepped power. */
  private long burnt;
  /* How far into the current rod's worth of breeding the plant is, in the same units. */
  private long bred;

  /* The assembly, read back from the world. */
  private boolean poolKnown;
  private boolean poolWanted = true;
  /**
   * Half of Long.MIN_VALUE makes the first interval check due at once, while now - poolAt still
   * can't overflow.
   */
  private long poolAt = Long.MIN_VALUE / 2;
  private int poolSide;
  private byte[] kind = new byte[0];
  private int tanks;
  /* Pool cells in energising order, as an index into kind. */
  private int[] coreIndex = new int[0];
  private int[] blanketIndex = new int[0];
  /* Lit-state caches for the core and the blanket cells, stepped a budget of cells per tick. */
  private final CellGlow coreGlow = new CellGlow(BreederShape::isCore);
  private final CellGlow blanketGlow = new CellGlow(BreederShape::isBlanket);

  /* The board's state, recomputed when the number of active cores changes. */
  private BreederCore.Yield yield = BreederCore.Yield.NONE;
  private int yieldFor = -1; // active cores the yield was built for; -1 = never
  /* Whether the cells are shown lit: while the plant makes power. */
  private boolean glow;
  /* Cores shown lit. */
  private int glowCores;
  /* The lit cores changed; the spread is worth recomputing. */
  private boolean blanketsStale;

  private int demand; // what the cores ask for, FE per step, right now
  private int cooling; // what the tanks could take this step
  private boolean dry; // too little water to run; held until the tank has refilled
  private int fullTicks; // consecutive steps the buffer held up production

  public BreederControllerBlockEntity(BlockPos pos, BlockState state) {
    super(
        ModBlockEntities.BREEDER_CONTROLLER.get(),
        pos,
        state,
        SLOTS,
        Config.BREEDER_WATER_TANK.get());
  }

  @Override
  protected MultiblockShape shape() {
    return BreederShape.SHAPE;
  }

  @Override
  protected boolean acceptsItem(int slot, ItemStack stack) {
    return switch (slot) {
      case SLOT_FUEL -> stack.is(ModBlocks.BREEDER_FUEL_ROD.get());
      case SLOT_BLANKET -> isBlanketMaterial(stack);
      default -> false;
    };
  }

  @Override
  public IItemHandler rodPort() {
    return rodPort;
  }

  @Override
  public int capacity() {
    return Config.BREEDER_BUFFER.get();
  }

  @Override
  protected int waterCapacity() {
    return Config.BREEDER_WATER_TANK.get();
  }

  /** The fuel rods in the pool, burning. */
  public int loadedRods() {
    return loaded;
  }

  /**
   * Sets how many fuel rods are in the pool.
   */
  public void setLoadedRods(int rods) {
    // Negative counts are clamped to zero. The count may exceed the cores; only activeCores() caps
    // it.
    loaded = Math.max(0, rods);
    unsaved();
  }

  /** The core cells the pool holds. */
  public int cores() {
    // Zero while the pool is unknown, even though coreIndex may still hold cells that are going
    // dark.
    return poolKnown ? coreIndex.length : 0;
  }

  /**
   * How many cores hold a rod, and so burn.
   */
  public int activeCores() {
    // One rod fills one core. Rods beyond the core count wait loaded but don't burn.
    return Math.min(cores(), loaded);
  }

  /** The blanket cells the board holds. */
  public int blankets() {
    return poolKnown ? blanketIndex.length : 0;
  }

  /** The blanket cells beside an active core, and so converting. */
  public int breedingBlankets() {
    return poolKnown ? yield.breeding() : 0;
  }

  /** The coolant tanks in the pool. */
  public int coolantTanks() {
    return poolKnown ? tanks : 0;
  }

  public int demand() {
    return demand;
  }

  public int cooling() {
    return cooling;
  }

  @Override
  protected int @Nullable [] slotPlaces() {
    return SLOT_PLACES;
  }

  @Override
  protected void onFormationChanged() {
    forgetOutlets();
    poolWanted = true;
    // Unformed: clear the pool state and ask every cell to go dark. The caches keep their cells
    // until stepGlow has darkened them.
    if (formation() == null) {
      poolKnown = false;
      yield = BreederCore.Yield.NONE;
      yieldFor = -1;
      glow = false;
      glowCores = 0;
      coreGlow.wantFirst(0);
      blanketGlow.want(new boolean[0]);
      blanketsStale = false;
    } else if (level instanceof ServerLevel serverLevel) {
      award(serverLevel, "breeder");
    }
  }

  /**
   * A block in the column is no longer what it was, so the pool is read again.
   */
  @Override
  protected void columnChanged(BlockPos pos) {
    // Only blocks the structure owns trigger a re-read. The read itself waits for the next tick.
    if (owns(pos)) {
      poolWanted = true;
      requestCheck();
    }
  }

  /**
   * The controller came down: the loaded fuel rods drop, less the one partly burnt.
   */
  @Override
  public void onBroken() {
    if (level != null) {
      // A partly burnt rod (burnt > 0) is lost, not dropped. burn() zeroes burnt once no rods
      // remain, so loaded is at least 1 here.
      drop(new ItemStack(ModBlocks.BREEDER_FUEL_ROD.get()), burnt > 0 ? loaded - 1 : loaded);
      loaded = 0;
      burnt = 0;
    }
    super.onBroken();
    // The glow caches darken their cells after the base class has handled the break.
    coreGlow.darken(level);
    blanketGlow.darken(level);
  }

  @Override
  public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
    tickStructure(level);
    fit(water, Config.BREEDER_WATER_TANK.get());
    final int capacity = capacity();
    // Clamps the buffer if the configured capacity has dropped below what is stored.
    if (stored > capacity) stored = capacity;

    final Formation formation = formation();
    final Frame frame = formation == null ? null : formation.frame();
    if (frame == null) {
      flow = 0;
      demand = 0;
      cooling = 0;
      dry = false;
      status = MachineStatus.NOT_FORMED;
      showWorking(false);
      stepGlow(level);
      return;
    }

    final long now = level.getGameTime();
    final int interval = Config.MULTIBLOCK_RECHECK_INTERVAL.get();
    if (poolWanted || now - poolAt >= interval) {
      poolWanted = false;
      poolAt = now;
      // A failed read moves the next attempt POOL_RETRY ticks ahead, not a whole interval. With
      // interval 100 at tick 1000, poolAt becomes 920 and the retry falls due at 1020.
      if (!readPool(level, frame)) poolAt = now - interval + POOL_RETRY;
    }

    // With the pool unknown nothing is made, but stored energy is still pushed out.
    if (!poolKnown) {
      flow = 0;
      showWorking(false);
      pushEnergy(level, formation);
      return;
    }

    /* Load rods into empty cores, and recompute the yield when the number of active cores
     * changed. */
    final int cores = coreIndex.length;
    // Only tops up the shortfall, so the pool never takes more rods than it has cores.
    if (loaded < cores) loadRods(cores - loaded);
    final int active = Math.min(cores, loaded);
    // Any change in active cores, including a re-read that sets yieldFor to -1, rebuilds the yield
    // and the blanket glow.
    if (active != yieldFor) {
      yield = yieldOf(active);
      yieldFor = active;
      blanketsStale = true;
    }

    /* Produce, limited by what the tanks can carry away, and by whether there is anywhere for the
     * power to go. A buffer that has held up production for 20 steps shows as full. */
    demand = yield.demand(control);
    cooling = BreederCore.cooling(tanks);
    final int power = Math.min(demand, cooling);
    final int room = Math.max(0, capacity - stored);
    // Output is the least of demand, cooling and free buffer room.
    int made = Math.min(room, power);

    // Water drunk for what is made, at least one mB.
    final int need = made > 0
        ? Math.max(
            1,
            (int)
                Math.ceil(
                    (double) made
                        / Config.BREEDER_FE_PER_WATER.get()))
        : 0;
    // Hysteresis keeps the dry state from flapping at the brim.
    final int have = water.getFluidAmount();
    // Once dry, the tank must hold 20 steps' worth before running again. With need 3, that is 60
    // mB.
    dry = made > 0 && (dry ? have < (long) need * WET_AFTER : have < need);
    if (dry) made = 0;

    if (made > 0) {
      water.drain(need, IFluidHandler.FluidAction.EXECUTE);
      stored += made;
      burn(active, made);
      breed(level, made);
    }
    if (room <= 0 && power > 0) {
      // Capped at 20, so the counter only has to reach the FULL threshold.
      if (fullTicks < FULL_AFTER) fullTicks++;
    } else {
      fullTicks = 0;
    }

    // Order sets precedence: no fuel, then idle, then full, then no water, then cooling-limited.
    status =
        active <= 0
            ? MachineStatus.NO_FUEL
            : control <= 0
                ? MachineStatus.IDLE
                : fullTicks >= FULL_AFTER
                    ? MachineStatus.FULL
                    : dry
                        ? MachineStatus.NO_WATER
                        : demand > cooling
                            ? MachineStatus.COOLING_LIMITED
                            : MachineStatus.RUNNING;
    flow = made;
    if (made > 0) {
      unsaved();
      // Checked only on ticks divisible by 100, so the award is attempted at most once every 100
      // ticks.
      if (made >= Config.BREEDER_FULL_POWER.get() && now % AWARD_INTERVAL == 0) {
        award(level, "breeder_full_power");
      }
    }

    /* While power is made, the loaded cores are shown lit, and the breeding blankets with them. */
    final boolean lit = showWorking(made > 0);
    final int glowing = Math.min(cores, loaded);
    // Glow changes only on a flip of lit or of the lit core count, so caches aren't re-targeted
    // every tick.
    if (lit != glow || glowing != glowCores) {
      glow = lit;
      glowCores = glowing;
      coreGlow.wantFirst(glow ? glowCores : 0);
      blanketsStale = true;
    }
    if (blanketsStale) {
      blanketsStale = false;
      blanketGlow.want(blanketsWanted()); // all dark while the cells are unlit
    }
    stepGlow(level);

    pushEnergy(level, formation);
  }

  /** Put up to {@code wanted} rods into the pool from the fuel slot. */
  private void loadRods(int wanted) {
    final ItemStack fresh = items.getStackInSlot(SLOT_FUEL);
    // Only breeder fuel rods are taken. Extraction may return fewer than wanted.
    if (fresh.isEmpty() || !fresh.is(ModBlocks.BREEDER_FUEL_ROD.get())) return;
    final int taken = items.extractItem(SLOT_FUEL, wanted, false).getCount();
    if (taken > 0) {
      loaded += taken;
      unsaved();
    }
  }

  private void burn(int active, int made) {
    // Burn scales with made / demand, so throttling by cooling, room or water slows it in
    // proportion. At made == demand, two active cores at control 100 and hurry 1 add 200 a step.
    // Math.max guards a zero demand.
    burnt += (long) active * control * hurry * made / Math.max(1, demand);
    // One rod is FUEL_ROD_TICKS * 100 units. All active cores share this counter, so each rod's
    // worth removes one rod.
    final long rod = Config.BREEDER_FUEL_ROD_TICKS.get() * 100L;
    while (burnt >= rod && loaded > 0) {
      burnt -= rod;
      loaded--;
    }
    // An empty pool can't carry partial burn over to the next rods.
    if (loaded <= 0) burnt = 0;
  }

  /**
   * Turns one spent rod from the blanket slot into a fresh fuel rod for each rod's worth of
   * breeding progress, weighted by the blanket contacts. With no spent rod or no room in the bred
   * slot, progress holds at one rod ready.
   */
  private void breed(ServerLevel level, int made) {
    final long rod = Config.BREEDER_BREED_TICKS.get() * 100L;
    // Progress is weighted by contacts. A blanket touching two active cores counts twice.
    bred += (long) yield.contacts() * control * hurry * made / Math.max(1, demand);
    while (bred >= rod) {
      final ItemStack spent = items.getStackInSlot(SLOT_BLANKET);
      final ItemStack there = items.getStackInSlot(SLOT_BRED);
      final ItemStack fresh = new ItemStack(ModBlocks.FUEL_ROD.get());
      // Room means an empty slot, or fresh rods below both the slot limit and the stack size.
      final boolean room = there.isEmpty()
          || there.is(fresh.getItem())
             && there.getCount() < Math.min(items.getSlotLimit(SLOT_BRED), fresh.getMaxStackSize());
      if (spent.isEmpty() || !isBlanketMaterial(spent) || !room) {
        // Blocked progress is held at exactly one rod, so a backlog never bursts into several rods
        // at once.
        bred = rod;
        return;
      }

      bred -= rod;
      items.extractItem(SLOT_BLANKET, 1, false);
      // From an empty slot, this gives a count of 0 + 1 = 1.
      items.setStackInSlot(SLOT_BRED, fresh.copyWithCount(there.getCount() + 1));
      award(level, "breeder_first_rod");
    }
  }

  /**
   * Reads the pool cells inside the frame: cores, blankets and coolant tanks.
   *
   * @return Whether every block was loaded.
   */
  private boolean readPool(ServerLevel level, Frame frame) {
    final LoadedBlocks blocks = new LoadedBlocks(level);
    // The pool is the frame's inside: frame length minus the two walls. Cell index = row * side +
    // column, placed at (row + 1, column + 1, 1).
    final int side = frame.length() - 2;
    final byte[] found = new byte[side * side];
    final boolean[] lit = new boolean[side * side];
    final List<Integer> cores = new ArrayList<>();
    final List<Integer> blankets = new ArrayList<>();
    int coolant = 0;
    final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
    for (int index = 0; index < found.length; index++) {
      final BlockState state =
          blocks.get(frame.place(pos, index / side + 1, index % side + 1, 1));
      // An unloaded block aborts before any field changes, so the previous pool stays in use.
      if (state == null) return false;
      if (BreederShape.isCore(state)) {
        found[index] = BreederCore.CORE;
        // The current lit state is recorded so the glow caches start from what the world shows.
        lit[index] = state.getValue(GlowingFloorBlock.LIT);
        cores.add(index);
      } else if (BreederShape.isBlanket(state)) {
        found[index] = BreederCore.BLANKET;
        lit[index] = state.getValue(GlowingFloorBlock.LIT);
        blankets.add(index);
      } else if (BreederShape.isCoolantTank(state)) {
        found[index] = BreederCore.TANK;
        coolant++;
      }
    }

    // The cores fill from the centre out.
    final int middle = side / 2;
    cores.sort(
        (first, second) -> {
          final int a = distance(first, side, middle);
          final int b = distance(second, side, middle);
          // Ties break by index, so the fill order is deterministic. For side 5: index 12 first,
          // then 7, 11, 13, 17.
          return a != b ? Integer.compare(a, b) : Integer.compare(first, second);
        });
    coreIndex = place(level, frame, side, cores, lit, coreGlow);
    blanketIndex = place(level, frame, side, blankets, lit, blanketGlow);
    // The cores' wanted state is re-applied after replace(), which takes the cells' world state.
    coreGlow.wantFirst(glow ? glowCores : 0);

    poolSide = side;
    kind = found;
    tanks = coolant;
    poolKnown = true;
    // Forces the yield to be rebuilt on the next tick.
    yieldFor = -1; // the pool changed
    return true;
  }

  /**
   * Hands a cell list's positions and lit states to its glow cache, and returns the cells' indices.
   */
  private static int[] place(
      ServerLevel level, Frame frame, int side, List<Integer> order, boolean[] lit, CellGlow glow) {
    final BlockPos[] positions = new BlockPos[order.size()];
    final int[] indices = new int[order.size()];
    final boolean[] glowing = new boolean[order.size()];
    for (int i = 0; i < positions.length; i++) {
      final int index = order.get(i);
      indices[i] = index;
      // Must match the position formula in readPool.
      positions[i] = frame.at(index / side + 1, index % side + 1, 1);
      glowing[i] = lit[index];
    }
    glow.replace(level, positions, glowing);
    return indices;
  }

  /**
   * A cell's squared distance from the pool's middle.
   */
  private static int distance(int index, int side, int middle) {
    final int row = index / side - middle;
    final int column = index % side - middle;
    // Squared, to avoid roots. The ordering is the same as by true distance.
    return row * row + column * column;
  }

  /** The pool's yield with the first {@code active} cores burning. */
  private BreederCore.Yield yieldOf(int active) {
    if (active <= 0) return BreederCore.Yield.NONE;
    final boolean[] on = new boolean[kind.length];
    // The first active entries of coreIndex are the centre-most cores, matching how cores fill.
    for (int i = 0; i < active && i < coreIndex.length; i++) on[coreIndex[i]] = true;
    return BreederCore.yieldOf(poolSide, kind, on);
  }

  /**
   * Which blankets should be shown lit: those breeding, or none while the cells are unlit.
   */
  private boolean[] blanketsWanted() {
    final boolean[] wanted = new boolean[blanketIndex.length];
    final boolean[] breeds = yield.breeds();
    // Checking glow in the loop condition leaves every blanket dark while the cells are unlit.
    for (int i = 0; glow && i < wanted.length; i++) {
      final int index = blanketIndex[i];
      // The bound check covers Yield.NONE, whose breeds array is empty.
      wanted[i] = index < breeds.length && breeds[index];
    }
    return wanted;
  }

  private void stepGlow(ServerLevel level) {
    final int budget = Config.BREEDER_CELLS_PER_TICK.get();
    coreGlow.step(level, budget);
    blanketGlow.step(level, budget);
    // Once the pool is unknown and every cell has gone dark, forget the cells.
    if (poolKnown
        || glow
        || coreGlow.pending()
        || blanketGlow.pending()
        || coreGlow.size() + blanketGlow.size() <= 0) return;
    coreGlow.clear();
    blanketGlow.clear();
    coreIndex = new int[0];
    blanketIndex = new int[0];
  }

  @Override
  public int dataCount() {
    return DATA_COUNT;
  }

  /** The readouts the GUI should see. */
  @Override
  public int dataValue(int index) {
    return switch (index) {
      case DATA_WATER -> water.getFluidAmount();
      case DATA_WATER_CAPACITY -> water.getCapacity();
      case DATA_ENERGY -> stored;
      case DATA_CAPACITY -> capacity();
      case DATA_CONTROL -> control;
      case DATA_FLOW -> flow;
      case DATA_DEMAND -> demand;
      case DATA_COOLING -> cooling;
      case DATA_CORES_ACTIVE -> activeCores();
      case DATA_CORES -> cores();
      case DATA_BLANKETS_ACTIVE -> breedingBlankets();
      case DATA_BLANKETS -> blankets();
      case DATA_TANKS -> coolantTanks();
      case DATA_BREED -> (int)
          Math.min(
              1000,
              bred * 10L / Math.max(1, Config.BREEDER_BREED_TICKS.get()));
      case DATA_RODS -> loaded;
      // Sent as the ordinal, so the MachineStatus order must match on both sides.
      case DATA_STATUS -> status.ordinal();
      case DATA_SIDE -> side();
      case DATA_PREVIEW_SIZE -> previewSize();
      default -> 0;
    };
  }

  @Override
  protected MenuType<MachineMenu> menuType() {
    return ModMenus.BREEDER.get();
  }

  @Override
  protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    super.saveAdditional(tag, registries);
    // These tag keys must stay in step with loadAdditional.
    tag.putInt("Rods", loaded);
    tag.putLong("Burn", burnt);
    tag.putLong("Breed", bred);
  }

  @Override
  protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    super.loadAdditional(tag, registries);
    // Negative values from a tag are clamped to zero.
    loaded = Math.max(0, tag.getInt("Rods"));
    burnt = Math.max(0, tag.getLong("Burn"));
    bred = Math.max(0, tag.getLong("Breed"));
  }

  @Override
  public MultiblockControllerBlockEntity.PreviewSizes previewSizes() {
    return new MultiblockControllerBlockEntity.PreviewSizes(
        BreederShape.MIN_SIDE,
        BreederShape.MAX_SIDE,
        2,
        false);
  }

  @Override
  protected BuildPlan previewPlan(Direction facing, int size) {
    return BreederShape.plan(worldPosition, facing, size);
  }

  @Override
  public int firstPreviewButton() {
    return BUTTON_PREVIEW_SMALLER;
  }
}
