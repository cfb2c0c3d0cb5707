/*
 * Builds a solar tower, surrounds it with mirrors and checks how mirror count, sunlight and salt
 * storage set its heat and output, then checks the SolarPower formulas on fixed values. The tower
 * test sets the day time before each phase, since the sun it yields decides the heat, and ticks
 * after each change before reading anything. SolarShape.frame maps tower-local coordinates to
 * world positions for the salt tank and the port.
 */
package com.obnerel.voltium.solar;

import static org.junit.jupiter.api.Assertions.*;

import com.obnerel.voltium.ModTest;
import com.obnerel.voltium.machine.MachineBlock;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.junit.jupiter.api.Test;

class SolarTest extends ModTest {

    @Test
    void solarTowerGathersTheMirrorsLight() {
        level.setDayTime(6000); // noon
        BlockPos pos = new BlockPos(0, 64, 0);
        place(pos, ModBlocks.SOLAR_TOWER_CONTROLLER.get().defaultBlockState().setValue(MachineBlock.FACING, Direction.NORTH));
        build(pos); // height 9, receivers on top, one port at the back
        place(SolarShape.frame(pos, Direction.NORTH, 9).at(0, 0, 0), ModBlocks.SOLAR_SALT_TANK.get()); // a salt tank in the lowest layer
        tick(2);
        SolarTowerControllerBlockEntity tower = at(pos);
        assertTrue(tower.isFormed());
        assertEquals(MachineStatus.NO_MIRRORS, tower.status());
        // The mirror search radius is the tower height plus three.
        assertEquals(12, tower.radius(), "height 9 + 3");

        // One mirror on each side, each inside the radius of 12; the first is then shaded by stone
        // two blocks above it.
        BlockPos[] mirrors = {new BlockPos(6, 64, 1), new BlockPos(-6, 64, 1), new BlockPos(0, 64, 8), new BlockPos(0, 64, -6)};
        for (BlockPos m : mirrors) place(m, ModBlocks.SOLAR_MIRROR.get());
        place(mirrors[0].above(2), Blocks.STONE); // shades one mirror
        tick(1); // four mirrors judged per tick
        assertEquals(3, tower.mirrors());
        assertEquals(MachineStatus.RUNNING, tower.status());
        assertEquals(1200, tower.heat(), "3 mirrors x 400 under the full sun");
        BlockPos port = SolarShape.frame(pos, Direction.NORTH, 9).at(2, 1, 0);
        assertEquals(1200, level.getCapability(Capabilities.EnergyStorage.BLOCK, port, null).getEnergyStored());
        // Mirrors aim at the receiver at the top of the height-9 tower, one block south of the
        // controller's column.
        assertEquals(pos.above(8).south(), at(mirrors[2]) instanceof SolarMirrorBlockEntity m ? m.target() : null);
        // 1200 heat gives the receiver a HEAT level of 1.
        assertEquals(1, level.getBlockState(pos.above(8)).getValue(SolarReceiverBlock.HEAT));

        // 20 % of 1200 is 240.
        assertEquals(240, tower.salt(), "20 % of the heat charges the salt");

        level.setDayTime(18000); // midnight: the salt gives up to 25 % of the day's peak
        tick(1);
        assertEquals(MachineStatus.ON_STORAGE, tower.status());
        // Up to 25 % of the 1200 peak is 300, so all 240 of the salt goes out in one tick.
        assertEquals(240, tower.output());
        tick(1);
        // With the salt emptied there is nothing to give at night.
        assertEquals(MachineStatus.NIGHT, tower.status());
        assertEquals(0, tower.output());
    }

    @Test
    void solarPowerCurve() {
        // The argument is a day fraction; the sun's height is cos(2 pi x fraction), giving full
        // power from 0.4 up and half at 0.2.
        assertEquals(1000, SolarPower.sun(0f)); // noon
        assertEquals(1000, SolarPower.sun((float) (Math.acos(0.4) / (2 * Math.PI)))); // full from a height of 0.4
        assertEquals(500, SolarPower.sun((float) (Math.acos(0.2) / (2 * Math.PI))));
        assertEquals(0, SolarPower.sun(0.25f)); // the sun on the horizon
        assertEquals(0, SolarPower.sun(0.5f)); // midnight
        // The first call reaches the 60,000 cap; at half sun the result, 30,000, is under it.
        assertEquals(60_000, SolarPower.heat(200, 1000, 400, 60_000)); // capped
        assertEquals(30_000, SolarPower.heat(200, 500, 400, 60_000));
        // Two thirds of the 60,000 maximum gives glow 3, one third gives 2.
        assertEquals(3, SolarPower.glow(40_000, 60_000));
        assertEquals(2, SolarPower.glow(20_000, 60_000));
    }
}
