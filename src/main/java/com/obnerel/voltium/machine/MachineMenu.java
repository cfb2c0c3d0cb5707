package com.obnerel.voltium.machine;

import com.obnerel.voltium.registry.ModMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The shared machine menu: the machine's slots, in a row or at the places given, then optionally
 * the player inventory below them.
 *
 * The client finds the machine from the block position the opening buffer names.
 */
public class MachineMenu extends AbstractContainerMenu {

    /**
     * Position of the first machine slot when no places are given; the rest follow 18 pixels
     * apart.
     */
    public static final int FUEL_X = 34;
    public static final int FUEL_Y = 35;

    /** Null on the client when the opening buffer named no machine; the menu still opens. */
    @Nullable
    private final MachineBlockEntity machine;

    private final ContainerData data;
    private final int machineSlots;

    /**
     * How many values this menu carries; on the server the machine's own count.
     */
    private final int values;

    public MachineMenu(MenuType<?> type, int containerId, Inventory inventory,
                       @Nullable MachineBlockEntity machine, int machineSlots, int dataCount) {
        this(type, containerId, inventory, machine, machineSlots, dataCount, null);
    }

    public MachineMenu(MenuType<?> type, int containerId, Inventory inventory,
                       @Nullable MachineBlockEntity machine, int machineSlots, int dataCount,
                       int @Nullable [] places) {
        this(type, containerId, inventory, machine, machineSlots, dataCount, places, true);
    }

    public MachineMenu(MenuType<?> type, int containerId, Inventory inventory,
                       @Nullable MachineBlockEntity machine, int machineSlots, int dataCount,
                       int @Nullable [] places, boolean playerInventory) {
        super(type, containerId);
        this.machine = machine;
        this.machineSlots = machineSlots;
        // Only the server reads values straight from the machine.
        boolean serverSide = machine != null && machine.getLevel() != null
                && !machine.getLevel().isClientSide;
        // The client's dataCount must equal the machine's own count plus its extra count; synced
        // values fill indices by position, and a mismatch shifts every read.
        this.values = serverSide ? machine.data().getCount() / 2 : dataCount;
        // On the client the values arrive by sync into a plain container.
        this.data = serverSide ? machine.data() : new SimpleContainerData(dataCount * 2);

        // Use the machine's inventory when its size matches; otherwise a stand-in.
        var handler = machine != null && machine.items().getSlots() == machineSlots
                ? machine.items() : new ItemStackHandler(machineSlots);
        for (int i = 0; i < machineSlots; i++) {
            // Without places the slots form a row starting at FUEL_X, FUEL_Y.
            addSlot(places == null
                    ? new SlotItemHandler(handler, i, FUEL_X + i * 18, FUEL_Y)
                    : new SlotItemHandler(handler, i, places[i * 2], places[i * 2 + 1]));
        }

        if (playerInventory) {
            // Three inventory rows, then the hotbar.
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    // Player slots 9 to 35 are the main rows; they land right after the machine
                    // slots, which quickMoveStack relies on.
                    addSlot(new Slot(inventory, col + row * 9 + 9,
                            8 + col * 18, 84 + row * 18));
                }
            }
            for (int col = 0; col < 9; col++) {
                // Hotbar slots 0 to 8 come last, at indices machineSlots + 27 to machineSlots +
                // 35.
                addSlot(new Slot(inventory, col, 8 + col * 18, 142));
            }
        }

        // Registers every synced short with the menu.
        addDataSlots(data);
    }

    /** Client side: the buffer carries the machine's position. */
    public static MachineMenu client(MenuType<?> type, int containerId, Inventory inventory,
                                     @Nullable RegistryFriendlyByteBuf buffer, int machineSlots, int dataCount) {
        return client(type, containerId, inventory, buffer, machineSlots, dataCount, null);
    }

    /** Client side with the slots at the given places. */
    public static MachineMenu client(MenuType<?> type, int containerId, Inventory inventory,
                                     @Nullable RegistryFriendlyByteBuf buffer, int machineSlots, int dataCount,
                                     int @Nullable [] places) {
        return client(type, containerId, inventory, buffer, machineSlots, dataCount, places, true);
    }

    /** Client side, optionally leaving out the player inventory. */
    public static MachineMenu client(MenuType<?> type, int containerId, Inventory inventory,
                                     @Nullable RegistryFriendlyByteBuf buffer, int machineSlots, int dataCount,
                                     int @Nullable [] places, boolean playerInventory) {
        // The position is only read when a buffer came; anything other than a machine at it leaves
        // machine null.
        MachineBlockEntity machine = buffer != null
                && inventory.player.level().getBlockEntity(buffer.readBlockPos()) instanceof MachineBlockEntity found
                ? found : null;
        return new MachineMenu(type, containerId, inventory, machine, machineSlots, dataCount, places, playerInventory);
    }

    /** Only the server passes button presses on to the machine. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // On the client, or without a machine, button presses report false.
        return machine != null && machine.getLevel() != null && !machine.getLevel().isClientSide
                && machine.menuButton(player, id);
    }

    /** What the menu opened over, absent only on the client where the buffer did not say. */
    @Nullable
    public MachineBlockEntity machine() {
        return machine;
    }

    /** One reported value, rejoined from the two shorts it is carried on; see dataValue. */
    public int value(int index) {
        // Rejoins the halves: low 4464 and high 1 give 70000; 0xFFFF and 0xFFFF give -1.
        return (data.get(index * 2) & 0xFFFF) | ((data.get(index * 2 + 1) & 0xFFFF) << 16);
    }

    /**
     * The last eleven reported values for menus ModMenus marks as diagnosed; null otherwise or
     * when fewer values are reported.
     */
    public int @Nullable [] problem() {
        // Reads the last eleven values, so diagnostic values must come at the end, among the extra
        // ones.
        if (!ModMenus.diagnosed(getType()) || values < 11) {
            return null;
        }
        var problem = new int[11];
        for (int i = 0; i < problem.length; i++) {
            // With 14 values this reads indices 3 through 13.
            problem[i] = value(values - 11 + i);
        }
        return problem;
    }

    public int machineSlots() {
        return machineSlots;
    }

    /**
     * Shift-click: machine slots go to the player inventory; anything else tries the machine
     * first, then moves between the inventory and the hotbar.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Without a player inventory there is nowhere to move to, so shift-click does nothing.
        if (index < 0 || index >= slots.size() || slots.size() <= machineSlots) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        int invEnd = machineSlots + 27;
        int hotbarEnd = invEnd + 9;

        if (index < machineSlots) {
            // Fills from the end, so the hotbar is tried before the main inventory.
            if (!moveItemStackTo(stack, machineSlots, hotbarEnd, true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveIntoMachine(stack)) {
            // Nothing went into the machine: move between the inventory and the hotbar.
            boolean ok = index < invEnd
                    ? moveItemStackTo(stack, invEnd, hotbarEnd, false)
                    : moveItemStackTo(stack, machineSlots, invEnd, false);
            if (!ok) {
                return ItemStack.EMPTY;
            }
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returning EMPTY when nothing moved ends the caller's shift-click loop.
        if (stack.getCount() == before.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return before;
    }

    /**
     * Where a shift-click lands: slots holding the same item first, so a machine never grows two
     * piles of one thing, then the first empty one. Both respect mayPlace.
     */
    private boolean moveIntoMachine(ItemStack stack) {
        boolean moved = false;
        // Only stackable items can join an existing pile.
        if (stack.isStackable()) {
            for (int i = 0; i < machineSlots && !stack.isEmpty(); i++) {
                Slot slot = slots.get(i);
                ItemStack there = slot.getItem();
                if (!there.isEmpty()
                        && ItemStack.isSameItemSameComponents(stack, there)
                        && slot.mayPlace(stack)) {
                    // Takes no more than the slot's limit minus what it holds.
                    int take = Math.min(stack.getCount(), slot.getMaxStackSize(there) - there.getCount());
                    if (take > 0) {
                        slot.set(there.copyWithCount(there.getCount() + take));
                        stack.shrink(take);
                        moved = true;
                    }
                }
            }
        }
        for (int i = 0; i < machineSlots && !stack.isEmpty(); i++) {
            Slot slot = slots.get(i);
            if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                // Only the first accepting empty slot is filled; anything over its limit stays in
                // the stack.
                slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                slot.setChanged();
                return true;
            }
        }
        return moved;
    }

    @Override
    public boolean stillValid(Player player) {
        // Without a machine the player inventory is all there is, and that's always valid.
        return machine == null || machine.stillValid(player);
    }
}
