/*
 * Drives the singularity controller through forming its cage, being blocked, collapsing on
 * supplied energy, running and being fed matter, and checks how a wrong cage is reported. The cage
 * helper places the controller and calls allowSmallCage before build so a side-25 cage forms; the
 * second test later swaps in a fresh controller that lacks that call. Energy goes in and out
 * through the capability at CONTROLLER.south(24), and matter enters through the controller's item
 * capability.
 */
package com.obnerel.voltium.singularity;

import static org.junit.jupiter.api.Assertions.*;

import com.obnerel.voltium.ModTest;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

class SingularityTest extends ModTest {

    private static final BlockPos CONTROLLER = new BlockPos(0, 64, 0); // facing north: the cage lies to the south
    /**
     * CENTER is 12 south and 12 up, the middle of a side-25 cage whose face holds the controller.
     */
    private static final BlockPos CENTER = CONTROLLER.south(12).above(12);

    /** The smallest cage the test seam allows (side 25), built from the controller's plan. */
    private SingularityControllerBlockEntity cage() {
        place(CONTROLLER, ModBlocks.SINGULARITY_CONTROLLER.get());
        SingularityControllerBlockEntity cage = at(CONTROLLER);
        // Must come before build so the plan uses the small side; without it side 25 is refused,
        // as the second test shows.
        cage.allowSmallCage();
        build(CONTROLLER);
        return cage;
    }

    @Test
    void singularityCollapsesRunsAndEatsMatter() {
        SingularityControllerBlockEntity cage = cage();
        place(CENTER, Blocks.STONE); // something left in the free space blocks the cage
        tick(3);
        assertTrue(cage.isFormed());
        assertEquals(25, cage.side());
        assertEquals(MachineStatus.BLOCKED, cage.status());
        IEnergyStorage energy = level.getCapability(Capabilities.EnergyStorage.BLOCK, CONTROLLER.south(24), Direction.SOUTH);
        // While the cage is blocked the port accepts no energy.
        assertEquals(0, energy.receiveEnergy(1000, false));
        place(CENTER, Blocks.AIR);
        tick(1);
        assertEquals(MachineStatus.NO_POWER, cage.status());

        cage.hurry(3000); // collapse 3G FE at up to 3G a tick
        // A whole Integer.MAX_VALUE, about 2.147G, is accepted in one call because it is still
        // under the 3G total.
        assertEquals(Integer.MAX_VALUE, energy.receiveEnergy(Integer.MAX_VALUE, false));
        tick(1);
        assertEquals(MachineStatus.COLLAPSING, cage.status());
        // collapse() reports the energy gathered so far toward the 3G target.
        assertEquals(Integer.MAX_VALUE, cage.collapse());
        assertTrue(level.getBlockState(CONTROLLER.above(12)).getValue(SingularityEmitterBlock.LIT));
        // The second call carries the total past 3G; one tick later the cage runs with mass 12,000
        // and the port refuses more.
        energy.receiveEnergy(Integer.MAX_VALUE, false);
        tick(1);
        assertEquals(SingularityControllerBlockEntity.Phase.RUNNING, cage.phase());
        assertEquals(12_000, cage.mass());
        assertEquals(0, energy.receiveEnergy(1000, false));

        // With hurry(1), two ticks cost 2 mass and add 2 x 60M to the buffer.
        cage.hurry(1);
        tick(2);
        assertEquals(60_000_000, cage.output()); // side 25 runs at the smallest cage's power
        assertEquals(11_998, cage.mass());
        // Two full ints went in, 3G went into the collapse and two ticks added 60M each:
        // 4,294,967,294 - 3,000,000,000 + 120,000,000 = 1,414,967,294.
        assertEquals(2L * Integer.MAX_VALUE - 3_000_000_000L + 120_000_000, cage.stored());
        assertEquals(1_000_000, energy.extractEnergy(1_000_000, false));
        IItemHandler matter = level.getCapability(Capabilities.ItemHandler.BLOCK, CONTROLLER, Direction.NORTH);
        assertTrue(matter.insertItem(0, new ItemStack(Items.COBBLESTONE, 10), false).isEmpty());
        // Ten cobblestone add 200 mass, 20 each: 11,998 + 200 = 12,198.
        assertEquals(12_198, cage.mass());

        cage.setMass(1); // mass gone: back to collapsing, buffer lost
        tick(1);
        assertEquals(SingularityControllerBlockEntity.Phase.COLLAPSING, cage.phase());
        assertEquals(0, cage.stored());
    }

    @Test
    void cageScanNamesPortsOffTheBottomEdgeAndTheSideBelowTheRange() {
        SingularityControllerBlockEntity cage = cage();
        BlockPos topEdge = CONTROLLER.above(24).south(); // a port on a top edge is refused
        place(topEdge, ModBlocks.SINGULARITY_PORT.get());
        tick(3);
        assertFalse(cage.isFormed());
        assertEquals(topEdge, cage.problem().pos());
        // The described problem is also the failure text, so a mismatch shows the full report.
        assertTrue(text(cage.problem().describe()).contains("found Singularity Port"), text(cage.problem().describe()));
        place(topEdge, ModBlocks.SINGULARITY_FRAME.get());
        // The controller is asked to check again after the swap, and three ticks are given for the
        // result.
        cage.requestCheck();
        tick(3);
        assertTrue(cage.isFormed());

        level.removeBlock(CONTROLLER, false); // a fresh controller without the seam: 25 is below 41
        place(CONTROLLER, ModBlocks.SINGULARITY_CONTROLLER.get());
        SingularityControllerBlockEntity real = at(CONTROLLER);
        tick(3);
        assertFalse(real.isFormed());
        // The fresh controller judges the same cage by the normal rule, which allows only odd
        // sides 41 to 47.
        assertEquals("Side 25 is not allowed; it must be an odd number from 41 to 47.", text(real.problem().describe()));
    }
}
