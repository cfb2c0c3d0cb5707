/*
 * Loads the Voltium plugin into a new JadeHost before each test, then compares the tooltip lines
 * and energy bars Jade shows for a generator, a cable, a pipe, a tank, a storage cell and an
 * antimatter ring. lines turns a tooltip into its plain strings, and bars flattens every energy
 * view group into strings, so each assertion compares whole lists in order. Each test changes the
 * world and ticks so the block entities catch up before reading again.
 */
package com.obnerel.voltium.jadeintegration;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.obnerel.voltium.ModTest;
import com.obnerel.voltium.antimatter.AntimatterControllerBlockEntity;
import com.obnerel.voltium.multiblock.BuildPlan;
import com.obnerel.voltium.registry.ModBlocks;
import com.obnerel.voltium.registry.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import snownee.jade.api.standin.JadeHost;

/** Jade loads the plugin and looks at the mod's blocks: the lines and energy bars a player reads. */
class JadeTest extends ModTest {
    private static final BlockPos AT = new BlockPos(0, 64, 0);
    private JadeHost jade;

    /**
     * A new host is made for each test, so nothing it holds carries over from the last one.
     */
    @BeforeEach
    void loadJade() {
        jade = new JadeHost().load(new VoltiumJadePlugin());
    }

    private List<String> lines(BlockPos pos) {
        return texts(jade.tooltip(level, pos));
    }

    private List<String> bars(BlockPos pos) {
        // A group can hold several views; the stream keeps them in group order, and each view's
        // toString gives text such as "0 / 1000000 FE".
        return jade.energy(level, pos).stream().flatMap(group -> group.views.stream()).map(Object::toString).toList();
    }

    @Test
    void machineLinesShowStatusAndPower() {
        place(AT, ModBlocks.COAL_GENERATOR.get());
        // Before any fuel the generator shows no fuel and zero output; five ticks after one coal
        // it runs at 200 FE per tick.
        assertEquals(List.of("No fuel", "0 FE/t"), lines(AT));
        level.getCapability(Capabilities.ItemHandler.BLOCK, AT, Direction.UP).insertItem(0, new ItemStack(Items.COAL), false);
        tick(5);
        assertEquals(List.of("Running", "200 FE/t"), lines(AT));
    }

    @Test
    void cableAndPipeLinesShowClampedSidesAndModes() {
        ItemStack wrench = new ItemStack(ModBlocks.WRENCH.get());
        place(AT, ModBlocks.COPPER_CABLE.get());
        tick(1);
        assertEquals(List.of("Tier: Copper", "Carrying 0 / 2,000 FE/t"), lines(AT));
        use(AT, wrench); // the top side
        assertEquals(List.of("Tier: Copper", "Carrying 0 / 2,000 FE/t", "Clamped: Up"), lines(AT));

        BlockPos pipe = AT.south(3);
        place(pipe, ModBlocks.COPPER_PIPE.get());
        place(pipe.above(), ModBlocks.STEAM_TURBINE.get());
        tick(1);
        assertEquals(List.of("Flow: 0 / 250 mB/t", "Pipes: 1"), lines(pipe));
        use(pipe, wrench); // the side at the turbine goes from normal to pull
        assertEquals(List.of("Flow: 0 / 250 mB/t", "Pipes: 1", "Pull: Up"), lines(pipe));
    }

    @Test
    void tankLinesShowContentOrWhyNotFormed() {
        // Walls fill every position of the 3 × 3 × 3 cube except the centre (1, 1, 1), and the
        // valve then replaces the wall at the top centre.
        for (int x = 0; x < 3; x++) for (int y = 0; y < 3; y++) for (int z = 0; z < 3; z++)
            if (x != 1 || y != 1 || z != 1) place(AT.offset(x, y, z), ModBlocks.COPPER_TANK_WALL.get());
        place(AT.offset(1, 2, 1), ModBlocks.COPPER_TANK_VALVE.get());
        tick(2);
        // The lines are asserted in order: contents first, then the tank's name and size; once the
        // tank is broken, the name comes first and the reason follows.
        assertEquals(List.of("Empty, holds 216,000 mB", "Copper Tank, 3 x 3 x 3"), lines(AT));
        level.getCapability(Capabilities.FluidHandler.BLOCK, AT.offset(1, 2, 1), Direction.UP)
                .fill(new FluidStack(ModFluids.DEUTERIUM.get(), 500), IFluidHandler.FluidAction.EXECUTE);
        tick(2);
        assertEquals(List.of("Deuterium: 500 / 216,000 mB", "Copper Tank, 3 x 3 x 3"), lines(AT));
        // A coal generator in place of the wall at offset (1, 0, 0) breaks the tank, and the
        // reason names that spot as 1 64 0.
        place(AT.offset(1, 0, 0), ModBlocks.COAL_GENERATOR.get());
        tick(2);
        assertEquals(List.of("Copper Tank, 3 x 3 x 3", "Not formed: Needs Copper Tank Wall at 1 64 0, found Coal Generator."), lines(AT));
    }

    @Test
    void energyBarsForLargeBuffersOnly() {
        place(AT, ModBlocks.COPPER_CABLE.get());
        place(AT.east(2), ModBlocks.COAL_GENERATOR.get());
        place(AT.east(4), ModBlocks.COPPER_STORAGE_CELL.get());
        tick(1);
        assertEquals(List.of(), bars(AT), "cables show no energy bar");
        assertEquals(List.of(), bars(AT.east(2)), "nor do other machines");
        assertEquals(List.of("0 / 1000000 FE"), bars(AT.east(4)), "a lone storage cell shows its own charge");

        // The ring is built 40 blocks south, away from the cable, generator and cell placed
        // earlier.
        BlockPos ring = AT.south(40);
        place(ring, ModBlocks.ANTIMATTER_CONTROLLER.get());
        build(ring);
        tick(5);
        AntimatterControllerBlockEntity controller = at(ring);
        // setStored puts a known amount in the buffer, so the expected bar can be built from it
        // and the controller's capacity.
        controller.setStored(1_000_000);
        String bar = "1000000 / " + controller.capacity() + " FE";
        assertEquals(List.of(bar), bars(ring));
        // Finds a port by walking the controller's build plan and taking the first slot whose
        // block is an antimatter port; orElseThrow fails the test if there is none.
        BlockPos port = ((BuildPlan.Source) controller).buildPlan().slots().stream().map(BuildPlan.Slot::pos)
                .filter(pos -> level.getBlockState(pos).is(ModBlocks.ANTIMATTER_PORT.get())).findFirst().orElseThrow();
        assertEquals(List.of(bar), bars(port), "a port shows its controller's buffer");
        assertEquals(List.of("Takes: deuterium and energy for the trap", "Gives: energy", "No power", "0 FE/t"), lines(port),
                "a port lists what it takes and gives, then its controller's lines");
    }
}
