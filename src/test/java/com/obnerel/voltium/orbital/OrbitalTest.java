/*
 * Forms the orbital field and follows one power satellite from insertion through launch to beaming
 * and loss of sky. The checks run in order: form, then insert a satellite, charge the launch
 * buffer, pay the launch cost, fly, beam, roof a column, and finally break the controller. Each
 * energy figure builds on the one before, so a change to any cost or rate shifts every later
 * assertion.
 */
package com.obnerel.voltium.orbital;

import static org.junit.jupiter.api.Assertions.*;

import com.obnerel.voltium.ModTest;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.multiblock.MultiblockControllerBlock;
import com.obnerel.voltium.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

class OrbitalTest extends ModTest {

    @Test
    void orbitalFieldLaunchesASatelliteAndBeams() {
        BlockPos controller = new BlockPos(0, 70, 0); // facing north: the dish lies to the south
        place(controller, ModBlocks.ORBITAL_CONTROLLER.get());
        OrbitalControllerBlockEntity field = at(controller);
        build(controller);
        tick(3);
        assertTrue(level.getBlockState(controller).getValue(MultiblockControllerBlock.FORMED));
        // With side 25 the field runs from z 0 to z 24, so `controller.south(24)` lies on the far
        // edge, where the energy capability is read.
        assertEquals(25, field.side());
        assertEquals(MachineStatus.NO_SATELLITES, field.status());

        IItemHandler items = level.getCapability(Capabilities.ItemHandler.BLOCK, controller, Direction.NORTH);
        // A satellite in slot 0 moves the field from NO_SATELLITES to CHARGING within one tick.
        assertTrue(items.insertItem(0, new ItemStack(ModBlocks.POWER_SATELLITE.get()), false).isEmpty());
        tick(1);
        assertEquals(MachineStatus.CHARGING, field.status());
        IEnergyStorage energy = level.getCapability(Capabilities.EnergyStorage.BLOCK, controller.south(24), Direction.SOUTH);
        assertEquals(80_000_000, energy.receiveEnergy(Integer.MAX_VALUE, false)); // buffer: 20 ticks of 4 satellites
        tick(1); // pays the 50M launch
        // 80,000,000 received minus the 50,000,000 launch leaves 30,000,000.
        assertEquals(30_000_000, energy.getEnergyStored());
        assertEquals(0, energy.receiveEnergy(1000, false));
        // Advances the flight by 2400 ticks, so the satellite arrives on the next tick.
        field.hurry(2400);
        tick(1); // flies, then beams 1M
        assertEquals(1, field.satellites());
        assertTrue(items.getStackInSlot(0).isEmpty());
        tick(9);
        assertEquals(MachineStatus.RUNNING, field.status());
        assertEquals(1_000_000, field.output());
        // 30,000,000 plus 1,000,000 beamed on each of the 10 ticks since arrival gives 40,000,000.
        assertEquals(40_000_000, energy.getEnergyStored());
        assertEquals(5_000_000, energy.extractEnergy(5_000_000, false));
        // The antenna six below the field's centre column lights while the field beams.
        assertTrue(level.getBlockState(controller.south(12).below(6)).getValue(OrbitalAntennaBlock.LIT));

        place(controller.south(12).above(10), Blocks.STONE); // a roof over the head: no beam
        tick(25);
        assertEquals(MachineStatus.NO_SKY, field.status());
        // One stone block ten above the centre roofs exactly one column, and output drops to 0.
        assertEquals(1, field.roofedColumns());
        assertEquals(0, field.output());

        level.removeBlock(controller, false); // breaking drops the launched satellite
        var drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(controller).inflate(2));
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).getItem().is(ModBlocks.POWER_SATELLITE.get()));
    }
}
