// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's 36 slots: the hotbar 0-8, then the main rows (the stand-in keeps no armour or off hand here). */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < 9;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
    }

    /** Joins piles of the same item (the selected slot first), then fills free slots; true when all went in. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        mergeInto(selected, stack);
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            mergeInto(i, stack);
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.split(getMaxStackSize(stack)));
            }
        }
        // A creative player takes in everything.
        if (!stack.isEmpty() && player.getAbilities().instabuild) {
            stack.setCount(0);
        }
        return stack.isEmpty();
    }

    private void mergeInto(int slot, ItemStack stack) {
        ItemStack there = items.get(slot);
        if (!there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack)) {
            int move = Math.min(stack.getCount(), getMaxStackSize(there) - there.getCount());
            if (move > 0) {
                there.grow(move);
                stack.shrink(move);
            }
        }
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) {
            if (!getItem(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot < 0 || slot >= getContainerSize() ? ItemStack.EMPTY : items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack there = getItem(slot);
        return there.isEmpty() || amount <= 0 ? ItemStack.EMPTY : there.split(amount);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return player == this.player && player.isAlive();
    }
}
