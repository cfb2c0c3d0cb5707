/*
 * Forms a boiler with a steam turbine placed in front of its controller and checks three things:
 * an unformed boiler takes no water, fuel alone does not burn, and with water the boiler makes
 * steam that the turbine turns into power. A second test saves a running controller's data and
 * loads it into a fresh block entity outside the level. It then compares tanks, fuel, items and
 * burn data, and checks the copy is not formed.
 */
package com.obnerel.voltium.boiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.voltium.ModTest;
import com.obnerel.voltium.machine.MachineBlock;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.machine.SteamTurbineBlockEntity;
import com.obnerel.voltium.multiblock.MultiblockControllerBlock;
import com.obnerel.voltium.registry.ModBlocks;
import com.obnerel.voltium.registry.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;

import org.junit.jupiter.api.Test;

class BoilerTest extends ModTest {

    /** Facing north, so the box lies south of it and the port sits in the middle of the far wall. */
    private static final BlockPos CONTROLLER = new BlockPos(8, 64, 8);
    /**
     * Water, steam and coal all pass through this one port, two blocks south of the controller.
     */
    private static final BlockPos PORT = CONTROLLER.south(2);

    /**
     * Fluid handler of the block at pos as seen from the given side; the tests use it for both
     * filling and draining.
     */
    private IFluidHandler fluids(BlockPos pos, Direction side) {
        return level.getCapability(Capabilities.FluidHandler.BLOCK, pos, side);
    }

    @Test
    void boilerFormsAndMakesSteam() {
        place(CONTROLLER, ModBlocks.BOILER_CONTROLLER.get());
        BoilerControllerBlockEntity boiler = at(CONTROLLER);
        // Unformed, it takes no water.
        assertEquals(0, fluids(CONTROLLER, Direction.NORTH).fill(new FluidStack(Fluids.WATER, 1000), FluidAction.EXECUTE));
        // A steam turbine in front of the controller takes the steam.
        place(CONTROLLER.north(), ModBlocks.STEAM_TURBINE.get());
        SteamTurbineBlockEntity turbine = at(CONTROLLER.north());
        build(CONTROLLER);
        tick(2);
        assertTrue(level.getBlockState(CONTROLLER).getValue(MultiblockControllerBlock.FORMED));

        // Fuel but no water: nothing burns.
        level.getCapability(Capabilities.ItemHandler.BLOCK, PORT, Direction.SOUTH).insertItem(0, new ItemStack(Items.COAL, 2), false);
        tick(5);
        assertEquals(MachineStatus.NO_WATER, boiler.status());
        // Both coal stay in the slot while there is no water, so nothing was consumed.
        assertEquals(2, boiler.items().getStackInSlot(0).getCount());

        assertEquals(1000, fluids(PORT, Direction.SOUTH).fill(new FluidStack(Fluids.WATER, 1000), FluidAction.EXECUTE));
        tick(20);
        // 80 mB steam a tick from 8 mB water; the turbine has turned some of it into power.
        assertEquals(MachineStatus.RUNNING, boiler.status());
        assertTrue(level.getBlockState(CONTROLLER).getValue(MachineBlock.LIT));
        // One coal of the two was used during the 20 running ticks.
        assertEquals(1, boiler.items().getStackInSlot(0).getCount());
        // 20 ticks × 8 mB = 160 mB of water used.
        assertEquals(1000 - 160, boiler.waterTank().getFluidAmount());
        assertTrue(turbine.stored() > 0);
        // 20 ticks × 80 mB = 1600 mB of steam made. The sum counts the steam still in either tank
        // plus the turbine's stored energy divided by 10, so each mB the turbine used shows up as
        // 10 stored.
        assertEquals(1600, boiler.steamTank().getFluidAmount() + turbine.steamTank().getFluidAmount() + turbine.stored() / 10);
    }

    @Test
    void savedBoilerLoadsBack() {
        place(CONTROLLER, ModBlocks.BOILER_CONTROLLER.get());
        build(CONTROLLER);
        tick(2);
        BoilerControllerBlockEntity boiler = at(CONTROLLER);
        fluids(PORT, Direction.SOUTH).fill(new FluidStack(Fluids.WATER, 1000), FluidAction.EXECUTE);
        // Coal goes straight into the controller's item port here rather than through the port
        // block's capability.
        boiler.itemPort().insertItem(0, new ItemStack(Items.COAL, 3), false);
        tick(3);
        // Steam leaves through the port.
        assertEquals(40, fluids(PORT, Direction.SOUTH).drain(40, FluidAction.EXECUTE).getAmount());
        CompoundTag tag = boiler.saveWithoutMetadata(level.registryAccess());
        // The copy gets a different position and is never placed in the level, so only the saved
        // tag can supply its contents.
        var copy = new BoilerControllerBlockEntity(CONTROLLER.above(9), boiler.getBlockState());
        copy.loadWithComponents(tag, level.registryAccess());
        assertEquals(boiler.waterTank().getFluidAmount(), copy.waterTank().getFluidAmount());
        // 3 ticks × 80 mB = 240 mB of steam made, less the 40 mB drained, leaves 200.
        assertEquals(200, copy.steamTank().getFluidAmount());
        assertTrue(copy.steamTank().getFluid().is(ModFluids.STEAM.get()));
        assertEquals(boiler.fuelLeft(), copy.fuelLeft());
        // Three coal went in and one is burning, so two remain in the slot.
        assertEquals(2, copy.items().getStackInSlot(0).getCount());
        assertEquals(boiler.dataValue(BoilerControllerBlockEntity.DATA_BURN), copy.dataValue(BoilerControllerBlockEntity.DATA_BURN));
        // Formed state does not come back from the saved tag alone.
        assertFalse(copy.isFormed());
    }
}
