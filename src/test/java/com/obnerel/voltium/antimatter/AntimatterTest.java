/*
 * Builds an antimatter ring from its controller and first checks that a beam pipe turned the wrong
 * way keeps it unformed and is named as the problem. It then turns the pipe back, rescans, and
 * feeds the ring through one port. Energy goes in through the port's energy capability to charge
 * the trap. Deuterium then goes in through its fluid capability. After each few ticks the test
 * asserts phase, status, stored energy, output, fuel use and which blocks are lit.
 */
package com.obnerel.voltium.antimatter;

import static org.junit.jupiter.api.Assertions.*;

import com.obnerel.voltium.ModTest;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.registry.ModBlocks;
import com.obnerel.voltium.registry.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;

import org.junit.jupiter.api.Test;

class AntimatterTest extends ModTest {

    @Test
    void antimatterRingChargesItsTrapAndRunsOnDeuterium() {
        BlockPos controller = new BlockPos(0, 64, 0); // facing north: the ring lies to the south
        place(controller, ModBlocks.ANTIMATTER_CONTROLLER.get());
        AntimatterControllerBlockEntity ring = at(controller);
        // The controller is placed first so build() can lay out the ring around it. The test then
        // ticks before reading the formed state.
        build(controller);
        BlockPos pipe = controller.south(5); // a beam pipe turned across its arm: a mistake the scan names
        place(pipe, level.getBlockState(pipe).setValue(AntimatterBeamPipeBlock.AXIS, Direction.Axis.X));
        tick(3);
        assertFalse(ring.isFormed());
        // The scan reports the exact position of the crossed pipe, not just a failure.
        assertEquals(pipe, ring.problem().pos());
        place(pipe, level.getBlockState(pipe).setValue(AntimatterBeamPipeBlock.AXIS, Direction.Axis.Z));
        // After fixing the pipe, the test asks for a fresh check explicitly before ticking again.
        ring.requestCheck();
        tick(3);
        assertTrue(ring.isFormed());
        assertEquals(25, ring.side());
        // 14,000,000 per magnet times 64 magnets gives a trap capacity of 896,000,000.
        assertEquals(14_000_000L * 64, ring.trapCapacity()); // 64 magnets at side 25

        BlockPos port = controller.south(24);
        IEnergyStorage energy = level.getCapability(Capabilities.EnergyStorage.BLOCK, port, Direction.SOUTH);
        IFluidHandler fluids = level.getCapability(Capabilities.FluidHandler.BLOCK, port, Direction.SOUTH);
        ring.hurry(1000);
        // A single offer of Integer.MAX_VALUE is capped at 40 × 15,000,000 = 600,000,000.
        assertEquals(600_000_000, energy.receiveEnergy(Integer.MAX_VALUE, false)); // 40 ticks of 15M
        tick(1);
        assertEquals(MachineStatus.TRAP_CHARGING, ring.status());
        assertEquals(600_000_000L, ring.trap());
        assertTrue(level.getBlockState(controller.south(12)).getValue(AntimatterLitBlock.LIT)); // the core glows
        energy.receiveEnergy(Integer.MAX_VALUE, false);
        tick(1); // the trap fills: running, but no deuterium yet
        assertEquals(AntimatterControllerBlockEntity.Phase.RUNNING, ring.phase());
        // The trap needed 896M − 600M = 296M more, and 64 × 2750 = 176,000 also leaves the store,
        // so 303,824,000 remains.
        assertEquals(600_000_000L - 64 * 2750 - 296_000_000L, ring.stored());
        tick(1);
        assertEquals(MachineStatus.NO_DEUTERIUM, ring.status());
        // With no deuterium the port neither gives nor takes energy.
        assertEquals(0, energy.extractEnergy(1000, false));
        assertEquals(0, energy.receiveEnergy(1000, false));

        assertEquals(1000, fluids.fill(new FluidStack(ModFluids.DEUTERIUM.get(), 1000), FluidAction.EXECUTE));
        tick(4);
        assertEquals(MachineStatus.RUNNING, ring.status());
        // Output of 15,000,000 is 80% of the 18.75M gross burned each tick.
        assertEquals(15_000_000, ring.output());
        // 4 × 18.75M = 75M gross, which at 50M per mB is 1.5 mB of deuterium; the tank reads 998
        // of the 1000 filled.
        assertEquals(998, fluids.getFluidInTank(0).getAmount()); // 4 x 18.75M gross at 50M per mB
        assertEquals(10_000_000, energy.extractEnergy(10_000_000, false));
        assertTrue(level.getBlockState(controller.south()).getValue(AntimatterLitBlock.LIT)); // magnets glow
    }
}
