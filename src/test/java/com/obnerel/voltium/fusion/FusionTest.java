/*
 * Tests the deuterium extractor and the fusion ring through the same energy and fluid handlers
 * that cables and pipes use. The ring helper builds a ring of a chosen side around a north-facing
 * controller at (0, 64, 0). The ring tests then either charge it, feed it deuterium and read its
 * plasma state, output and buffer, or break its shape and check that it reports not formed.
 * Expected numbers follow from the capacities, per-tick costs and fuel rates that the assertions
 * pin down.
 */
package com.obnerel.voltium.fusion;

import static org.junit.jupiter.api.Assertions.*;

import com.obnerel.voltium.ModTest;
import com.obnerel.voltium.machine.MachineBlock;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.multiblock.MultiblockControllerBlock;
import com.obnerel.voltium.registry.ModBlocks;
import com.obnerel.voltium.registry.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;

import org.junit.jupiter.api.Test;

class FusionTest extends ModTest {

    private static final BlockPos CONTROLLER = new BlockPos(0, 64, 0);

    /**
     * Starts at side 11 and presses the larger-preview button once for each step of 2, so ring(11)
     * presses nothing and ring(13) presses once; build(CONTROLLER) and three ticks follow before
     * the controller entity is returned.
     */
    private FusionControllerBlockEntity ring(int side) {
        place(CONTROLLER, ModBlocks.FUSION_CONTROLLER.get().defaultBlockState().setValue(MachineBlock.FACING, Direction.NORTH));
        FusionControllerBlockEntity ring = at(CONTROLLER);
        for (int size = 11; size < side; size += 2) ring.menuButton(player, FusionControllerBlockEntity.BUTTON_PREVIEW_LARGER);
        build(CONTROLLER);
        tick(3);
        return ring;
    }

    @Test
    void extractorTurnsWaterAndEnergyIntoDeuterium() {
        BlockPos pos = new BlockPos(0, 64, 0);
        place(pos, ModBlocks.DEUTERIUM_EXTRACTOR.get());
        DeuteriumExtractorBlockEntity machine = at(pos);
        IFluidHandler fluids = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.UP);
        // Only 8,000 of the 10,000 mB offered is accepted, which fixes the size of the water tank.
        assertEquals(8000, fluids.fill(new FluidStack(Fluids.WATER, 10_000), FluidAction.EXECUTE));

        tick(5); // water but no power
        assertEquals(MachineStatus.NO_POWER, machine.status());
        // A simulated drain returns nothing: the water is not offered for draining, and no
        // deuterium has been made yet.
        assertTrue(fluids.drain(10, FluidAction.SIMULATE).isEmpty());

        IEnergyStorage energy = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.UP);
        // The buffer takes 100,000 of the 200,000 FE offered and gives none back, so the machine
        // can only be charged.
        assertEquals(100_000, energy.receiveEnergy(200_000, false));
        assertEquals(0, energy.extractEnergy(10, false));
        tick(40);
        assertEquals(MachineStatus.RUNNING, machine.status());
        // Over 40 ticks the machine used 40,000 FE and 200 mB of water and made 2 mB of deuterium,
        // which is 100 mB of water for each 1 mB of deuterium.
        assertEquals(60_000, energy.getEnergyStored());
        assertEquals(7800, machine.waterTank().getFluidAmount());
        FluidStack out = fluids.drain(100, FluidAction.EXECUTE);
        assertTrue(out.is(ModFluids.DEUTERIUM.get()));
        assertEquals(2, out.getAmount());
    }

    @Test
    void fusionRingChargesIgnitesAndBurns() {
        FusionControllerBlockEntity ring = ring(11);
        assertTrue(level.getBlockState(CONTROLLER).getValue(MultiblockControllerBlock.FORMED));
        assertEquals(11, ring.side());
        // On side 11 the port sits ten blocks south of the controller, and both energy and fluid
        // are reached through its south face.
        BlockPos port = CONTROLLER.south(10);
        IEnergyStorage energy = level.getCapability(Capabilities.EnergyStorage.BLOCK, port, Direction.SOUTH);
        IFluidHandler fluids = level.getCapability(Capabilities.FluidHandler.BLOCK, port, Direction.SOUTH);

        assertEquals(128_000_000, energy.receiveEnergy(Integer.MAX_VALUE, false)); // 32 channel cells x 4M
        assertEquals(0, energy.extractEnergy(1000, false));
        tick(2); // charged, no deuterium: a harmless mistake the ring reports
        assertEquals(MachineStatus.NO_DEUTERIUM, ring.status());
        assertEquals(FusionControllerBlockEntity.Plasma.OFF, ring.plasma());

        assertEquals(40, fluids.fill(new FluidStack(ModFluids.DEUTERIUM.get(), 40), FluidAction.EXECUTE)); // 200 ticks' worth
        ring.hurry(100);
        tick(13); // 12 ignition ticks pay the 128M, then it burns
        assertEquals(FusionControllerBlockEntity.Plasma.BURNING, ring.plasma());
        assertEquals(0, energy.getEnergyStored());
        tick(10);
        // Ten burning ticks at 600,000 FE each leave 6,000,000 FE in the buffer, and making that
        // much costs 2 of the 40 mB.
        assertEquals(600_000, ring.output());
        assertEquals(6_000_000, energy.getEnergyStored());
        assertEquals(38, fluids.getFluidInTank(0).getAmount()); // 1 mB per 3M FE
        // The port hands out a full tick's output in one extraction.
        assertEquals(600_000, energy.extractEnergy(600_000, false));
        assertTrue(level.getBlockState(CONTROLLER.south()).getValue(FusionCoilBlock.LIT)); // coils glow with the plasma

        // At 3,000,000 FE per mB and 600,000 FE per tick, one mB lasts five ticks, so the 38 mB
        // left run out after 190 ticks, well inside 200.
        tick(200); // out of deuterium: plasma off, buffer lost
        assertEquals(FusionControllerBlockEntity.Plasma.OFF, ring.plasma());
        assertEquals(0, energy.getEnergyStored());
    }

    @Test
    void ignitionEnergyFollowsTheRingSide() {
        FusionControllerBlockEntity ring = ring(13);
        assertEquals(13, ring.side());
        IEnergyStorage energy = level.getCapability(Capabilities.EnergyStorage.BLOCK, CONTROLLER, Direction.NORTH);
        // Side 13 takes 40 cells of 4,000,000 FE, eight more than the 32 that side 11 takes.
        assertEquals(40 * 4_000_000, energy.receiveEnergy(Integer.MAX_VALUE, false));
        // power is static, so the 880,000 FE per tick for side 13 can be read without running the
        // ring; side 11 gave 600,000.
        assertEquals(880_000, FusionControllerBlockEntity.power(13));

        // Flag 3 tells neighbours and clients about the change; with a coil in the channel, the
        // check that requestCheck asks for finds the shape broken.
        level.setBlock(CONTROLLER.south(11).above(), ModBlocks.FUSION_COIL.get().defaultBlockState(), 3); // coil in the channel
        ring.requestCheck();
        tick(2);
        assertFalse(ring.isFormed());
        assertEquals(MachineStatus.NOT_FORMED, ring.status());
    }
}
