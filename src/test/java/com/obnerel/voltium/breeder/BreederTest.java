/*
 * Builds the smallest breeder from its plan and checks three things: it forms, it earns its
 * advancement, and it runs one fuel rod with the control raised to 100. The checks cover cooling,
 * energy and water use, lit blocks, and turning spent rods into fuel rods. The shared setup goes
 * through the controller's menu buttons, and all rods, water and energy move through one port
 * block. A separate test calls BreederCore's static yield and cooling sums directly on a small
 * hand-made grid.
 */
package com.obnerel.voltium.breeder;

import static org.junit.jupiter.api.Assertions.*;

import com.obnerel.voltium.ModTest;
import com.obnerel.voltium.hall.GlowingFloorBlock;
import com.obnerel.voltium.hall.HallControllerBlockEntity;
import com.obnerel.voltium.machine.MachineBlock;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.multiblock.Frame;
import com.obnerel.voltium.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

class BreederTest extends ModTest {

    private final BlockPos pos = new BlockPos(0, 64, 0);
    /**
     * The frame maps local coordinates of the size-11 hall, facing north, to world positions; the
     * port sits at local (10, 5, 2).
     */
    private final Frame frame = BreederShape.HALL.frame(pos, Direction.NORTH, 11);
    private final BlockPos port = frame.at(10, 5, 2);

    /**
     * True once the player has finished the voltium advancement with this id.
     */
    private boolean earned(String id) {
        var advancement = level.getServer().getAdvancements().get(ResourceLocation.fromNamespaceAndPath("voltium", id));
        return player.getAdvancements().getOrStartProgress(advancement).isDone();
    }

    /**
     * Rod slots as seen through the port: slot 0 takes fuel rods, slot 1 takes spent rods, and
     * bred fuel rods come out of slot 2.
     */
    private IItemHandler rods() {
        return level.getCapability(Capabilities.ItemHandler.BLOCK, port, Direction.SOUTH);
    }

    /** The smallest breeder from its plan (25 cores, 16 coolant tanks, blankets between), one rod in, control at 100. */
    private BreederControllerBlockEntity breederWithOneRod() {
        player.setPos(0.5, 64, -3.5); // in front of the controller
        place(pos, ModBlocks.BREEDER_CONTROLLER.get().defaultBlockState().setValue(MachineBlock.FACING, Direction.NORTH));
        build(pos);
        tick(3);
        BreederControllerBlockEntity breeder = at(pos);
        assertTrue(breeder.isFormed());
        assertTrue(earned("breeder"));
        // An empty remainder means the port accepted the whole rod.
        assertTrue(rods().insertItem(0, new ItemStack(ModBlocks.BREEDER_FUEL_ROD.get()), false).isEmpty());
        // Using the controller with an empty hand opens its menu. Ten presses of the up-by-10
        // button then set the control.
        use(pos, ItemStack.EMPTY);
        for (int i = 0; i < 10; i++) player.containerMenu.clickMenuButton(player, HallControllerBlockEntity.BUTTON_UP_10);
        return breeder;
    }

    @Test
    void breederMakesEnergy() {
        BreederControllerBlockEntity breeder = breederWithOneRod();
        tick(1);
        assertEquals(MachineStatus.NO_WATER, breeder.status(), "no water yet");
        assertEquals(1, breeder.activeCores());

        level.getCapability(Capabilities.FluidHandler.BLOCK, port, null)
                .fill(new FluidStack(Fluids.WATER, 64_000), IFluidHandler.FluidAction.EXECUTE);
        tick(1);
        assertEquals(MachineStatus.RUNNING, breeder.status());
        // 16 coolant tanks × 2600 each.
        assertEquals(16 * 2600, breeder.cooling());
        // One core has weight 100, and at control 100 demand is 15 per weight unit (see the 3750
        // for weight 250 below), giving 1500.
        assertEquals(1500, breeder.output(), "the centre core alone");
        assertEquals(1500, level.getCapability(Capabilities.EnergyStorage.BLOCK, port, null).getEnergyStored());
        // One mB of water was used in the single running tick.
        assertEquals(64_000 - 1, breeder.waterTank().getFluidAmount());
        // The centre core touches four blankets.
        assertEquals(4, breeder.breedingBlankets());
        assertTrue(level.getBlockState(frame.at(5, 5, 1)).getValue(GlowingFloorBlock.LIT), "the centre core glows");
        assertTrue(level.getBlockState(frame.at(4, 5, 1)).getValue(GlowingFloorBlock.LIT), "a breeding blanket glows");
    }

    @Test
    void breederTurnsSpentRodsIntoFuelRods() {
        BreederControllerBlockEntity breeder = breederWithOneRod();
        level.getCapability(Capabilities.FluidHandler.BLOCK, port, null)
                .fill(new FluidStack(Fluids.WATER, 64_000), IFluidHandler.FluidAction.EXECUTE);
        assertTrue(rods().insertItem(1, new ItemStack(ModBlocks.SPENT_FUEL_ROD.get(), 2), false).isEmpty());
        breeder.hurry(24_000); // 4 contacts x 24000 = one rod's worth (96000) per tick
        tick(1);
        // Bred fuel rods are taken out of slot 2.
        ItemStack bred = rods().extractItem(2, 64, false);
        assertTrue(bred.is(ModBlocks.FUEL_ROD.get()));
        assertEquals(1, bred.getCount());
        assertEquals(1, rods().getStackInSlot(1).getCount(), "one spent rod used");
        // Extracting from the spent-rod slot gives nothing.
        assertTrue(rods().extractItem(1, 1, false).isEmpty(), "spent rods stay in");
        assertTrue(earned("breeder_first_rod"));
    }

    @Test
    void breederCoreYield() {
        // [B C B]
        // [B C B]
        // [T B T]
        byte B = BreederCore.BLANKET, C = BreederCore.CORE, T = BreederCore.TANK;
        // Row-major 3×3 grid: cores at indices 1 and 4, tanks at 6 and 8.
        byte[] kind = {B, C, B, B, C, B, T, B, T};
        BreederCore.Yield all = BreederCore.yieldOf(3, kind);
        assertEquals(2, all.active());
        // Each core counts 100, plus 25 because it has the other core as a neighbour: 2 × 125 =
        // 250.
        assertEquals(250, all.weight(), "each core 100 + 25 for its neighbour");
        // The top core touches blankets 0 and 2, and the lower core touches 3, 5 and 7, giving 5
        // contacts.
        assertEquals(5, all.contacts());
        assertEquals(5, all.breeding());
        // 250 weight × 15 = 3750 at control 100, and half of that at control 50.
        assertEquals(3750, all.demand(100));
        assertEquals(1875, all.demand(50));
        // Two tanks × 2600 each.
        assertEquals(5200, BreederCore.cooling(2));
        // Only the top core burning: the lower one neither counts nor touches blankets.
        boolean[] on = new boolean[9];
        on[1] = true;
        // With only index 1 burning, the lower core adds neither weight nor contacts.
        BreederCore.Yield one = BreederCore.yieldOf(3, kind, on);
        assertEquals(100, one.weight());
        assertEquals(2, one.contacts());
        // Index 7 touches only the lower core, so it does not breed.
        assertFalse(one.breeds()[7]);
    }
}
