/*
 * Checks the zero-point tower: forming, where ports may sit, self-tuning with four stabilizers,
 * charging its start energy, its running output, and the tuning curve when dialed away from
 * resonance. The tower helper places and builds the controller, then waits two ticks; energy moves
 * through the block at PORT from the south. The second test lowers ZPE_START_ENERGY to 1000 so one
 * call starts the field, and the config is reset after every test.
 */
package com.obnerel.voltium.zpe;

import static org.junit.jupiter.api.Assertions.*;

import com.obnerel.voltium.Config;
import com.obnerel.voltium.ModTest;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.multiblock.MultiblockControllerBlock;
import com.obnerel.voltium.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ZpeTest extends ModTest {

    private static final BlockPos CONTROLLER = new BlockPos(0, 64, 0); // facing north: the tower stands to the south
    /**
     * Energy is read at this block, six blocks south of the controller.
     */
    private static final BlockPos PORT = CONTROLLER.south(6);

    private ZpeControllerBlockEntity tower() {
        place(CONTROLLER, ModBlocks.ZPE_CONTROLLER.get());
        ZpeControllerBlockEntity tower = at(CONTROLLER);
        build(CONTROLLER);
        tick(2);
        return tower;
    }

    private IEnergyStorage energy() {
        return level.getCapability(Capabilities.EnergyStorage.BLOCK, PORT, Direction.SOUTH);
    }

    /** Turns the dial with the screen's buttons until it reads the frequency. */
    private void dial(ZpeControllerBlockEntity tower, int frequency) {
        // Each press moves one step toward the target; the loop needs presses to take effect, so
        // it suits only a tower that is not self-tuning.
        while (tower.frequency() != frequency)
            tower.menuButton(player, tower.frequency() < frequency ? ZpeControllerBlockEntity.BUTTON_UP_1 : ZpeControllerBlockEntity.BUTTON_DOWN_1);
    }

    @AfterEach
    void resetConfig() {
        // Restores the start energy that the second test lowers.
        Config.ZPE_START_ENERGY.set(Config.ZPE_START_ENERGY.getDefault());
    }

    @Test
    void zpeTowerChargesAndRunsSelfTunedWithFourStabilizers() {
        ZpeControllerBlockEntity tower = tower();
        BlockPos high = PORT.above(2); // ports fit only on wall layers 1 and 2
        place(high, ModBlocks.ZPE_PORT.get());
        // The tower is asked to check again after the port is added, and again after it is
        // replaced by casing.
        tower.requestCheck();
        tick(2);
        assertFalse(tower.isFormed());
        assertEquals(high, tower.problem().pos());
        place(high, ModBlocks.ZPE_CASING.get());
        tower.requestCheck();
        tick(2);
        assertTrue(level.getBlockState(CONTROLLER).getValue(MultiblockControllerBlock.FORMED));
        assertEquals(41, tower.height());
        assertEquals(MachineStatus.NO_POWER, tower.status());

        IItemHandler slots = level.getCapability(Capabilities.ItemHandler.BLOCK, CONTROLLER, Direction.NORTH);
        // Each of the four slots takes one of the two stabilizers offered and returns the other.
        for (int slot = 0; slot < 4; slot++)
            assertTrue(slots.insertItem(slot, new ItemStack(ModBlocks.ZPE_STABILIZER.get(), 2), false).getCount() == 1);
        int before = tower.frequency();
        assertFalse(tower.menuButton(player, ZpeControllerBlockEntity.BUTTON_UP_10)); // self-tuning refuses the dial
        assertEquals(before, tower.frequency());

        tower.hurry(10_000); // the 5G start at up to 20G a tick
        IEnergyStorage energy = energy();
        for (int i = 0; i < 2; i++) {
            // Each call is taken in full, since the 5G start needs more than two full ints.
            assertEquals(Integer.MAX_VALUE, energy.receiveEnergy(Integer.MAX_VALUE, false));
            tick(1);
            assertEquals(MachineStatus.FIELD_CHARGING, tower.status());
        }
        // The third call takes only what is left: 5,000,000,000 - 2 x 2,147,483,647 = 705,032,706.
        assertEquals(5_000_000_000L - 2L * Integer.MAX_VALUE, energy.receiveEnergy(Integer.MAX_VALUE, false));
        assertTrue(level.getBlockState(CONTROLLER.south(3)).getValue(ZpeLitBlock.LIT)); // the core lights with the charge
        tick(1);
        assertEquals(ZpeControllerBlockEntity.Phase.RUNNING, tower.phase());
        // With stabilizers the dial follows the resonance, rounded to the nearest step.
        assertEquals(Math.round(tower.resonance()), tower.frequency());
        tick(1);
        assertEquals(MachineStatus.RUNNING, tower.status());
        assertTrue(tower.output() > 248_000_000, "" + tower.output()); // 250M x tuning of at least 99%
        // 100M is drawn from the running buffer in one call, and afterwards the port refuses
        // input.
        assertEquals(100_000_000, energy.extractEnergy(100_000_000, false));
        assertEquals(0, energy.receiveEnergy(1000, false));
    }

    @Test
    void tuningCurveDriftsAndCollapsesWithoutLosingTheStart() {
        // The three points fit exp(-d x d / 50) with d the distance from resonance: 5 off gives
        // e^-0.5 and 10 off gives e^-2.
        assertEquals(1.0, ZpeControllerBlockEntity.tuning(50, 50.0), 1e-9);
        assertEquals(0.6065, ZpeControllerBlockEntity.tuning(55, 50.0), 1e-4); // one bandwidth off
        assertEquals(0.1353, ZpeControllerBlockEntity.tuning(40, 50.0), 1e-4); // two bandwidths off

        Config.ZPE_START_ENERGY.set(1000L);
        ZpeControllerBlockEntity tower = tower();
        int tuned = (int) Math.round(tower.resonance()), away = tuned > 50 ? -1 : 1; // stay on the 0..100 dial
        // 8 off gives about exp(-1.28) = 0.28.
        dial(tower, tuned + 8 * away); // 30% or so: runs, but drifting
        // The lowered start of 1000 is taken in a single call.
        assertEquals(1000, energy().receiveEnergy(Integer.MAX_VALUE, false));
        tick(2);
        assertEquals(MachineStatus.DRIFTING, tower.status());
        // About 0.28 of 250M is near 70M, inside the 50M..90M range.
        assertTrue(tower.output() > 50_000_000 && tower.output() < 90_000_000, "" + tower.output());

        // 12 off gives about exp(-2.88) = 0.06.
        dial(tower, tuned + 12 * away); // under 10%: the field collapses, the buffer is lost
        tick(1);
        assertEquals(MachineStatus.DETUNED, tower.status());
        assertEquals(0, tower.stored());
        // After the collapse the port takes nothing.
        assertEquals(0, energy().receiveEnergy(1000, false));
        dial(tower, tuned); // tuned again it restarts without a new charge
        tick(2);
        assertEquals(MachineStatus.RUNNING, tower.status());
    }
}
