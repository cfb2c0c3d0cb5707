/*
 * Builds multiblock structures in a live level and checks how controllers form, fail and report
 * their problems. The boiler cases share one scan-and-form cycle. `boiler` places a controller,
 * has `build` put up its structure, then ticks so the controller can scan. Two scan-level cases
 * drive `StructureScan` by hand through `scan`, which leaves its verdict in the shared `result`
 * field. The remaining cases build `Problem` values directly and compare the English text each one
 * describes.
 */
package com.obnerel.voltium.multiblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.voltium.ModTest;
import com.obnerel.voltium.boiler.BoilerControllerBlockEntity;
import com.obnerel.voltium.gas.GasTurbineControllerBlockEntity;
import com.obnerel.voltium.gas.GasTurbineEndBlock;
import com.obnerel.voltium.gas.GasTurbineShape;
import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.registry.ModBlocks;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;

import org.junit.jupiter.api.Test;

class MultiblockTest extends ModTest {

    /** A boiler controller facing north; its 3x3x3 box lies south of it. */
    private static final BlockPos BOILER = new BlockPos(-10, 64, -10);
    /**
     * Kept well away from `BOILER`, so a turbine built here cannot touch the boiler's blocks.
     */
    private static final BlockPos TURBINE = new BlockPos(20, 64, 20);

    /**
     * Reads the FORMED property straight from the controller's block state, so it only works while
     * a multiblock controller stands at that position.
     */
    private boolean formed(BlockPos controller) {
        return level.getBlockState(controller).getValue(MultiblockControllerBlock.FORMED);
    }

    /**
     * Casts the block entity to the controller type and renders its current problem as plain text.
     */
    private String problem(BlockPos controller) {
        return text(((MultiblockControllerBlockEntity) at(controller)).problem().describe());
    }

    /**
     * Two ticks give the controller time to scan and form; the assertions that follow each call
     * depend on that delay.
     */
    private BoilerControllerBlockEntity boiler(BlockPos controller) {
        place(controller, ModBlocks.BOILER_CONTROLLER.get());
        build(controller);
        tick(2);
        return at(controller);
    }

    /**
     * Written by every `scan` call and read by the test right after it; it holds the final state,
     * never RUNNING.
     */
    private StructureScan.Result result;

    /** Runs a scan to its end, a few blocks per step. */
    private StructureScan scan(MultiblockShape shape, BlockPos controller) {
        // Every hand-driven scan assumes the controller faces north.
        StructureScan scan = shape.begin(level, controller, Direction.NORTH);
        // Advances at most 64 blocks per step and stops at the first result other than RUNNING, so
        // a scan of any size finishes before this returns.
        do result = scan.advance(64); while (result == StructureScan.Result.RUNNING);
        return scan;
    }

    /**
     * Both corners are inclusive, so (-1,63,0) to (2,65,4) covers 4 x 3 x 5 blocks.
     */
    private void fill(BlockPos from, BlockPos to, Block block) {
        BlockPos.betweenClosed(from, to).forEach(pos -> place(pos, block));
    }

    @Test
    void boilerFormsHoldsAndBreaks() {
        boiler(BOILER);
        assertTrue(formed(BOILER));

        // A second boiler sharing the east wall is a rival; it waits.
        BlockPos second = BOILER.east(2);
        boiler(second);
        assertFalse(formed(second));
        assertEquals("Another structure already uses the block at -10 64 -10.", problem(second));

        // A casing broken out unforms the first at once and frees the shared wall for the second.
        BlockPos casing = BOILER.south().west();
        level.destroyBlock(casing, false);
        // A single tick is enough to unform the first boiler.
        tick(1);
        assertFalse(formed(BOILER));
        assertEquals("Needs Boiler Casing or Boiler Port at -11 64 -9.", problem(BOILER));
        // The second boiler needs two more ticks to rescan and claim the freed wall.
        tick(2);
        assertTrue(formed(second));

        // The menu's banner gets the problem through the short-split values, negative coordinates and all.
        player.setPos(BOILER.getX() + 0.5, BOILER.getY(), BOILER.getZ() - 1.5);
        use(BOILER, ItemStack.EMPTY);
        // The client copy receives the problem as an int array; index 1 carries the x coordinate,
        // and -11 must survive the split intact.
        int[] banner = ((MachineMenu) player.containerMenu.clientCopy).problem();
        assertEquals(-11, banner[1]);
        assertEquals("Needs Boiler Casing or Boiler Port at -11 64 -9.", text(Problem.describe(banner)));

        // Mended, it waits on the rival; breaking the rival's controller (onBroken) releases the wall at once.
        place(casing, ModBlocks.BOILER_CASING.get());
        tick(2);
        // Now the rival named is the second controller at (-8, 64, -10), which holds the shared
        // wall.
        assertEquals("Another structure already uses the block at -8 64 -10.", problem(BOILER));
        level.destroyBlock(second, false);
        tick(2);
        assertTrue(formed(BOILER));
    }

    @Test
    void portRelaysTheControllerAndOpensItsMenu() {
        place(BOILER, ModBlocks.BOILER_CONTROLLER.get());
        build(BOILER);
        // The test treats the block two south of the controller as a port that `build` has placed.
        BlockPos port = BOILER.south(2);
        player.setPos(port.getX() + 0.5, port.getY(), port.getZ() + 1.5);
        // Unlinked: no capability, and using it passes.
        assertNull(level.getCapability(Capabilities.FluidHandler.BLOCK, port, Direction.SOUTH));
        assertEquals(InteractionResult.PASS, use(port, ItemStack.EMPTY));
        tick(2);
        BoilerControllerBlockEntity boiler = at(BOILER);
        var fluids = level.getCapability(Capabilities.FluidHandler.BLOCK, port, Direction.SOUTH);
        // Water poured through the port ends up in the controller's own tank, as the next line
        // checks.
        assertEquals(1000, fluids.fill(new FluidStack(Fluids.WATER, 1000), FluidAction.EXECUTE));
        assertEquals(1000, boiler.waterTank().getFluidAmount());
        var items = level.getCapability(Capabilities.ItemHandler.BLOCK, port, Direction.SOUTH);
        // The port accepts coal but gives nothing back, and the coal lands in slot 0 of the
        // controller.
        assertTrue(items.insertItem(0, new ItemStack(Items.COAL), false).isEmpty());
        assertTrue(items.extractItem(0, 1, false).isEmpty());
        assertEquals(1, boiler.items().getStackInSlot(0).getCount());

        use(port, ItemStack.EMPTY);
        // Opening the menu from a port gives the controller's menu on both the server and the
        // client copy.
        assertSame(boiler, ((MachineMenu) player.containerMenu).machine());
        assertSame(boiler, ((MachineMenu) player.containerMenu.clientCopy).machine());
    }

    @Test
    void wrenchDiagnosesStructuresAndTanks() {
        boiler(BOILER);
        ItemStack wrench = new ItemStack(ModBlocks.WRENCH.get());
        // A second port in the bottom of the far wall; two ticks let the formed boiler link it.
        BlockPos port = BOILER.south(2).below();
        place(port, ModBlocks.BOILER_PORT.get());
        tick(2);
        // A plain click on the controller or a linked port diagnoses; it opens no menu.
        for (BlockPos clicked : new BlockPos[]{BOILER, port}) {
            // Clearing the action bar makes index 0 the message from this click.
            player.actionBar.clear();
            use(clicked, wrench);
            assertEquals("Checking Boiler Controller...", text(player.actionBar.get(0)));
            // The "Checking" notice arrives at once; the verdict reaches chat one tick later.
            tick(1);
            assertEquals("Boiler Controller: formed.", text(player.chat.get(player.chat.size() - 1)));
        }
        assertFalse(player.containerMenu instanceof MachineMenu, "the wrench opens no menu");
        use(BOILER, ItemStack.EMPTY);
        assertTrue(player.containerMenu instanceof MachineMenu, "a bare hand opens the menu");
        // A water bucket used on the controller fills its tank with 1000 mB.
        use(BOILER, new ItemStack(Items.WATER_BUCKET));
        assertEquals(1000, ((BoilerControllerBlockEntity) at(BOILER)).fluids().getFluidInTank(0).getAmount(), "a water bucket fills it");

        // Geothermal casing at (-9, 64, -9) takes a spot in the side wall, so the boiler unforms.
        place(BOILER.south().east(), ModBlocks.GEO_CASING.get());
        tick(1);
        // Clicking a casing in the bottom layer still finds the boiler controller, and the problem
        // is reported in gold.
        use(BOILER.south().below(), wrench);
        tick(1);
        assertEquals("Boiler Controller: Needs Boiler Casing or Boiler Port at -9 64 -9, found Geothermal Casing.",
                text(player.chat.get(player.chat.size() - 1)));
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.GOLD), player.chat.get(player.chat.size() - 1).getStyle().getColor());

        // Far from any controller.
        place(new BlockPos(60, 64, 60), ModBlocks.BOILER_CASING.get());
        use(new BlockPos(60, 64, 60), wrench);
        assertEquals("No controller found nearby.", text(player.actionBar.get(player.actionBar.size() - 1)));

        // A lone tank wall answers at once through its network.
        place(new BlockPos(70, 64, 70), ModBlocks.COPPER_TANK_WALL.get());
        use(new BlockPos(70, 64, 70), wrench);
        assertTrue(text(player.chat.get(player.chat.size() - 1)).startsWith("Copper Tank: "));
    }

    @Test
    void previewSizeFollowsTheButtonsUntilFormed() {
        place(TURBINE, ModBlocks.GAS_TURBINE_CONTROLLER.get());
        GasTurbineControllerBlockEntity turbine = at(TURBINE);
        player.setPos(TURBINE.getX() + 0.5, TURBINE.getY(), TURBINE.getZ() - 1.5);
        use(TURBINE, ItemStack.EMPTY);
        var menu = player.containerMenu;
        // Index `grow` enlarges the preview and `grow - 1` shrinks it.
        int grow = turbine.firstPreviewButton() + 1;
        // An unformed turbine previews a frame of length 5; two grow clicks take it to 7.
        assertEquals(5, turbine.buildPlan().frame().length());
        assertTrue(menu.clickMenuButton(player, grow));
        assertTrue(menu.clickMenuButton(player, grow));
        assertEquals(7, turbine.buildPlan().frame().length());
        // The preview size is also sent in the update tag, so clients see the change.
        assertEquals(7, turbine.getUpdateTag(level.registryAccess()).getInt("PreviewSize"));
        assertTrue(menu.clickMenuButton(player, grow - 1));
        // The return value of the second shrink is not checked; after two shrinks the size is back
        // at 5.
        menu.clickMenuButton(player, grow - 1);
        assertEquals(5, turbine.previewSize());

        build(TURBINE);
        tick(2);
        assertTrue(formed(TURBINE));
        // Once the turbine is formed the button still reports true, but the size no longer
        // changes.
        assertTrue(menu.clickMenuButton(player, grow));
        assertEquals(5, turbine.previewSize());
    }

    @Test
    void hollowBoxScansFormWrongBlockAndSize() {
        BlockState casing = ModBlocks.BOILER_CASING.get().defaultBlockState();
        // The casing predicate covers the walls, the port predicate the ports, and air the
        // interior.
        var shape = new HollowBoxShape(3, 5, false, false, s -> s.is(ModBlocks.BOILER_CASING.get()),
                s -> s.is(ModBlocks.BOILER_PORT.get()), BlockState::isAir);
        // A 4 wide, 3 high, 5 deep box behind a controller at its west end.
        BlockPos controller = new BlockPos(0, 64, 0);
        // A solid casing box is filled first, then its inside at y 64 is cleared: 2 wide x 1 high
        // x 3 deep gives 6 interior blocks.
        fill(new BlockPos(-1, 63, 0), new BlockPos(2, 65, 4), casing.getBlock());
        fill(new BlockPos(0, 64, 1), new BlockPos(1, 64, 3), Blocks.AIR);
        // Iron takes the controller's place and the scan still forms, so the controller position
        // is not tested against the casing predicate.
        place(controller, Blocks.IRON_BLOCK);
        // A port in the east wall, which the scan reports as the only port.
        place(new BlockPos(2, 64, 2), ModBlocks.BOILER_PORT.get());
        StructureScan scan = scan(shape, controller);
        assertEquals(StructureScan.Result.FORMED, result);
        assertEquals(6, scan.formation().interiorBlocks());
        assertEquals(Set.of(new BlockPos(2, 64, 2)), scan.formation().ports());

        // Dirt in the floor under the interior fails the wall predicate, and the problem names
        // that exact block.
        place(new BlockPos(1, 63, 2), Blocks.DIRT);
        assertEquals(Problem.BLOCK, scan(shape, controller).problem().kind());
        assertEquals(new BlockPos(1, 63, 2), scan(shape, controller).problem().pos());
        place(new BlockPos(1, 63, 2), casing);

        // Two more blocks wide is past the largest edge.
        fill(new BlockPos(3, 63, 0), new BlockPos(4, 65, 4), casing.getBlock());
        fill(new BlockPos(2, 64, 1), new BlockPos(3, 64, 3), Blocks.AIR);
        assertEquals("Longer than 5 blocks at 0 64 1.", text(scan(shape, controller).problem().describe()));
    }

    @Test
    void layoutScansWrongBlockPortsAndLength() {
        place(TURBINE, ModBlocks.GAS_TURBINE_CONTROLLER.get());
        build(TURBINE);
        BlockPos shaft = TURBINE.south();
        StructureScan ok = scan(GasTurbineShape.SHAPE, TURBINE);
        assertEquals(StructureScan.Result.FORMED, result);
        // A freshly built turbine has 3 interior blocks.
        assertEquals(3, ok.formation().interiorBlocks());
        // Any one of the reported ports serves; it is replaced later.
        BlockPos port = ok.formation().ports().iterator().next();

        // The block above the shaft at (20, 65, 21) must be turbine casing or a port.
        place(shaft.above(), ModBlocks.BOILER_CASING.get());
        assertEquals("Needs Gas Turbine Casing or Gas Turbine Port at 20 65 21, found Boiler Casing.",
                text(scan(GasTurbineShape.SHAPE, TURBINE).problem().describe()));
        place(shaft.above(), ModBlocks.GAS_TURBINE_CASING.get());

        // Covering the only port leaves 0 of the 1 required.
        place(port, ModBlocks.GAS_TURBINE_CASING.get());
        assertEquals("Has 0 of the 1 ports it needs (Gas Turbine Port).",
                text(scan(GasTurbineShape.SHAPE, TURBINE).problem().describe()));

        // Clearing the block east of the shaft gives a length of 4, outside 5 to 9.
        place(shaft.east(), Blocks.AIR);
        assertEquals("Length 4 is not allowed; it must be 5 to 9. (at 20 64 21)",
                text(scan(GasTurbineShape.SHAPE, TURBINE).problem().describe()));
    }

    @Test
    void problemDescribesTheExpectedBlocksAndBounds() {
        BlockPos pos = new BlockPos(-5, -60, 7);
        BlockState port = ModBlocks.BOILER_PORT.get().defaultBlockState();
        // The ", found ..." clause appears only when a found state is passed; the null cases below
        // omit it.
        assertEquals("Needs Boiler Casing at -5 -60 7, found Boiler Port.",
                text(Problem.block(pos, s -> s.is(ModBlocks.BOILER_CASING.get()), port).describe()));
        // Only the intake facing west fits: found among its states.
        assertEquals("Needs Gas Turbine Intake at -5 -60 7.", text(Problem.block(pos,
                s -> s.is(ModBlocks.GAS_TURBINE_INTAKE.get()) && s.getValue(GasTurbineEndBlock.FACING) == Direction.WEST,
                null).describe()));
        // Past three names it gives up.
        assertTrue(text(Problem.block(pos, s -> s.getBlock() instanceof MultiblockPartBlock, null).describe())
                .endsWith(" or similar at -5 -60 7."));
        assertEquals("The space at -5 -60 7 must be empty, but holds Boiler Port.",
                text(Problem.block(pos, BlockState::isAir, port).describe()));
        // With the odd flag set, the allowed range reads "an odd number from 5 to 9".
        assertEquals("Length 4 is not allowed; it must be an odd number from 5 to 9. (at -5 -60 7)",
                text(Problem.size(pos, 4, 5, 9, true, Problem.LENGTH).describe()));
        assertEquals("Side 12 is not allowed; it must be 3 to 9.",
                text(Problem.size(pos, 12, 3, 9, false, Problem.SIDE).describe()));
        // Only the limit of 47 appears in the text; the 41 does not.
        assertEquals("Taller than 47 blocks at -5 -60 7.",
                text(Problem.tooLarge(pos, 41, 47, true, Problem.HEIGHT).describe()));
        // With UNSAID the message leaves out the dimension's name and puts the position right
        // after the size.
        assertEquals("Size 2 at -5 -60 7 is not allowed; it must be 3.",
                text(Problem.size(pos, 2, 3, 3, false, Problem.UNSAID).describe()));
    }
}
