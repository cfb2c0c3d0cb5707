package com.obnerel.voltium.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Everything the machines have in common: an inventory with rules about its slots, a menu that
 * syncs its values, and a lit state. The ticking itself is left to the concrete machines.
 */
public abstract class MachineBlockEntity extends BlockEntity implements MenuProvider {

    /** Ticks the block stays lit after its last sign of work; short stalls don't flicker it. */
    public static final int LIT_HOLD = 20;

    /** Ticks a machine waits before trying again. */
    protected static final int RETRY_TICKS = 10;

    /** The machine's inventory; its slot rules come from acceptsItem and slotLimit. */
    protected final ItemStackHandler items;
    /**
     * Wraps the same handler as items, so both see one inventory.
     */
    private final IItemHandler itemPort;
    private final ContainerData data = new SplitData();

    /** Game time of the last tick a machine showed it was working; drives the lit state. */
    private long workedAt = Long.MIN_VALUE / 2;

    /** Current state for the readout, set by what each tick did. */
    protected MachineStatus status = MachineStatus.NO_FUEL;

    /** Amount this machine moved in its last tick, in the unit rate() names. */
    protected int flow;

    /** Unit the gauge shows the flow in. */
    public enum Rate {
        NONE, FE_PER_TICK, MB_PER_TICK, MB_PER_MINUTE
    }

    public int flow() {
        return flow;
    }

    public Rate rate() {
        return Rate.NONE;
    }

    protected MachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int slots) {
        super(type, pos, state);
        // The slot rules are read through the overridable hooks on each call.
        this.items = new ItemStackHandler(slots) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return acceptsItem(slot, stack);
            }

            @Override
            public int getSlotLimit(int slot) {
                return slotLimit(slot);
            }

            @Override
            protected void onContentsChanged(int slot) {
                // Marks the block entity for saving whenever a slot changes.
                setChanged();
            }
        };
        this.itemPort = new InsertOnly(items);
    }

    public ItemStackHandler items() {
        return items;
    }

    /** The port for automation: inserts pass through, extraction is refused. */
    public IItemHandler itemPort() {
        return itemPort;
    }

    /** How much one slot holds; a full stack by default. */
    protected int slotLimit(int slot) {
        return 64;
    }

    /** What a slot may hold; nothing by default. */
    protected boolean acceptsItem(int slot, ItemStack stack) {
        return false;
    }

    /** Burn time of a stack in ticks; zero for anything that is not fuel and for fuels that leave
     *  a remaining item behind, such as a lava bucket. */
    public static int burnTicks(ItemStack stack) {
        // Fuels that leave a remaining item count as zero, so they are never taken as fuel.
        if (stack.isEmpty() || stack.hasCraftingRemainingItem()) {
            return 0;
        }
        // Negative burn times count as zero.
        return Math.max(0, stack.getBurnTime(null));
    }

    /**
     * Whether there is room to light fuel worth {@code value}: room for all of it, or for half the
     * buffer when it is worth more than that.
     */
    protected static boolean roomToIgnite(long value, long room, long capacity) {
        // Zero or negative value never ignites. With a capacity of 10000, fuel worth 64000 needs
        // 5000 room and fuel worth 1600 needs 1600. The floor of 1 still demands some room when
        // capacity is 0 or 1.
        return value > 0 && room >= Math.min(value, Math.max(1L, capacity / 2));
    }

    /**
     * Keeps a tank's capacity at the given size and trims any fill above it.
     */
    protected static void fit(FluidTank tank, int capacity) {
        // The capacity is only set when it differs.
        if (tank.getCapacity() != capacity) {
            tank.setCapacity(capacity);
        }
        if (tank.getFluidAmount() > capacity) {
            // A zero or negative capacity empties the tank rather than setting an amount of zero
            // or less.
            if (capacity <= 0) {
                tank.setFluid(FluidStack.EMPTY);
            } else {
                tank.getFluid().setAmount(capacity);
            }
        }
    }

    // =========================================================================
    // Tick
    // =========================================================================

    /** Runs the machine on the server. */
    public abstract void serverTick(ServerLevel level, BlockPos pos, BlockState state);

    /** Hook for when the block is broken; does nothing by default. */
    public void onBroken() {
    }

    public MachineStatus status() {
        return status;
    }

    /** Updates the lit state, which holds for LIT_HOLD ticks after the last work; returns whether it is lit. */
    protected boolean showWorking(boolean worked) {
        // Without a level there is no game time; it reports unlit and leaves the block alone.
        if (level == null) {
            return false;
        }
        long now = level.getGameTime();
        if (worked) {
            workedAt = now;
        }
        // Work at tick 100 keeps it lit through tick 119; it goes dark at tick 120.
        boolean lit = now - workedAt < LIT_HOLD;
        // Only touch the block when the lit state actually changes.
        BlockState state = getBlockState();
        // Blocks without a LIT property are left as they are.
        if (state.hasProperty(MachineBlock.LIT) && state.getValue(MachineBlock.LIT) != lit) {
            level.setBlock(worldPosition, state.setValue(MachineBlock.LIT, lit), Block.UPDATE_ALL);
        }
        return lit;
    }

    // =========================================================================
    // Menu
    // =========================================================================

    protected void unsaved() {
        // Only flags the chunk as needing a save; the generator calls this on every tick that
        // makes power.
        if (level != null) {
            level.blockEntityChanged(worldPosition);
        }
    }

    /** Values the machine reports to its menu; each one is sent as two shorts. */
    public abstract int dataCount();

    public abstract int dataValue(int index);

    /** Extra values reported after the machine's own. */
    protected int extraDataCount() {
        return 0;
    }

    protected int extraDataValue(int index) {
        return 0;
    }

    protected abstract MenuType<MachineMenu> menuType();

    public ContainerData data() {
        return data;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable(getBlockState().getBlock().getDescriptionId());
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu gets as many machine slots as the inventory has.
        return new MachineMenu(menuType(), containerId, inventory, this,
                items.getSlots(), dataCount(), slotPlaces(), playerInventory());
    }

    /** Whether the menu includes the player inventory. */
    protected boolean playerInventory() {
        return true;
    }

    /**
     * Where a machine's slots sit, as x,y pairs flat in slot order; null puts them in a row.
     */
    protected int @Nullable [] slotPlaces() {
        return null;
    }

    /** Press a button the machine's screen drew; true when it meant something here. */
    public boolean menuButton(Player player, int id) {
        return false;
    }

    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    /**
     * Menu data syncs as shorts, so each value is sent in two: the low half at the even index,
     * the high half at the odd one.
     */
    private final class SplitData implements ContainerData {
        @Override
        public int get(int index) {
            // Two container indices per value: index 5 is value 2, high half.
            int number = index / 2;
            int own = dataCount();
            int value = number < own ? dataValue(number) : extraDataValue(number - own);
            // The unsigned shift lets negatives survive the split: -1 goes out as 0xFFFF and
            // 0xFFFF. 70000 goes out as 4464 low and 1 high.
            return (index & 1) == 0 ? value & 0xFFFF : value >>> 16;
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            // Twice the value count, one short for each half.
            return (dataCount() + extraDataCount()) * 2;
        }
    }

    // =========================================================================
    // Persistence
    // =========================================================================

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // A machine without slots writes no Items tag.
        if (items.getSlots() > 0) {
            tag.put("Items", items.serializeNBT(registries));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (items.getSlots() > 0 && tag.contains("Items")) {
            int before = items.getSlots();
            items.deserializeNBT(registries, tag.getCompound("Items"));
            // ItemStackHandler takes the saved size. If it differs from the current one, restore
            // the current size and keep only the first slot's stack.
            if (items.getSlots() != before) {
                // Stacks saved in any other slot are dropped here.
                var fuel = items.getSlots() > 0
                        ? items.getStackInSlot(0) : ItemStack.EMPTY;
                items.setSize(before);
                // Slot 0 exists, since the outer check needs at least one slot.
                items.setStackInSlot(0, fuel);
            }
        }
    }

    // =========================================================================
    // The face port
    // =========================================================================

    /**
     * Item port that accepts inserts but never lets items be extracted.
     */
    private record InsertOnly(ItemStackHandler inner) implements IItemHandler {

        @Override
        public int getSlots() {
            return inner.getSlots();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return inner.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return inner.insertItem(slot, stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Extraction always returns nothing and leaves the inventory unchanged.
            return ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            // Limits and validity pass through, so automation meets the same slot rules as
            // players.
            return inner.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return inner.isItemValid(slot, stack);
        }
    }
}
