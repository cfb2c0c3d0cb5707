/*
 * Tests the geothermal plant and the GeoHeat functions. A formed plant near the bottom of the
 * world reports no borehole until a pipe is placed below its floor. With the pipe in place, water
 * in the port and the warm-up skipped, it runs at full heat, makes power and lights its vent. The
 * curve test checks GeoHeat's depth, lava and total values, including the caps and the zero cases.
 */
package com.obnerel.voltium.geo;

import static org.junit.jupiter.api.Assertions.*;

import com.obnerel.voltium.ModTest;
import com.obnerel.voltium.machine.MachineBlock;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.Test;

class GeoTest extends ModTest {

    @Test
    void geothermalPlantOnABoreholeMakesPower() {
        BlockPos pos = new BlockPos(0, -57, 0); // floor at -58, near the bottom of the world
        place(pos, ModBlocks.GEO_CONTROLLER.get().defaultBlockState().setValue(MachineBlock.FACING, Direction.NORTH));
        build(pos); // height 5, one port on the back
        tick(3);
        GeoControllerBlockEntity geo = at(pos);
        assertTrue(geo.isFormed());
        assertEquals(MachineStatus.NO_BOREHOLE, geo.status(), "no pipe below the floor yet");

        var frame = GeoShape.frame(pos, Direction.NORTH, 5);
        place(frame.at(1, 1, 0).below(), ModBlocks.GEO_PIPE.get()); // the borehole ends at -59
        BlockPos port = frame.at(2, 1, 1);
        IFluidHandler water = level.getCapability(Capabilities.FluidHandler.BLOCK, port, null);
        // The port takes the whole 16,000 mB, the size of the water tank.
        assertEquals(16_000, water.fill(new FluidStack(Fluids.WATER, 16_000), IFluidHandler.FluidAction.EXECUTE));
        geo.hurry(100); // the 100-tick warm-up in one tick
        tick(1);
        // With a single pipe the borehole depth is 1, and the heat is already the full 1000.
        assertEquals(1, geo.depth());
        assertEquals(1000, geo.heat());
        assertEquals(MachineStatus.RUNNING, geo.status());
        // One running tick puts 14,000 FE in the buffer and uses 10 mB of water.
        assertEquals(14_000, level.getCapability(Capabilities.EnergyStorage.BLOCK, port, null).getEnergyStored());
        assertEquals(16_000 - 10, geo.waterTank().getFluidAmount());
        assertTrue(level.getBlockState(frame.at(1, 1, 4)).getValue(GeoVentBlock.LIT));
    }

    @Test
    void geoHeatCurve() {
        assertEquals(0, GeoHeat.depth(0, -64, 0, 5)); // at the cold line
        assertEquals(1000, GeoHeat.depth(-59, -64, 0, 5)); // five above the bottom
        assertEquals(500, GeoHeat.depth(-28, -64, 0, 8)); // half way
        assertEquals(0, GeoHeat.depth(-10, 0, 0, 5), "a world whose bottom is not below the cold line");
        assertEquals(250, GeoHeat.lava(13, 2, 25)); // 26 capped at 25
        assertEquals(1000, GeoHeat.total(-50, -64, 13, 0, 5, 2, 25)); // 847 + 250, never past full
    }
}
