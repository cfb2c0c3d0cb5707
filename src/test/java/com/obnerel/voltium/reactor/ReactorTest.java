/*
 * Builds a reactor with two fuel cells and a control rod, runs it until it makes power, then trips
 * a scram. It also checks the core arithmetic on a bare four-by-four grid. The first test goes
 * through formation, fuel loading, the control setting, cooling water, steady output and
 * overheating, in that order. It lowers the scram point through `Config` and restores the default
 * in a `finally` block. `ReactorCore` is called directly with grids of cell kinds and an on-mask.
 */
package com.obnerel.voltium.reactor;

import static org.junit.jupiter.api.Assertions.*;

import com.obnerel.voltium.Config;
import com.obnerel.voltium.ModTest;
import com.obnerel.voltium.hall.HallControllerBlockEntity;
import com.obnerel.voltium.machine.MachineBlock;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.multiblock.Frame;
import com.obnerel.voltium.multiblock.Problem;
import com.obnerel.voltium.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.Test;

class ReactorTest extends ModTest {

    /**
     * Looks up the advancement `voltium:<id>` on the server and asks whether the test player has
     * completed it.
     */
    private boolean earned(String id) {
        var advancement = level.getServer().getAdvancements().get(ResourceLocation.fromNamespaceAndPath("voltium", id));
        return player.getAdvancements().getOrStartProgress(advancement).isDone();
    }

    @Test
    void reactorBurnsRodsIntoEnergyAndScramsWhenTooHot() {
        BlockPos pos = new BlockPos(0, 64, 0);
        player.setPos(0.5, 64, -3.5); // in front of the controller
        place(pos, ModBlocks.REACTOR_CONTROLLER.get().defaultBlockState().setValue(MachineBlock.FACING, Direction.NORTH));
        build(pos); // side 11, one port in the back wall
        // Frame coordinates for the same side-11 hall that `build` produced, facing north.
        Frame frame = ReactorShape.HALL.frame(pos, Direction.NORTH, 11);
        // Clears the 9 x 9 interior of the layer at depth 1 before the cells go in.
        for (int a = 1; a <= 9; a++) for (int c = 1; c <= 9; c++) place(frame.at(a, c, 1), Blocks.AIR);
        place(frame.at(5, 5, 1), ModBlocks.REACTOR_FUEL_CELL.get()); // the centre cell
        place(frame.at(5, 6, 1), ModBlocks.REACTOR_FUEL_CELL.get()); // its neighbour
        place(frame.at(5, 4, 1), ModBlocks.REACTOR_CONTROL_ROD.get()); // cools the centre cell
        // Frame position (0, 2, 4) is the world block at (3, 67, 0), as the problem text confirms.
        BlockPos wall = frame.at(0, 2, 4);
        place(wall, ModBlocks.BREEDER_CASING.get()); // a wrong block in the front wall
        tick(3);
        ReactorControllerBlockEntity reactor = at(pos);
        assertEquals(Problem.BLOCK, reactor.problem().kind());
        assertEquals("Needs Reactor Casing or Reactor Glass or Reactor Port at 3 67 0, found Breeder Casing.",
                text(reactor.problem().describe()));
        place(wall, ModBlocks.REACTOR_GLASS.get());
        tick(3);
        // Swapping the wrong block for reactor glass lets the reactor form three ticks later and
        // grants the "reactor" advancement.
        assertTrue(reactor.isFormed());
        assertTrue(earned("reactor"));

        // The port built into the back wall; fuel, water and energy all pass through it.
        BlockPos port = frame.at(10, 5, 2);
        var rods = level.getCapability(Capabilities.ItemHandler.BLOCK, port, Direction.SOUTH);
        assertTrue(rods.insertItem(0, new ItemStack(ModBlocks.FUEL_ROD.get(), 2), false).isEmpty());
        use(pos, ItemStack.EMPTY); // the player opens the screen and turns the control up to 100
        for (int i = 0; i < 10; i++) player.containerMenu.clickMenuButton(player, HallControllerBlockEntity.BUTTON_UP_10);
        assertEquals(100, reactor.control());
        tick(1);
        // Both cells are active as soon as fuel is loaded and control is at 100.
        assertEquals(2, reactor.activeCells());
        assertEquals(MachineStatus.NO_WATER, reactor.status(), "no cooling water yet");

        // The port's fluid handler is read with no side.
        IFluidHandler water = level.getCapability(Capabilities.FluidHandler.BLOCK, port, null);
        water.fill(new FluidStack(Fluids.WATER, 64_000), IFluidHandler.FluidAction.EXECUTE);
        int before = reactor.stored();
        tick(1);
        assertEquals(MachineStatus.RUNNING, reactor.status());
        assertEquals(600, reactor.output(), "2 cells x 240 x (1 + 0.25)");
        // A tick's output goes into the port's energy storage.
        assertEquals(before + 600, level.getCapability(Capabilities.EnergyStorage.BLOCK, port, null).getEnergyStored());
        // One tick of running uses 1 mB of water.
        assertEquals(64_000 - 1, reactor.waterTank().getFluidAmount());
        assertTrue(level.getBlockState(frame.at(5, 5, 1)).getValue(ReactorFuelCellBlock.LIT));

        // Too hot: with the scram point at 300 the core settles at 2.025 x 180 = 364.5 and trips.
        Config.REACTOR_SCRAM_TEMPERATURE.set(300);
        try {
            // Skips 1000 ticks so the core temperature settles before it is checked.
            reactor.hurry(1000);
            tick(1);
            assertEquals(364.5, reactor.temperature(), 1e-9);
            assertEquals(MachineStatus.SCRAMMED, reactor.status());
            assertEquals(0, reactor.loadedRods(), "a scram destroys the active rods");
            assertTrue(earned("reactor_scram"));
        } finally {
            // Restores the default even when an assertion fails, so later tests start with the
            // normal scram point.
            Config.REACTOR_SCRAM_TEMPERATURE.set(Config.REACTOR_SCRAM_TEMPERATURE.getDefault());
        }
    }

    @Test
    void reactorCoreHeatAndPower() {
        // A row of three cells with a rod at one end: [rod][cell][cell][cell].
        byte[] kind = {ReactorCore.ROD, ReactorCore.CELL, ReactorCore.CELL, ReactorCore.CELL};
        ReactorCore.Yield all = ReactorCore.computeAll(4, pad(kind));
        assertEquals(3, all.active());
        // The cell in the middle weighs 150, and each of the two outer cells weighs 125.
        assertEquals(125 + 150 + 125, all.weight());
        assertEquals(960, all.power(100)); // 240 x 400 / 100
        // Power scales linearly with control: at 50 it is half of 960.
        assertEquals(480, all.power(50));
        // Heats 2.25 x 0.8 (the rod), 4, 2.25 -> average 2.6833
        assertEquals((1.8 + 4 + 2.25) / 3, all.heat(), 1e-9);
        // At control 100 the temperature is the average heat times 180.
        assertEquals(all.heat() * 180, all.temperature(100), 1e-9);
        // A cell without a rod in it neither counts nor warms its neighbours.
        boolean[] on = new boolean[16];
        // Only the cell next to the rod is switched on.
        on[1] = true;
        ReactorCore.Yield lone = ReactorCore.compute(4, pad(kind), on);
        assertEquals(100, lone.weight());
        assertEquals(0.8, lone.heat(), 1e-9); // 1 x (1 - 0.2 for the rod)
        // With every cell off the result is the shared NONE instance, not a new empty yield.
        assertSame(ReactorCore.Yield.NONE, ReactorCore.compute(4, pad(kind), new boolean[16]));
    }

    /** The first row of a 4 x 4 core; the rest empty. */
    private static byte[] pad(byte[] row) {
        // Index = row x 4 + column, so the given row fills indices 0 to 3.
        byte[] core = new byte[16];
        System.arraycopy(row, 0, core, 0, row.length);
        return core;
    }
}
