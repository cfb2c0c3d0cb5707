/*
 * Exercises the wind nacelle and water wheel in a test world and checks the wind power formulas
 * directly. The world tests place a machine, let the level tick, then read its status and its
 * energy through the block-entity accessors and the NeoForge block energy capability. Each later
 * change to the surroundings is followed by a tick before the next assertion. The curve test calls
 * the static WindPower helpers with fixed arguments and needs no world.
 */
package com.obnerel.voltium.rotor;

import static org.junit.jupiter.api.Assertions.*;

import com.obnerel.voltium.ModTest;
import com.obnerel.voltium.machine.MachineBlock;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.junit.jupiter.api.Test;

class RotorTest extends ModTest {

    /**
     * Looks up the block energy capability at pos from the given side; null is passed as a side
     * too, and the tests expect null back where a block offers no energy.
     */
    private IEnergyStorage energy(BlockPos pos, Direction side) {
        return level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, side);
    }

    @Test
    void windTurbineOnItsMastMakesPower() {
        BlockPos nacelle = new BlockPos(0, 100, 0);
        place(nacelle, ModBlocks.WIND_NACELLE.get().defaultBlockState().setValue(MachineBlock.FACING, Direction.NORTH));
        build(nacelle); // three mast blocks, the sweep left clear
        tick(1);
        WindNacelleBlockEntity wind = at(nacelle);
        // The status must already be RUNNING after a single tick on a freshly built mast.
        assertEquals(3, wind.masts());
        assertEquals(MachineStatus.RUNNING, wind.status());
        // windAt is read after the tick, so it matches what the nacelle stored; at y 100 the
        // height factor is 0.6 + 0.01 x 37 = 0.97, so the bounds are 1000 x 0.97 x 0.7 = 679 and
        // 1000 x 0.97 x 1.2 = 1164.
        int made = WindNacelleBlockEntity.windAt(level, nacelle);
        assertTrue(made >= 679 && made <= 1164, "0.97 height x gust 0.7..1.2: " + made);
        // Every mast block answers with the nacelle's energy.
        assertEquals(made, energy(nacelle.below(3), Direction.NORTH).getEnergyStored());
        assertEquals(made, energy(nacelle, null).getEnergyStored());

        // A roof over the nacelle, something in the sweep, a mast cut to two blocks: each stops it at once.
        place(nacelle.above(), Blocks.STONE);
        // Each obstruction is undone before the next one is set, so each status comes from one
        // change alone.
        tick(1);
        assertEquals(MachineStatus.NO_SKY, wind.status());
        place(nacelle.above(), Blocks.AIR);
        place(nacelle.north(), Blocks.STONE); // a neighbour: surveyed at once
        tick(1);
        assertEquals(MachineStatus.BLOCKED, wind.status());
        // Clearing the lowest of three mast blocks leaves a mast of two.
        place(nacelle.below(3), Blocks.AIR);
        tick(1);
        assertEquals(MachineStatus.MAST_TOO_SHORT, wind.status());
        assertNull(energy(nacelle.below(2), null), "a mast without a nacelle foot offers nothing");
        // Stored energy is unchanged after three stopped ticks: nothing more was added and nothing
        // was lost.
        assertEquals(made, energy(nacelle, null).getEnergyStored());
    }

    @Test
    void waterWheelTurnsOnFlowingWater() {
        BlockPos wheel = new BlockPos(0, 64, 0);
        place(wheel, ModBlocks.WATER_WHEEL.get().defaultBlockState().setValue(MachineBlock.FACING, Direction.NORTH));
        // Level 1 gives a flowing water state; the top-right cell (dx 1, dy 1) gets the default
        // source state instead.
        var flowing = Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 1);
        // Fills the eight cells around the wheel in its X-Y plane, z fixed, skipping the wheel's
        // own cell.
        for (int dy = -1; dy <= 1; dy++) for (int dx = -1; dx <= 1; dx++)
            if (dx != 0 || dy != 0) place(wheel.offset(dx, dy, 0), dx == 1 && dy == 1 ? Blocks.WATER.defaultBlockState() : flowing);
        tick(1);
        WaterWheelBlockEntity wheelBe = at(wheel);
        assertEquals(7, wheelBe.strength(), "a source cell adds nothing");
        // Output scales with strength over eight: 1200 x 7 / 8 = 1050 FE after one tick.
        assertEquals(1200 * 7 / 8, energy(wheel, Direction.NORTH).getEnergyStored());
        assertNull(energy(wheel, Direction.EAST), "energy only along the facing");

        place(wheel.west(), Blocks.STONE); // a neighbour: surveyed at once
        tick(1);
        assertEquals(MachineStatus.BLOCKED, wheelBe.status());
        // The same 1050 is still stored while blocked, and the south side answers as the north
        // did, while east gave null.
        assertEquals(1050, energy(wheel, Direction.SOUTH).getEnergyStored());
    }

    @Test
    void windPowerCurve() {
        // Sea level 63, floor 0.6, 0.01 per block, cap 1.6: y 103 gives 0.6 + 0.01 x 40 = 1.0, and
        // y 300 would give 2.97 before the cap.
        assertEquals(0.6, WindPower.height(40, 63, 0.6, 0.01, 1.6), 1e-9); // below sea: the floor
        assertEquals(1.0, WindPower.height(103, 63, 0.6, 0.01, 1.6), 1e-9);
        assertEquals(1.6, WindPower.height(300, 63, 0.6, 0.01, 1.6), 1e-9); // capped
        // One flag set returns the first factor; both set return the larger second one.
        assertEquals(1.3, WindPower.weather(true, false, 1.3, 1.6));
        assertEquals(1.6, WindPower.weather(true, true, 1.3, 1.6));
        // About 65 samples across two 1200-tick periods check that gust never leaves the 0.7..1.2
        // band.
        for (long t = 0; t < 2400; t += 37) {
            double g = WindPower.gust(t, 5, -9, 1200, 1.2, 0.7);
            assertTrue(g >= 0.7 && g <= 1.2, "gust " + g);
        }
        // 1000 x 1.6 x 1.6 x 1.2 = 3072, which the last argument caps to 2500.
        assertEquals(2500, WindPower.output(1000, 1.6, 1.6, 1.2, 2500)); // 3072 capped
        // A negative factor yields 0 rather than a negative output.
        assertEquals(0, WindPower.output(1000, -1, 1, 1, 2500));
    }
}
