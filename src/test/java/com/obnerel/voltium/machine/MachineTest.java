/*
 * Tests the single-block machines end to end. Covered are placing the coal generator from its
 * item, its menu and shift-click rules, values synced to the client copy of the menu, burning into
 * its buffer and pushing into storage, the steam turbine's steam use, and saving and loading. Most
 * tests start from placeGenerator, which places the generator at AT on stone. They then reach the
 * machine through the item, fluid and energy handlers on its top face, as automation would. The
 * numbers follow a coal generator making 200 FE per tick into a 40,000 FE buffer.
 */
package com.obnerel.voltium.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.voltium.ModTest;
import com.obnerel.voltium.registry.ModBlocks;
import com.obnerel.voltium.registry.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

class MachineTest extends ModTest {

    private static final BlockPos GROUND = new BlockPos(4, 63, 4);
    private static final BlockPos AT = GROUND.above();

    /** The player stands just west of the spot, looking east, and places the generator from its item. */
    private CoalGeneratorBlockEntity placeGenerator() {
        place(GROUND, Blocks.STONE);
        player.setPos(AT.getX() - 1.5, AT.getY(), AT.getZ() + 0.5);
        player.setYRot(-90);
        // Using the item on the top of the stone places the generator one block up, at AT, where
        // at(AT) then finds its block entity.
        use(GROUND, new ItemStack(ModBlocks.COAL_GENERATOR_ITEM.get()));
        return at(AT);
    }

    private IItemHandler itemsAt(BlockPos pos) {
        return level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
    }

    @Test
    void machinePlacedTicksOpensAndDropsItsSlots() {
        CoalGeneratorBlockEntity machine = placeGenerator();
        // Placed facing back at the player.
        assertEquals(Direction.WEST, level.getBlockState(AT).getValue(MachineBlock.FACING));
        assertFalse(level.getBlockState(AT).getValue(MachineBlock.LIT));
        // Of the three coal, one is taken to burn on the first tick, which lights the block; the
        // other two stay in the slot and are the ones dropped below.
        itemsAt(AT).insertItem(0, new ItemStack(Items.COAL, 3), false);
        tick(1);
        assertTrue(level.getBlockState(AT).getValue(MachineBlock.LIT));

        // Use opens the machine's menu; the client copy finds the machine by the position sent along.
        use(AT, ItemStack.EMPTY);
        MachineMenu menu = (MachineMenu) player.containerMenu;
        assertSame(machine, menu.machine());
        assertSame(machine, ((MachineMenu) menu.clientCopy).machine());

        // With false, destroyBlock drops no block item, so the only coal entities are the two left
        // in the slot.
        level.destroyBlock(AT, false);
        int coal = level.getEntities().stream().filter(e -> e instanceof ItemEntity item && item.getItem().is(Items.COAL))
                .mapToInt(e -> ((ItemEntity) e).getItem().getCount()).sum();
        assertEquals(2, coal);
        // One tick later the player's open menu is no longer this one, since its machine is gone.
        tick(1);
        assertNotEquals(menu, player.containerMenu);
    }

    @Test
    void menuSlotsDataAndStillValid() {
        CoalGeneratorBlockEntity machine = placeGenerator();
        use(AT, ItemStack.EMPTY);
        MachineMenu menu = (MachineMenu) player.containerMenu;
        MachineMenu client = (MachineMenu) menu.clientCopy;
        // One machine slot at (34,35), then 36 player slots.
        assertEquals(37, menu.slots.size());
        assertEquals(34, menu.slots.get(0).x);
        assertEquals(35, menu.slots.get(0).y);

        // Shift-click from the hotbar moves coal into the machine; dirt is refused and moves to the main rows.
        player.getInventory().setItem(0, new ItemStack(Items.COAL, 5));
        player.getInventory().setItem(1, new ItemStack(Items.DIRT, 2));
        // Index 0 is the machine slot, 1 to 27 are the main rows and 28 to 36 the hotbar, so 1 +
        // 27 is hotbar slot 0 with the coal and 1 + 28 is hotbar slot 1 with the dirt; the refused
        // dirt ends up in inventory slot 9, the first main-row slot.
        menu.quickMoveStack(player, 1 + 27);
        menu.quickMoveStack(player, 1 + 28);
        assertEquals(5, machine.items().getStackInSlot(0).getCount());
        assertTrue(player.getInventory().getItem(9).is(Items.DIRT));
        // Automation inserts but never extracts.
        IItemHandler port = itemsAt(AT);
        assertTrue(port.extractItem(0, 1, false).isEmpty());
        // Back out with shift-click.
        menu.quickMoveStack(player, 0);
        assertTrue(machine.items().getStackInSlot(0).isEmpty());

        // Values reach the client as shorts and are joined again; the status names a hint in the lang.
        port.insertItem(0, new ItemStack(Items.COAL), false);
        tick(1);
        assertEquals(machine.stored(), client.value(CoalGeneratorBlockEntity.DATA_ENERGY));
        // 40,000 is larger than a short's 32,767, so reading it back whole shows the two halves
        // were joined.
        assertEquals(40_000, client.value(CoalGeneratorBlockEntity.DATA_CAPACITY));
        MachineStatus status = MachineStatus.byOrdinal(client.value(CoalGeneratorBlockEntity.DATA_STATUS));
        assertEquals(MachineStatus.RUNNING, status);
        // A missing translation renders as the key itself, so text that differs from the key shows
        // the lang holds the hint.
        assertNotEquals(status.hintKey(), text(Component.translatable(status.hintKey())));
        // The running generator has no problem for the client copy to show.
        assertNull(client.problem());

        // The menu stays open near the machine and closes once the player walks away.
        tick(5);
        assertSame(menu, player.containerMenu);
        // Forty blocks east is beyond the distance at which the menu stays open, so it closes on
        // the next tick.
        player.setPos(AT.getX() + 40, AT.getY(), AT.getZ());
        tick(1);
        assertNotEquals(menu, player.containerMenu);
    }

    @Test
    void coalGeneratorBurnsIntoItsBufferAndPushes() {
        CoalGeneratorBlockEntity machine = placeGenerator();
        IEnergyStorage energy = level.getCapability(Capabilities.EnergyStorage.BLOCK, AT, Direction.UP);
        tick(1);
        assertEquals(MachineStatus.NO_FUEL, machine.status());
        // A lava bucket leaves a bucket behind and is refused.
        IItemHandler port = itemsAt(AT);
        // A remainder of 1 means the lava bucket was not taken.
        assertEquals(1, port.insertItem(0, new ItemStack(Items.LAVA_BUCKET), false).getCount());
        assertTrue(port.insertItem(0, new ItemStack(Items.COAL, 2), false).isEmpty());
        tick(10);
        // Ten ticks at 200 FE each give 2,000 FE.
        assertEquals(2_000, energy.getEnergyStored());
        assertEquals(MachineStatus.RUNNING, machine.status());
        assertTrue(level.getBlockState(AT).getValue(MachineBlock.LIT));
        tick(200);
        // Uncapped, 210 ticks would give 42,000 FE, so the buffer sits at its 40,000 cap and the
        // status turns to FULL.
        assertEquals(40_000, energy.getEnergyStored());
        assertEquals(MachineStatus.FULL, machine.status());
        // A storage beside it takes the buffer.
        place(AT.east(), ModBlocks.COPPER_STORAGE_INPUT.get());
        place(AT.east(2), ModBlocks.COPPER_STORAGE_CELL.get());
        place(AT.east(3), ModBlocks.COPPER_STORAGE_OUTPUT.get());
        tick(20);
        // Once the storage draws the buffer below 40,000, the generator leaves FULL and runs again
        // within the 20 ticks.
        assertTrue(energy.getEnergyStored() < 40_000);
        assertEquals(MachineStatus.RUNNING, machine.status());
    }

    @Test
    void steamTurbineSpendsSteam() {
        place(AT, ModBlocks.STEAM_TURBINE.get());
        SteamTurbineBlockEntity turbine = at(AT);
        tick(1);
        assertEquals(MachineStatus.NO_STEAM, turbine.status());
        var steamIn = level.getCapability(Capabilities.FluidHandler.BLOCK, AT, Direction.UP);
        // The steam input refuses water, accepts 1,000 mB of steam and gives nothing back out of
        // its top face.
        assertEquals(0, steamIn.fill(new FluidStack(Fluids.WATER, 1000), FluidAction.EXECUTE));
        assertEquals(1000, steamIn.fill(new FluidStack(ModFluids.STEAM.get(), 1000), FluidAction.EXECUTE));
        assertTrue(steamIn.drain(100, FluidAction.EXECUTE).isEmpty());
        tick(10);
        // 80 mB a tick at 10 FE each.
        assertEquals(8_000, turbine.stored());
        // Ten ticks use 800 of the 1,000 mB, leaving 200, and make 8,000 FE.
        assertEquals(200, turbine.steamTank().getFluidAmount());
        assertEquals(MachineStatus.RUNNING, turbine.status());
        assertTrue(level.getBlockState(AT).getValue(MachineBlock.LIT));
        // The 200 mB left last at most two more full ticks at 80 mB, so five ticks run the turbine
        // out of steam.
        tick(5);
        assertEquals(MachineStatus.NO_STEAM, turbine.status());
    }

    @Test
    void savedStateLoadsBack() {
        CoalGeneratorBlockEntity machine = placeGenerator();
        itemsAt(AT).insertItem(0, new ItemStack(Items.COAL, 4), false);
        tick(3);
        // Saving without metadata leaves out the id and position, so the tag can be loaded into an
        // entity built at another position, AT.above(5).
        CompoundTag tag = machine.saveWithoutMetadata(level.registryAccess());
        CoalGeneratorBlockEntity copy = new CoalGeneratorBlockEntity(AT.above(5), machine.getBlockState());
        copy.loadWithComponents(tag, level.registryAccess());
        // Three ticks at 200 FE give 600 FE, and one of the four coal went to burning, leaving 3.
        assertEquals(600, copy.stored());
        assertEquals(machine.fuelLeft(), copy.fuelLeft());
        assertEquals(3, copy.items().getStackInSlot(0).getCount());
        assertEquals(machine.dataValue(CoalGeneratorBlockEntity.DATA_BURN), copy.dataValue(CoalGeneratorBlockEntity.DATA_BURN));
    }
}
