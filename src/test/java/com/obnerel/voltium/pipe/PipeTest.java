/*
 * Lays copper pipes and cryo stations by using their items, then moves liquid nitrogen through the
 * fluid capabilities they expose. A pipe network acts as one handler with a capacity of 250 mB per
 * copper pipe. Each pipe passes at most 250 mB per tick and holds one fluid at a time. The side
 * mode decides what happens at a tank: NORMAL never drains it, PULL draws from it, and PUSH lets
 * fluid flow back toward the side it came from.
 */
package com.obnerel.voltium.pipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.voltium.ModTest;
import com.obnerel.voltium.registry.ModBlocks;
import com.obnerel.voltium.registry.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;

import org.junit.jupiter.api.Test;

class PipeTest extends ModTest {
    /**
     * The network starts here and runs east.
     */
    static final BlockPos O = new BlockPos(0, 64, 0);

    IFluidHandler fluids(BlockPos pos, Direction side) {
        return level.getCapability(Capabilities.FluidHandler.BLOCK, pos, side);
    }

    static FluidStack nitrogen(int amount) {
        return new FluidStack(ModFluids.LIQUID_NITROGEN.get(), amount);
    }

    /**
     * Places a block the way a player does, by using the item on the position.
     */
    void lay(BlockPos pos, ItemStack stack) {
        use(pos, stack);
    }

    @Test
    void pipesCarryFluidIntoAHandler() {
        for (int i = 0; i < 3; i++) lay(O.east(i), new ItemStack(ModBlocks.COPPER_PIPE_ITEM.get()));
        lay(O.east(3), new ItemStack(ModBlocks.CRYO_STATION_ITEM.get()));
        // The last pipe's east side faces the station and so connects as NORMAL, while the joint
        // between two pipes is PIPE.
        assertEquals(PipeConnection.NORMAL, level.getBlockState(O.east(2)).getValue(FluidPipeBlock.SIDES.get(Direction.EAST)));
        assertEquals(PipeConnection.PIPE, level.getBlockState(O.east(1)).getValue(FluidPipeBlock.SIDES.get(Direction.WEST)));
        IFluidHandler inlet = fluids(O, Direction.WEST);
        // Three pipes of 250 mB give the network 750 mB.
        assertEquals(750, inlet.getTankCapacity(0), "3 copper pipes of 250 mB");
        assertEquals(250, inlet.fill(nitrogen(1000), FluidAction.EXECUTE), "one pipe passes 250 mB a tick");
        // The network already holds nitrogen, so water is refused.
        assertEquals(0, inlet.fill(new FluidStack(Fluids.WATER, 100), FluidAction.EXECUTE), "one fluid per network");
        tick(1);
        // After one tick the inlet takes another 250 mB.
        assertEquals(250, inlet.fill(nitrogen(1000), FluidAction.EXECUTE));
        tick(5);
        // Both 250 mB fills reach the station, 500 mB in all, and the pipes are left empty.
        assertEquals(500, fluids(O.east(3), Direction.UP).getFluidInTank(0).getAmount());
        assertTrue(inlet.getFluidInTank(0).isEmpty());
    }

    @Test
    void aPipeFeedingTwoSidesPassesNoMoreThanItsThroughput() {
        for (int i = 0; i < 3; i++) lay(O.east(i), new ItemStack(ModBlocks.COPPER_PIPE_ITEM.get()));
        // Stations north and south of the last pipe, so that one pipe feeds two sides.
        lay(O.east(2).north(), new ItemStack(ModBlocks.CRYO_STATION_ITEM.get()));
        lay(O.east(2).south(), new ItemStack(ModBlocks.CRYO_STATION_ITEM.get()));
        assertEquals(250, fluids(O, Direction.WEST).fill(nitrogen(250), FluidAction.EXECUTE));
        // Filling through the middle pipe puts 500 mB into the network in one tick.
        assertEquals(250, fluids(O.east(1), Direction.UP).fill(nitrogen(250), FluidAction.EXECUTE));
        tick(1);
        // Only 250 mB in total reaches the two stations, however it is split between them.
        assertEquals(250, fluids(O.east(2).north(), Direction.UP).getFluidInTank(0).getAmount()
                + fluids(O.east(2).south(), Direction.UP).getFluidInTank(0).getAmount(), "the last pipe passes 250 mB a tick");
    }

    @Test
    void pipeDrainsATankOnlyOnPullAndPushForcesBackToTheSender() {
        // A formed 3x3x3 copper tank with its valve in the middle of the east face.
        BlockPos valve = O.offset(2, 1, 1);
        // Fills all 27 positions of the 3 x 3 x 3 box except its centre, giving 26 walls and one
        // valve.
        for (BlockPos pos : BlockPos.betweenClosed(O, O.offset(2, 2, 2))) {
            if (!pos.equals(O.offset(1, 1, 1))) place(pos.immutable(), (pos.equals(valve) ? ModBlocks.COPPER_TANK_VALVE : ModBlocks.COPPER_TANK_WALL).get());
        }
        tick(1);
        // The formed tank takes 2000 mB through its valve.
        assertEquals(2000, fluids(valve, Direction.EAST).fill(nitrogen(2000), FluidAction.EXECUTE));
        BlockPos p1 = valve.east(), p2 = valve.east(2), station = valve.east(3);
        lay(p1, new ItemStack(ModBlocks.COPPER_PIPE_ITEM.get()));
        lay(p2, new ItemStack(ModBlocks.COPPER_PIPE_ITEM.get()));
        lay(station, new ItemStack(ModBlocks.CRYO_STATION_ITEM.get()));
        tick(10);
        assertEquals(2000, fluids(valve, Direction.EAST).getFluidInTank(0).getAmount(), "a tank on a NORMAL side is not drained");

        FluidPipeBlock pipe = (FluidPipeBlock) level.getBlockState(p1).getBlock();
        // Sets the side of the first pipe that faces the valve to PULL.
        pipe.setMode(level, p1, Direction.WEST, PipeMode.PULL);
        tick(20);
        // Within 20 ticks all 2000 mB moves from the tank to the station.
        assertEquals(0, fluids(valve, Direction.EAST).getFluidInTank(0).getAmount());
        assertEquals(2000, fluids(station, Direction.UP).getFluidInTank(0).getAmount());

        // Fluid that came from the station is not sent back to it, unless that side pushes.
        assertEquals(100, fluids(p2, Direction.EAST).fill(nitrogen(100), FluidAction.EXECUTE));
        tick(5);
        assertEquals(2000, fluids(station, Direction.UP).getFluidInTank(0).getAmount());
        assertEquals(0, fluids(valve, Direction.EAST).getFluidInTank(0).getAmount(), "nor into the pulled tank");
        pipe.setMode(level, p2, Direction.EAST, PipeMode.PUSH);
        tick(3);
        // With PUSH on that side the 100 mB reaches the station: 2000 + 100.
        assertEquals(2100, fluids(station, Direction.UP).getFluidInTank(0).getAmount());
    }
}
