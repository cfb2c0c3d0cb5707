/*
 * Checks the copper storage multiblock: forming from an input, a cell and an output, taking and
 * giving energy, carrying energy in a broken cell, charging items through a charger, and the rules
 * on which parts and what span form. Blocks are laid by using their items, and each change is
 * followed by a tick before the FORMED state or the energy capability is read. A battery
 * capability is registered once for blaze rods so the charger has an item to fill.
 * STORAGE_MAX_SPAN is put back to its default after every test because one test changes it.
 */
package com.obnerel.voltium.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.voltium.Config;
import com.obnerel.voltium.ModTest;
import com.obnerel.voltium.cable.AirSeparatorBlockEntity;
import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.registry.ModBlocks;
import com.obnerel.voltium.registry.ModComponents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StorageTest extends ModTest {
    /**
     * The shared origin; rows are laid eastward from it.
     */
    static final BlockPos O = new BlockPos(0, 64, 0);

    /** A chargeable item of another mod: a blaze rod that holds 3000 FE in its stored-energy component. */
    record Battery(ItemStack stack) implements IEnergyStorage {
        public int receiveEnergy(int amount, boolean simulate) {
            // The room left under 3000 caps the amount taken; the return clamps a negative result
            // to 0.
            int taken = Math.min(amount, 3000 - getEnergyStored());
            // The charge is kept in the stack's STORED_ENERGY component, so it goes with the item,
            // and a simulated call changes nothing.
            if (!simulate && taken > 0) stack.set(ModComponents.STORED_ENERGY.get(), (long) getEnergyStored() + taken);
            return Math.max(0, taken);
        }
        /**
         * The battery only receives; extraction always returns 0.
         */
        public int extractEnergy(int amount, boolean simulate) { return 0; }
        public int getEnergyStored() {
            Long stored = stack.get(ModComponents.STORED_ENERGY.get());
            // A stack without the component counts as empty.
            return stored != null ? stored.intValue() : 0;
        }
        public int getMaxEnergyStored() { return 3000; }
        public boolean canExtract() { return false; }
        public boolean canReceive() { return true; }
    }

    @BeforeAll
    static void chargeableRods() {
        // Registers Battery as the item energy capability for blaze rods, once before all tests,
        // wrapping whichever stack is queried.
        new RegisterCapabilitiesEvent().registerItem(Capabilities.EnergyStorage.ITEM, (stack, none) -> new Battery(stack), Items.BLAZE_ROD);
    }

    @AfterEach
    void defaults() {
        // Undoes the span that one test sets so the following tests see the default.
        Config.STORAGE_MAX_SPAN.set(Config.STORAGE_MAX_SPAN.getDefault());
    }

    void lay(BlockPos pos, ItemLike item) {
        use(pos, new ItemStack(item));
    }

    /** Input, cell and output in a row going east from pos. */
    void row(BlockPos pos) {
        lay(pos, ModBlocks.COPPER_STORAGE_INPUT_ITEM.get());
        lay(pos.east(), ModBlocks.COPPER_STORAGE_CELL_ITEM.get());
        lay(pos.east(2), ModBlocks.COPPER_STORAGE_OUTPUT_ITEM.get());
    }

    IEnergyStorage energy(BlockPos pos) {
        // Reads the energy capability from above; the tests expect null while the storage is not
        // formed.
        return level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.UP);
    }

    String lastActionBar() {
        // The newest action-bar message sent to the player, as plain text.
        return text(player.actionBar.get(player.actionBar.size() - 1));
    }

    @Test
    void storageFormsStoresAndGivesOut() {
        lay(O, ModBlocks.COPPER_STORAGE_INPUT_ITEM.get());
        lay(O.east(), ModBlocks.COPPER_STORAGE_CELL_ITEM.get());
        tick(1);
        assertFalse(level.getBlockState(O).getValue(StorageBlock.FORMED));
        assertNull(energy(O), "no energy port before it forms");
        // Using the unformed input with an empty hand reports why it does not work.
        use(O, ItemStack.EMPTY);
        assertEquals("This storage is not formed.", lastActionBar());

        lay(O.east(2), ModBlocks.COPPER_STORAGE_OUTPUT_ITEM.get());
        // The air separator east of the output consumes energy, which shows that the output gives
        // energy away.
        lay(O.east(3), ModBlocks.AIR_SEPARATOR_ITEM.get());
        tick(1);
        for (int i = 0; i < 3; i++) assertTrue(level.getBlockState(O.east(i)).getValue(StorageBlock.FORMED));
        // Only 2000 of the 5000 offered is accepted, the per-tick limit of one copper input.
        assertEquals(2000, energy(O).receiveEnergy(5000, false), "one copper input takes 2000 FE/t");
        // Forty ticks of 2000 in while the output feeds the separator; both rates then read 2000.
        for (int i = 0; i < 40; i++) {
            energy(O).receiveEnergy(2000, false);
            tick(1);
        }
        StorageBlockEntity storage = at(O.east());
        assertEquals(1_000_000, storage.dataValue(StorageBlockEntity.DATA_CAPACITY));
        assertEquals(2000, storage.dataValue(StorageBlockEntity.DATA_IN));
        assertEquals(2000, storage.dataValue(StorageBlockEntity.DATA_OUT));
        AirSeparatorBlockEntity separator = at(O.east(3));
        assertTrue(separator.tank().getFluidAmount() > 0, "the output powered the separator");
        use(O.east(), ItemStack.EMPTY);
        assertTrue(player.containerMenu instanceof MachineMenu, "right-click opens the storage screen");
    }

    @Test
    void brokenCellCarriesItsEnergy() {
        row(O);
        tick(1);
        for (int i = 0; i < 3; i++) {
            energy(O).receiveEnergy(2000, false);
            tick(1);
        }
        // Breaking the cell with drops, and the player as breaker, leaves it as an item entity.
        level.destroyBlock(O.east(), true, player);
        // The first item entity in the level is taken as the dropped cell.
        ItemStack cell = level.getEntities().stream().filter(e -> e instanceof ItemEntity)
                .map(e -> ((ItemEntity) e).getItem()).findFirst().orElseThrow();
        assertTrue(cell.is(ModBlocks.COPPER_STORAGE_CELL_ITEM.get()));
        // Three ticks of 2000 put 3 x 2000 = 6000 FE in, and the dropped cell carries all of it in
        // its component.
        assertEquals(6000L, cell.get(ModComponents.STORED_ENERGY.get()));
        List<Component> tooltip = new ArrayList<>();
        cell.getItem().appendHoverText(cell, Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
        // The second tooltip line shows the stored amount with digit grouping.
        assertEquals("Stored: 6,000 FE", text(tooltip.get(1)));
        ItemStack almostFull = cell.copy();
        almostFull.set(ModComponents.STORED_ENERGY.get(), 999_999L);
        tooltip.clear();
        cell.getItem().appendHoverText(almostFull, Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
        assertEquals("Stored: 1 M FE", text(tooltip.get(1)), "rounds up into the next unit");
        tick(1);
        assertNull(energy(O), "the rest is no longer formed");

        // Using the dropped stack on the gap puts the cell back in the row.
        use(O.east(), cell);
        tick(1);
        assertEquals(6000, energy(O).getEnergyStored(), "placing the cell back restores its energy");
    }

    @Test
    void chargerChargesItemsFromTheStorage() {
        row(O);
        lay(O.east(3), ModBlocks.COPPER_STORAGE_CHARGER_ITEM.get());
        // The charger's slots are read from above; slot 0 takes the item to charge.
        IItemHandler slots = level.getCapability(Capabilities.ItemHandler.BLOCK, O.east(3), Direction.UP);
        assertTrue(slots.insertItem(0, new ItemStack(Items.BLAZE_ROD), false).isEmpty());
        // Coal has no energy capability, so the whole stack comes back.
        assertEquals(1, slots.insertItem(1, new ItemStack(Items.COAL), false).getCount(), "not chargeable");
        tick(2);
        StorageChargerBlockEntity charger = at(O.east(3));
        // With the storage empty the charger reports no energy.
        assertEquals(StorageChargerBlockEntity.STATE_NO_ENERGY, charger.chargerState());
        // 4000 FE goes in over two ticks; the rod takes its 3000.
        for (int i = 0; i < 2; i++) {
            energy(O).receiveEnergy(2000, false);
            tick(1);
        }
        tick(2);
        // The charged rod is taken from output slot 4.
        ItemStack charged = slots.extractItem(4, 1, false);
        assertTrue(charged.is(Items.BLAZE_ROD), "the charged item moved to an output slot");
        assertEquals(3000L, charged.get(ModComponents.STORED_ENERGY.get()));
        // 4000 in minus 3000 into the rod leaves 1000.
        assertEquals(1000, energy(O).getEnergyStored());
    }

    @Test
    void storageNeedsACellAnInputAndAnOutputWithinItsSpan() {
        // Each two-block row lacks one part: the first an output, the second an input, the third a
        // cell.
        List<List<ItemLike>> rows = List.of(
                List.of(ModBlocks.COPPER_STORAGE_INPUT_ITEM.get(), ModBlocks.COPPER_STORAGE_CELL_ITEM.get()),
                List.of(ModBlocks.COPPER_STORAGE_CELL_ITEM.get(), ModBlocks.COPPER_STORAGE_OUTPUT_ITEM.get()),
                List.of(ModBlocks.COPPER_STORAGE_INPUT_ITEM.get(), ModBlocks.HIGH_VOLTAGE_STORAGE_OUTPUT_ITEM.get()));
        for (int r = 0; r < rows.size(); r++) {
            // Rows lie two blocks apart, with an empty row between, so that no two of them touch.
            for (int i = 0; i < 2; i++) lay(O.south(2 * r).east(i), rows.get(r).get(i));
        }
        tick(1);
        for (int r = 0; r < rows.size(); r++) assertFalse(level.getBlockState(O.south(2 * r)).getValue(StorageBlock.FORMED));

        // A span of 3 makes the four-block row laid next too wide.
        Config.STORAGE_MAX_SPAN.set(3);
        BlockPos far = O.south(8);
        row(far);
        // A medium-voltage cell makes this row four blocks long.
        lay(far.east(3), ModBlocks.MEDIUM_VOLTAGE_STORAGE_CELL_ITEM.get());
        tick(1);
        assertFalse(level.getBlockState(far).getValue(StorageBlock.FORMED));
        use(far, ItemStack.EMPTY);
        // The message gives the span limit of 3 next to a block count of 4096.
        assertEquals("This storage is too large: at most 4096 blocks and 3 blocks across.", lastActionBar());
        Config.STORAGE_MAX_SPAN.set(4);
        // The extra cell is broken and laid again so the row is judged under the new span of 4.
        level.destroyBlock(far.east(3), false);
        lay(far.east(3), ModBlocks.MEDIUM_VOLTAGE_STORAGE_CELL_ITEM.get());
        tick(1);
        assertTrue(level.getBlockState(far).getValue(StorageBlock.FORMED), "mixed tiers within the span form");
    }
}
