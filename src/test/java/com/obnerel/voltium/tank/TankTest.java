/*
 * Checks the copper tank multiblock: it forms only as a hollow 3x3x3 box with no window on an
 * edge, takes a single fluid through its valve, and keeps its fluid when its master block is
 * broken and replaced. The build helper lays walls everywhere but the centre, with the window and
 * valve in fixed places. Each test then changes one block and ticks before reading the FORMED
 * state or the valve's fluid capability.
 */
package com.obnerel.voltium.tank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.voltium.ModTest;
import com.obnerel.voltium.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;

import org.junit.jupiter.api.Test;

class TankTest extends ModTest {
    static final BlockPos O = new BlockPos(0, 64, 0);
    /**
     * In the box from O: VALVE is the middle of the east face (x 2), WINDOW the middle of the
     * north face (z 0), INSIDE the centre.
     */
    static final BlockPos VALVE = O.offset(2, 1, 1), WINDOW = O.offset(1, 1, 0), INSIDE = O.offset(1, 1, 1);

    /** The smallest copper tank: walls, a window on the north face and a valve on the east face. */
    void build() {
        // betweenClosed reuses one mutable position, so immutable() is taken before it is placed.
        for (BlockPos pos : BlockPos.betweenClosed(O, O.offset(2, 2, 2))) {
            if (pos.equals(INSIDE)) continue;
            place(pos.immutable(), (pos.equals(VALVE) ? ModBlocks.COPPER_TANK_VALVE
                    : pos.equals(WINDOW) ? ModBlocks.COPPER_TANK_WINDOW : ModBlocks.COPPER_TANK_WALL).get());
        }
    }

    IFluidHandler valve() {
        // The valve's fluid capability from the east; the tests expect null while the tank is not
        // formed.
        return level.getCapability(Capabilities.FluidHandler.BLOCK, VALVE, Direction.EAST);
    }

    boolean formed(BlockPos pos) {
        return level.getBlockState(pos).getValue(TankBlock.FORMED);
    }

    @Test
    void tankFormsAndFillsThroughItsValve() {
        build();
        // (1, 0, 0) is the middle of the bottom north edge, a place where a window stops the tank
        // from forming.
        place(O.offset(1, 0, 0), ModBlocks.COPPER_TANK_WINDOW.get());
        tick(1);
        assertFalse(formed(VALVE), "a window on an edge");
        assertNull(valve());
        place(O.offset(1, 0, 0), ModBlocks.COPPER_TANK_WALL.get());
        tick(1);
        assertTrue(formed(O) && formed(VALVE) && formed(WINDOW));
        // 27 blocks in the box times 8 buckets of 1000 mB: 216,000.
        assertEquals(27 * 8 * 1000, valve().getTankCapacity(0));
        assertEquals(10_000, valve().fill(new FluidStack(Fluids.WATER, 10_000), FluidAction.EXECUTE));
        // The tank already holds water, so lava is refused.
        assertEquals(0, valve().fill(new FluidStack(Fluids.LAVA, 1000), FluidAction.EXECUTE), "one fluid");
        assertEquals(10_000, valve().getFluidInTank(0).getAmount());
        // The block at O is the master that holds the fluid.
        TankBlockEntity master = at(O);
        assertEquals(10_000, master.content().getAmount());
        assertTrue(master.shownLevel() > 0);
    }

    @Test
    void tankNeedsAHollowBoxAndHandsItsFluidOverWhenBroken() {
        build();
        place(INSIDE, Blocks.STONE);
        tick(1);
        assertFalse(formed(VALVE), "the inside must be air");
        place(INSIDE, Blocks.AIR);
        tick(1);
        assertTrue(formed(VALVE));
        valve().fill(new FluidStack(Fluids.WATER, 5000), FluidAction.EXECUTE);

        // Breaking the master at O unforms the tank; laying a wall there again reforms it with the
        // 5000 mB kept.
        level.destroyBlock(O, false);
        tick(1);
        assertFalse(formed(VALVE));
        assertNull(valve());
        place(O, ModBlocks.COPPER_TANK_WALL.get());
        tick(1);
        assertTrue(formed(VALVE));
        assertEquals(5000, valve().getFluidInTank(0).getAmount(), "the broken master handed its fluid on");
    }
}
