/*
 * Tests natural gas wells and the gas turbine through their fluid and energy handlers. Two wells
 * in one chunk show that only the first draws gas, and that the second takes over once the first
 * is removed. The turbine test forms a turbine, fills its port with gas and skips its ramp. It
 * then checks power, gas use, the lit exhaust end and the damage dealt behind it, and finally the
 * problem reported once its port is gone.
 */
package com.obnerel.voltium.gas;

import static org.junit.jupiter.api.Assertions.*;

import com.obnerel.voltium.ModTest;
import com.obnerel.voltium.machine.MachineBlock;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.multiblock.MultiblockControllerBlock;
import com.obnerel.voltium.multiblock.Problem;
import com.obnerel.voltium.registry.ModBlocks;
import com.obnerel.voltium.registry.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.Test;

class GasTest extends ModTest {

    /**
     * All fluid access in these tests goes through the top face.
     */
    private IFluidHandler fluids(BlockPos pos) {
        return level.getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.UP);
    }

    @Test
    void firstGasWellInAChunkDrawsGas() {
        // Both positions lie in the same 16 × 16 chunk, chunk 0, 0, so the two wells compete for
        // it.
        BlockPos first = new BlockPos(1, 64, 1), second = new BlockPos(6, 64, 6);
        place(first, ModBlocks.GAS_WELL.get());
        // The tick between the two placements lets the first well claim the chunk before the
        // second one exists.
        tick(1);
        place(second, ModBlocks.GAS_WELL.get());
        tick(100);
        GasWellBlockEntity a = at(first), b = at(second);
        assertEquals(MachineStatus.RUNNING, a.status());
        assertEquals(MachineStatus.CHUNK_OCCUPIED, b.status());
        int milli = GasWellBlockEntity.milliRate(a.richness());
        assertTrue(a.richness() >= 0.05 && a.richness() <= 1.0);
        // The first well ran for 101 ticks, one before the second was placed and 100 after; its
        // tank holds 101 × milliRate / 1000, rounded down, so a milliRate of 400 gives 40 mB.
        assertEquals(101L * milli / 1000, fluids(first).getFluidInTank(0).getAmount());
        assertEquals(0, fluids(second).getFluidInTank(0).getAmount());

        FluidStack out = fluids(first).drain(1000, IFluidHandler.FluidAction.EXECUTE);
        assertTrue(out.is(ModFluids.NATURAL_GAS.get()) && out.getAmount() > 0);
        assertEquals(0, fluids(first).fill(out, IFluidHandler.FluidAction.EXECUTE), "the well is drain-only");

        // The first well gone, the second one takes over the chunk.
        place(first, Blocks.AIR);
        // One tick is enough for the second well to find the chunk free and start running.
        tick(1);
        assertEquals(MachineStatus.RUNNING, b.status());
    }

    @Test
    void gasTurbineBurnsGasIntoEnergy() {
        BlockPos pos = new BlockPos(0, 64, 0);
        place(pos, ModBlocks.GAS_TURBINE_CONTROLLER.get().defaultBlockState().setValue(MachineBlock.FACING, Direction.NORTH));
        build(pos); // length 5, one port opposite the controller
        tick(2);
        GasTurbineControllerBlockEntity turbine = at(pos);
        assertTrue(level.getBlockState(pos).getValue(MultiblockControllerBlock.FORMED));
        assertEquals(5, turbine.length());
        BlockPos port = GasTurbineShape.frame(pos, Direction.NORTH, 5).at(2, 0, 1);
        // 16,000 of the 20,000 mB offered fits, which fixes the size of the gas tank.
        assertEquals(16_000, fluids(port).fill(new FluidStack(ModFluids.NATURAL_GAS.get(), 20_000), IFluidHandler.FluidAction.EXECUTE));

        turbine.hurry(600); // the 600-tick ramp in one tick
        BlockPos behindExhaust = turbine.formation().frame().at(5, 1, 1);
        // The player stands behind the exhaust before the ticks run, so the burn damage lands
        // during those ten ticks.
        player.setPos(behindExhaust.getX() + 0.5, behindExhaust.getY(), behindExhaust.getZ() + 0.5);
        float health = player.getHealth();
        tick(10);
        assertEquals(MachineStatus.RUNNING, turbine.status());
        // 6,000 FE per tick over ten ticks gives the 60,000 FE read at the port.
        assertEquals(60_000, level.getCapability(Capabilities.EnergyStorage.BLOCK, port, null).getEnergyStored(), "1000 + 1000 x 5 per tick");
        // Gas drops by 68 mB each tick, 680 mB over the ten ticks.
        assertEquals(16_000 - 10 * 68, turbine.gasTank().getFluidAmount());
        assertTrue(level.getBlockState(turbine.formation().frame().at(4, 1, 1)).getValue(GasTurbineEndBlock.LIT));
        // Health is a float and is compared within 0.001; four points are lost over the ten ticks.
        assertEquals(health - 4f, player.getHealth(), 1e-3, "the exhaust burns who stands behind it");

        // Too few ports: the only port swapped for casing.
        place(port, ModBlocks.GAS_TURBINE_CASING.get());
        tick(2);
        assertFalse(turbine.isFormed());
        assertEquals(Problem.PORTS, turbine.problem().kind());
        // text renders the problem's component, so the whole sentence, counts included, can be
        // compared exactly.
        assertEquals("Has 0 of the 1 ports it needs (Gas Turbine Port).", text(turbine.problem().describe()));
    }
}
