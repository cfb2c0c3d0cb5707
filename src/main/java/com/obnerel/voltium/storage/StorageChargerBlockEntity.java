package com.obnerel.voltium.storage;

import com.obnerel.voltium.machine.EnergyShare;
import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.registry.ModBlockEntities;
import com.obnerel.voltium.registry.ModMenus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * A storage member that charges items from the network it belongs to.
 *
 * <p>Four <b>charge slots</b> accept chargeable items - anything carrying a NeoForge
 * {@link IEnergyStorage} that can receive. Each tick the charger draws from its network,
 * up to its own limit, and shares that over the items in the charge slots. An item that
 * accepts no more energy is <i>finished</i> and moves on its own to an <b>output slot</b>.
 * When no output slot has room it stays where it is until one does.
 *
 * <p>The automation handler inserts only into the charge slots and extracts only from
 * the output slots.
 */
public class StorageChargerBlockEntity extends StorageBlockEntity {

    /** The four charge slots - the items being charged. Each takes one item. */
    public static final int CHARGE_SLOTS = 4;
    /** The charge slots followed by the four output slots the finished items are moved to. */
    public static final int SLOTS = CHARGE_SLOTS * 2;

    /**
     * Pairs of x and y, one pair per slot in slot order: the four charge slots, then the four
     * output slots.
     */
    public static final int[] SLOT_PLACES = {
            36, 24, 54, 24, 36, 42, 54, 42,
            128, 24, 146, 24, 128, 42, 146, 42
    };

    // Values synced to the open menu. Energy and capacity are longs split into two
    // consecutive ids starting at their base; the rest take one id each.
    public static final int DATA_ENERGY = 0;
    /**
     * Energy takes ids 0 and 1, capacity 2 and 3.
     */
    public static final int DATA_CAPACITY = 2;
    public static final int DATA_RATE = 4;
    public static final int DATA_LIMIT = 5;
    public static final int DATA_STATUS = 6;
    public static final int DATA_STATE = 7;
    /** Charge slots still occupied - how many items are actually waiting. */
    public static final int DATA_WAITING = 8;
    public static final int DATA_COUNT = 9;

    /** Nothing to do. */
    public static final int STATE_IDLE = 0;
    /** Charging, or charged within the last few quiet ticks. */
    public static final int STATE_CHARGING = 1;
    /** Items are waiting but the network is empty. */
    public static final int STATE_NO_ENERGY = 2;
    /** A finished item cannot leave because no output slot has room. */
    public static final int STATE_OUTPUT_FULL = 3;
    /** Items are waiting and the network holds energy, but nothing was taken. */
    public static final int STATE_NOT_ACCEPTING = 4;

    private final IItemHandler automation = new Automation();

    /** Rolling charge average - the rate shown to the player. */
    private long windowStart = Long.MIN_VALUE;
    private long chargedSum;
    private long averageRate;
    private int state = STATE_IDLE;
    /** Ticks since anything was charged, capped at the threshold. */
    private int quietTicks = STILL_THRESHOLD;

    private static final int STILL_THRESHOLD = 20;

    public StorageChargerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STORAGE_CHARGER.get(), pos, state, SLOTS);
    }

    /** An item carrying a NeoForge energy buffer that can receive may be charged. */
    public static boolean chargeable(ItemStack stack) {
        if (stack.isEmpty()) return false;
        IEnergyStorage energy = stack.getCapability(Capabilities.EnergyStorage.ITEM);
        return energy != null && energy.canReceive();
    }

    /** Full as far as the charger can see - it would accept no more energy. */
    private static boolean finished(ItemStack stack) {
        IEnergyStorage energy = stack.getCapability(Capabilities.EnergyStorage.ITEM);
        return energy == null || !energy.canReceive() || energy.receiveEnergy(1, true) <= 0;
    }

    /*
     * Slots
     */

    @Override
    protected boolean acceptsItem(int slot, ItemStack stack) {
        return slot < CHARGE_SLOTS && chargeable(stack);
    }

    /** One item per charge slot; output slots hold a full stack. */
    @Override
    protected int slotLimit(int slot) {
        return slot < CHARGE_SLOTS ? 1 : 64;
    }

    @Override
    protected int[] slotPlaces() {
        return SLOT_PLACES;
    }

    /** Inserts into the charge slots only; extracts from the output slots only. */
    public IItemHandler automation() {
        return automation;
    }

    /*
     * Behaviour
     */

    /** The block's charge limit per tick. */
    public int limit() {
        // A block that is not a StorageChargerBlock gives 0, so nothing is charged.
        return (getBlockState().getBlock() instanceof StorageChargerBlock block) ? block.chargePerBlock() : 0;
    }

    /** The rolling charge rate per tick, or 0 without a valid network. */
    public long averageRate() {
        StorageNetwork net = network();
        return net == null || !net.valid() ? 0 : averageRate;
    }

    public int chargerState() {
        return state;
    }

    @Override
    public void serverTick(ServerLevel level, BlockPos pos, BlockState blockState) {
        long now = level.getGameTime();
        // Finished items leave first, so slots freed since the last tick are not counted as
        // occupied or offered energy.
        boolean blocked = moveFinished();

        StorageNetwork net = network();
        long gave = 0;
        int occupied = 0;
        List<IEnergyStorage> takers = new ArrayList<>(CHARGE_SLOTS);
        for (int i = 0; i < CHARGE_SLOTS; i++) {
            ItemStack stack = items.getStackInSlot(i);
            if (stack.isEmpty()) continue;
            occupied++;
            IEnergyStorage energy = stack.getCapability(Capabilities.EnergyStorage.ITEM);
            if (energy != null && energy.canReceive()) takers.add(energy);
        }
        if (net != null && net.valid() && !takers.isEmpty()) {
            // Fits an int because limit() is an int. The network is charged only for the amount
            // share reports as given, not for the whole request.
            int want = (int) Math.min(limit(), net.total());
            if (want > 0) {
                gave = net.draw(EnergyShare.share(takers, want, false));
            }
            if (gave > 0) {
                unsaved();
                // Or-ed in so an item stuck in the first pass still counts as blocked.
                blocked |= moveFinished(); // an item may have just finished
            }
        }

        // Charge window - the rate shown to the player.
        chargedSum += gave;
        // MIN_VALUE marks the first tick. A game time earlier than the start also restarts the
        // window.
        if (windowStart == Long.MIN_VALUE || now < windowStart) windowStart = now;
        if (now - windowStart >= StorageNetwork.WINDOW) {
            // With WINDOW 20, a sum of 4,000 shows as 200 per tick.
            averageRate = chargedSum / StorageNetwork.WINDOW;
            chargedSum = 0;
            windowStart = now;
        }

        // Calm detection.
        quietTicks = gave > 0 ? 0 : Math.min(quietTicks + 1, STILL_THRESHOLD);

        // Holds CHARGING for up to STILL_THRESHOLD quiet ticks after the last charge. quietTicks
        // starts at the threshold, so a new charger does not begin as charging.
        if (gave > 0 || (state == STATE_CHARGING && quietTicks < STILL_THRESHOLD)) {
            state = STATE_CHARGING;
        } else if (blocked) {
            state = STATE_OUTPUT_FULL;
        } else if (occupied > 0 && net != null && net.valid()) {
            // occupied counts every stack, so a slot holding something that takes no energy also
            // leads here.
            state = net.total() <= 0 ? STATE_NO_ENERGY : STATE_NOT_ACCEPTING;
        } else {
            state = STATE_IDLE;
        }
    }

    /**
     * Move finished items from the charge slots to the output slots. Returns whether
     * any item is stuck waiting for room.
     */
    private boolean moveFinished() {
        boolean blocked = false;
        for (int i = 0; i < CHARGE_SLOTS; i++) {
            ItemStack stack = items.getStackInSlot(i);
            // An item with no energy buffer, or one that stopped receiving, also counts as
            // finished and is moved out.
            if (stack.isEmpty() || !finished(stack)) continue;
            int out = outputFor(stack);
            if (out < 0) {
                blocked = true; // wait for room
                continue;
            }
            ItemStack there = items.getStackInSlot(out);
            if (there.isEmpty()) {
                // A copy is stored because the charge slot is emptied right after.
                items.setStackInSlot(out, stack.copy());
            } else {
                ItemStack grown = there.copy();
                grown.grow(stack.getCount()); // outputFor only matches item+data with room to spare
                items.setStackInSlot(out, grown);
            }
            items.setStackInSlot(i, ItemStack.EMPTY);
        }
        return blocked;
    }

    /** The first output slot able to take the stack - one with room and the same item
     * and data, or else an empty one - or -1. Stacks up to the item's own stack size. */
    private int outputFor(ItemStack stack) {
        // Merging is tried before any empty slot, so matching items gather in one slot.
        for (int i = CHARGE_SLOTS; i < SLOTS; i++) {
            ItemStack there = items.getStackInSlot(i);
            if (!there.isEmpty()
                    && ItemStack.isSameItemSameComponents(there, stack)
                    && there.getCount() + stack.getCount() <= Math.min(slotLimit(i), there.getMaxStackSize())) {
                return i;
            }
        }
        for (int i = CHARGE_SLOTS; i < SLOTS; i++) {
            if (items.getStackInSlot(i).isEmpty()) return i;
        }
        return -1;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable(getBlockState().getBlock().getDescriptionId());
    }

    /*
     * Menu synced data
     */

    @Override
    public int dataCount() {
        return DATA_COUNT;
    }

    @Override
    public int dataValue(int index) {
        StorageNetwork net = network();
        return switch (index) {
            // Longs go low half first, then high. 5,000,000,000 is sent as 705,032,704 and 1.
            case DATA_ENERGY, DATA_ENERGY + 1 -> half(net == null ? 0 : net.total(), index - DATA_ENERGY);
            case DATA_CAPACITY, DATA_CAPACITY + 1 -> half(net == null ? 0 : net.capacity(), index - DATA_CAPACITY);
            // Clamped so a large rate shows as Integer.MAX_VALUE instead of wrapping.
            case DATA_RATE -> (int) Math.min(Integer.MAX_VALUE, averageRate());
            case DATA_LIMIT -> limit();
            case DATA_STATUS -> status().ordinal();
            case DATA_STATE -> state;
            case DATA_WAITING -> {
                int waiting = 0;
                for (int i = 0; i < CHARGE_SLOTS; i++) {
                    waiting += items.getStackInSlot(i).isEmpty() ? 0 : 1;
                }
                yield waiting;
            }
            default -> 0;
        };
    }

    private static int half(long value, int high) {
        // Unsigned shift. Rejoining the halves needs the low half read as unsigned.
        return high == 0 ? (int) value : (int) (value >>> 32);
    }

    @Override
    protected MenuType<MachineMenu> menuType() {
        return ModMenus.STORAGE_CHARGER.get();
    }

    /** The menu shows the player's own inventory. */
    @Override
    protected boolean playerInventory() {
        return true;
    }

    /**
     * The automation handler: charge slots take chargeable items, output slots can be
     * extracted from. Charge slots cannot be extracted from; finished items leave them
     * only by being moved to an output slot.
     */
    private final class Automation implements IItemHandler {
        @Override
        public int getSlots() {
            return SLOTS;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return items.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Returning the whole stack means nothing was inserted.
            return slot >= 0 && slot < CHARGE_SLOTS
                    ? items.insertItem(slot, stack, simulate)
                    : stack;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return slot >= CHARGE_SLOTS && slot < SLOTS
                    ? items.extractItem(slot, amount, simulate)
                    : ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return items.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return slot >= 0 && slot < CHARGE_SLOTS && acceptsItem(slot, stack);
        }
    }
}
