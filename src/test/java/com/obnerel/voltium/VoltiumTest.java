/*
 * Checks the mod's wiring in one running game. Each test counts or walks the mod's registry
 * entries, or places blocks in ModTest's fresh level and ticks it, and then reads capabilities,
 * registries, client managers or translations. The ours helper narrows any registry to the mod's
 * own entries and feeds most checks. Tests that change shared settings, such as a config value or
 * the selected language, restore them in finally blocks so later tests see the defaults.
 */
package com.obnerel.voltium;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import com.obnerel.voltium.client.FusionPlasmaRenderer;
import com.obnerel.voltium.client.RotorRenderer;
import com.obnerel.voltium.machine.MachineBlock;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.machine.NumberText;
import com.obnerel.voltium.multiblock.MultiblockIndex;
import com.obnerel.voltium.multiblock.Problem;
import com.obnerel.voltium.multiblock.StructureInfo;
import com.obnerel.voltium.pipe.PipeMode;
import com.obnerel.voltium.registry.ModBlocks;
import com.obnerel.voltium.registry.ModFluids;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;

/** The loader's part (section A): registrations, tab, capabilities, networks, config, client, fluids, items, advancements. */
class VoltiumTest extends ModTest {

    /** Every advancement id the controllers award. */
    static final List<String> AWARDED = List.of("solar_tower", "solar_full_power", "reactor", "reactor_full_power",
            "reactor_scram", "breeder", "breeder_full_power", "breeder_first_rod", "fusion", "fusion_ignition",
            "fusion_full_power", "orbital", "orbital_launch", "orbital_full_power", "antimatter", "antimatter_start",
            "antimatter_full_power", "singularity", "singularity_collapse", "singularity_full_power", "zpe", "zpe_start",
            "zpe_full_power");

    /**
     * Keeps the entries whose key namespace is Voltium.MODID, in the registry's entry-set order,
     * so vanilla entries and other mods' entries drop out.
     */
    static <T> List<T> ours(Registry<T> registry) {
        return registry.entrySet().stream().filter(e -> e.getKey().location().getNamespace().equals(Voltium.MODID))
                .map(java.util.Map.Entry::getValue).toList();
    }

    @Test
    void registersAllContentWithABlockEntityForEachBlock() {
        // These are exact counts per registry under the mod's namespace. Adding or removing any
        // block, item, fluid, fluid type, block entity type, menu, component type or tab means
        // updating the matching number.
        assertEquals(113, ours(BuiltInRegistries.BLOCK).size());
        assertEquals(122, ours(BuiltInRegistries.ITEM).size());
        assertEquals(8, ours(BuiltInRegistries.FLUID).size());
        assertEquals(4, ours(NeoForgeRegistries.FLUID_TYPES).size());
        assertEquals(36, ours(BuiltInRegistries.BLOCK_ENTITY_TYPE).size());
        assertEquals(21, ours(BuiltInRegistries.MENU).size());
        assertEquals(1, ours(BuiltInRegistries.DATA_COMPONENT_TYPE).size());
        assertEquals(1, ours(BuiltInRegistries.CREATIVE_MODE_TAB).size());
        // Each block has its block item under the same id, and a block entity (if any) of a type valid for it.
        int x = 0;
        for (Block block : ours(BuiltInRegistries.BLOCK)) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            assertTrue(BuiltInRegistries.ITEM.get(id) instanceof BlockItem item && item.getBlock() == block, id.toString());
            // Blocks are placed four apart along x, at 4, 8, 12 and so on, so no two placed blocks
            // touch.
            BlockPos pos = new BlockPos(x += 4, 64, 0);
            place(pos, block);
            var entity = level.getBlockEntity(pos);
            // Blocks with no block entity skip the check. isValid against the placed state catches
            // a block entity type that does not list this block.
            if (entity != null) assertTrue(entity.getType().isValid(level.getBlockState(pos)), id.toString());
        }
    }

    @Test
    void creativeTabShowsEveryItemOnceInOrder() {
        CreativeModeTab tab = Voltium.MAIN_TAB.get();
        // The tab is built with the default feature flags and operator items off before its
        // display items are read.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, false, null));
        List<Item> shown = tab.getDisplayItems().stream().map(ItemStack::getItem).toList();
        // This lists each mod item missing from the tab, so a failure names them. The next line
        // rejects duplicates by comparing the list's size with the size of a set made from it.
        assertEquals(List.of(), ours(BuiltInRegistries.ITEM).stream().filter(i -> !shown.contains(i)).toList());
        assertEquals(shown.size(), new HashSet<>(shown).size());
        // The tab must open with the coal generator item and end with the last entry of
        // TANK_BLOCKS, which pins its order at both ends.
        assertEquals(ModBlocks.COAL_GENERATOR_ITEM.get(), shown.get(0));
        assertEquals(ModBlocks.TANK_BLOCKS.get(ModBlocks.TANK_BLOCKS.size() - 1).get().asItem(), shown.get(shown.size() - 1));
        assertEquals("Voltium", text(tab.getDisplayName()));
    }

    @Test
    void capabilitiesAnswerOnlyWhereTheBlockOffersThem() {
        BlockPos gen = new BlockPos(0, 64, 0);
        place(gen, ModBlocks.COAL_GENERATOR.get());
        assertNotNull(level.getCapability(Capabilities.EnergyStorage.BLOCK, gen, Direction.NORTH));
        var port = level.getCapability(Capabilities.ItemHandler.BLOCK, gen, null);
        // Dirt comes back uninserted, while the coal goes in whole. Because simulate is false, the
        // four coal stay in the generator for the extract check.
        assertFalse(port.insertItem(0, new ItemStack(Items.DIRT), false).isEmpty());
        assertTrue(port.insertItem(0, new ItemStack(Items.COAL, 4), false).isEmpty());
        assertTrue(port.extractItem(0, 1, false).isEmpty(), "the item port is insert-only");
        // A port with no structure and a mast with no nacelle answer nothing.
        BlockPos boilerPort = new BlockPos(5, 64, 0), mast = new BlockPos(10, 64, 0);
        place(boilerPort, ModBlocks.BOILER_PORT.get());
        place(mast, ModBlocks.WIND_MAST.get());
        assertNull(level.getCapability(Capabilities.FluidHandler.BLOCK, boilerPort, Direction.UP));
        assertNull(level.getCapability(Capabilities.EnergyStorage.BLOCK, mast, Direction.UP));
        // A water wheel gives only along the axis it faces.
        BlockPos wheel = new BlockPos(15, 64, 0);
        place(wheel, ModBlocks.WATER_WHEEL.get().defaultBlockState()
                .setValue(MachineBlock.FACING, Direction.NORTH));
        // SOUTH is the back of a NORTH-facing wheel and still lies on its axis, while EAST lies
        // across it.
        assertNotNull(level.getCapability(Capabilities.EnergyStorage.BLOCK, wheel, Direction.SOUTH));
        assertNull(level.getCapability(Capabilities.EnergyStorage.BLOCK, wheel, Direction.EAST));
    }

    @Test
    void networksMoveFluidEachTickAndAreForgottenOnUnload() {
        // A coal generator powers an air separator, whose nitrogen a pipe line carries to a cryo station.
        BlockPos gen = new BlockPos(0, 64, 0), cryo = new BlockPos(4, 64, 0);
        place(gen, ModBlocks.COAL_GENERATOR.get());
        place(gen.east(), ModBlocks.AIR_SEPARATOR.get());
        place(gen.east(2), ModBlocks.COPPER_PIPE.get());
        place(gen.east(3), ModBlocks.COPPER_PIPE.get());
        place(cryo, ModBlocks.CRYO_STATION.get());
        // The generator gets one coal through slot 0 of its item handler, its only fuel in this
        // test.
        level.getCapability(Capabilities.ItemHandler.BLOCK, gen, null).insertItem(0, new ItemStack(Items.COAL), false);
        BlockPos reactor = new BlockPos(40, 64, 0);
        // A lone reactor controller is placed far to the east with nothing around it, so that
        // MultiblockIndex holds an entry for the unload to clear.
        place(reactor, ModBlocks.REACTOR_CONTROLLER.get());
        // Sixty ticks let the generator burn, the separator make nitrogen and the two pipes carry
        // it into the cryo station's first tank.
        tick(60);
        assertTrue(level.getCapability(Capabilities.FluidHandler.BLOCK, cryo, null).getFluidInTank(0).getAmount() > 0);
        assertTrue(MultiblockIndex.size(level)[0] > 0);
        // Posting the unload event on NeoForge's bus must empty MultiblockIndex for this level.
        // size gives two counts, and both must be zero afterwards.
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        assertArrayEquals(new int[2], MultiblockIndex.size(level));
    }

    @Test
    void configValuesAreReadOnEachUseAndHaveAScreen() {
        BlockPos gen = new BlockPos(0, 64, 0);
        place(gen, ModBlocks.COAL_GENERATOR.get());
        level.getCapability(Capabilities.ItemHandler.BLOCK, gen, null).insertItem(0, new ItemStack(Items.COAL), false);
        // The old rate is saved so that finally can restore it for later tests.
        int rate = Config.COAL_FE_PER_TICK.get();
        try {
            Config.COAL_FE_PER_TICK.set(7);
            tick(3);
            // 7 FE per tick over 3 ticks gives 21 stored. This holds only if the generator reads
            // the config value on each tick.
            assertEquals(21, level.getCapability(Capabilities.EnergyStorage.BLOCK, gen, null).getEnergyStored());
        } finally {
            Config.COAL_FE_PER_TICK.set(rate);
        }
        var container = StandInLoader.container();
        // The mod container must carry an IConfigScreenFactory extension, and orElseThrow fails
        // the test if it is absent.
        var factory = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        assertInstanceOf(ConfigurationScreen.class, factory.createScreen(container, null));
    }

    @Test
    void clientGetsScreensModelsRenderersFluidTexturesAndTheLanguage() {
        // Each of the mod's menu types must have a screen registered.
        assertTrue(MenuScreens.registered().containsAll(ours(BuiltInRegistries.MENU)));
        // The renderer registry must hold exactly ten entries.
        assertEquals(10, BlockEntityRenderers.registered().size());
        var models = Minecraft.getInstance().getModelManager();
        for (var model : List.of(RotorRenderer.WIND_ROTOR, RotorRenderer.WATER_WHEEL_ROTOR, FusionPlasmaRenderer.PLASMA))
            assertNotSame(models.getMissingModel(), models.getModel(model), model.toString());
        for (var type : ours(NeoForgeRegistries.FLUID_TYPES)) {
            var client = IClientFluidTypeExtensions.of(type);
            for (ResourceLocation texture : List.of(client.getStillTexture(), client.getFlowingTexture()))
                assertNotNull(getClass().getClassLoader().getResource("assets/voltium/textures/" + texture.getPath() + ".png"), texture.toString());
        }
        var language = Minecraft.getInstance().getLanguageManager();
        try {
            language.setSelected("de_de");
            // In German, digit groups are split by dots and the decimal mark is a comma. 2.50 at
            // two places prints 2,5, so the trailing zero is dropped.
            assertEquals("1.234.567", NumberText.number(1234567));
            assertEquals("2,5", NumberText.decimal(2.50, 2));
            // A missing code keeps the language chosen before.
            language.setSelected(null);
            // One third rounded to two places reads 0,33, and the comma shows that German still
            // applies.
            assertEquals("0,33", NumberText.decimal(1.0 / 3, 2));
        } finally {
            // Resetting to en_us keeps the last assertion and later tests in English.
            language.setSelected("en_us");
        }
        // Back in English, the same number is grouped with commas.
        assertEquals("1,234,567", NumberText.number(1234567));
    }

    @Test
    void fluidsAndTheNitrogenBucketThatEmptiesIntoACryoStation() {
        // The nitrogen bucket must be the mod's only BucketItem.
        assertEquals(List.of(ModBlocks.LIQUID_NITROGEN_BUCKET.get()), ours(BuiltInRegistries.ITEM).stream().filter(i -> i instanceof BucketItem).toList());
        assertEquals("Liquid Nitrogen", text(ModFluids.LIQUID_NITROGEN_TYPE.get().getDescription()));
        BlockPos cryo = new BlockPos(0, 64, 0);
        place(cryo, ModBlocks.CRYO_STATION.get());
        var bucket = new ItemStack(ModBlocks.LIQUID_NITROGEN_BUCKET.get()).getCapability(Capabilities.FluidHandler.ITEM);
        var station = level.getCapability(Capabilities.FluidHandler.BLOCK, cryo, Direction.UP);
        // Simulating first shows that the bucket offers a full 1000 mB without emptying it. Only
        // the executed drain below turns it into a vanilla empty bucket.
        FluidStack poured = bucket.drain(1000, FluidAction.SIMULATE);
        assertEquals(1000, poured.getAmount());
        int took = station.fill(poured, FluidAction.EXECUTE);
        assertEquals(1000, took);
        bucket.drain(took, FluidAction.EXECUTE);
        assertEquals(Items.BUCKET, bucket.getContainer().getItem());
        assertEquals(1000, station.getFluidInTank(0).getAmount());
    }

    @Test
    void uraniumOreDropsRawUraniumAndFuelItemsCarryTheirHints() {
        BlockPos ore = new BlockPos(0, 64, 0);
        place(ore, ModBlocks.URANIUM_ORE.get());
        // destroyBlock with drops on and the player as breaker spawns the ore's loot as item
        // entities.
        level.destroyBlock(ore, true, player);
        // This collects the item entities within two blocks around the ore, which must be exactly
        // one raw uranium and nothing else.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(ore).inflate(2));
        assertEquals(List.of(ModBlocks.RAW_URANIUM.get()), drops.stream().map(e -> e.getItem().getItem()).toList());
        for (Item item : List.of(ModBlocks.FUEL_ROD.get(), ModBlocks.BREEDER_FUEL_ROD.get(), ModBlocks.POWER_SATELLITE.get())) {
            List<Component> lines = new ArrayList<>();
            item.appendHoverText(new ItemStack(item), Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
            // Each of the three items must add exactly one tooltip line. That line must not read
            // as a raw item.voltium. key, which is what an untranslated key would show.
            assertEquals(1, lines.size());
            assertFalse(text(lines.get(0)).startsWith("item.voltium."), text(lines.get(0)));
        }
    }

    @Test
    void aFormedReactorAwardsPlayersNearbyOnly() {
        var far = StandInLoader.player(level, "Far");
        // One player stands 200 blocks away on x, and the other stands 10 blocks from the
        // controller on z.
        far.setPos(200, 64, 0);
        player.setPos(0, 64, 10);
        BlockPos controller = new BlockPos(0, 64, 0);
        place(controller, ModBlocks.REACTOR_CONTROLLER.get());
        // build places each ghost block of the reactor's plan, and five ticks then let the
        // controller run before the check.
        build(controller);
        tick(5);
        var reactor = level.getServer().getAdvancements().get(ResourceLocation.fromNamespaceAndPath("voltium", "reactor"));
        assertTrue(player.getAdvancements().getOrStartProgress(reactor).isDone());
        // The far player must not get the advancement, so the award reaches only players near the
        // controller.
        assertFalse(far.getAdvancements().getOrStartProgress(reactor).isDone());
    }

    /** Every key the code builds has an English line, and every advancement it awards is found. */
    @Test
    void everyBuiltKeyHasALineAndEveryAwardedAdvancementExists() {
        List<String> keys = new ArrayList<>();
        // Status, side and pipe-mode keys are gathered as raw keys. Component.translatable gives
        // back the key itself when no line exists, so such a key lands in missing.
        for (MachineStatus status : MachineStatus.values()) keys.addAll(List.of(status.translationKey(), status.hintKey()));
        for (Direction side : Direction.values()) keys.add("voltium.side." + side.getName());
        for (PipeMode mode : PipeMode.values()) keys.add("voltium.pipe.mode." + mode.key());
        List<String> missing = new ArrayList<>(keys.stream().filter(k -> text(Component.translatable(k)).equals(k)).toList());
        List<Component> built = new ArrayList<>();
        ours(BuiltInRegistries.ITEM).forEach(item -> built.add(item.getDescription()));
        ours(NeoForgeRegistries.FLUID_TYPES).forEach(type -> built.add(type.getDescription()));
        for (Block block : ours(BuiltInRegistries.BLOCK)) {
            String path = BuiltInRegistries.BLOCK.getKey(block).getPath();
            // Port blocks need both an .in and an .out line under voltium.port. followed by the
            // block's path.
            if (StructureInfo.isPort(block)) for (String end : List.of(".in", ".out"))
                if (text(Component.translatable("voltium.port." + path + end)).equals("voltium.port." + path + end)) missing.add(path + end);
            // Port lines and the part-of line are kept as built components and judged later by
            // their text.
            built.addAll(StructureInfo.portLines(block));
            if (StructureInfo.partOf(block) != null) built.add(StructureInfo.partOf(block));
        }
        // Every kind of problem, and each wording of a size problem.
        BlockPos at = new BlockPos(1, 2, 3);
        Predicate<BlockState> casing = s -> s.is(ModBlocks.REACTOR_CASING.get());
        // These are one problem from each factory, including block problems with a casing, an air,
        // an always-false and an always-true predicate, with and without a found state.
        List<Problem> problems = new ArrayList<>(List.of(Problem.CHECK, Problem.UNKNOWN_SHAPE, Problem.unloaded(at),
                Problem.block(at, casing, null), Problem.block(at, casing, Blocks.STONE.defaultBlockState()),
                Problem.block(at, BlockState::isAir, Blocks.STONE.defaultBlockState()), Problem.block(at, s -> false, null),
                Problem.block(at, s -> true, null), Problem.controller(at), Problem.ports(0, 1, casing),
                Problem.ports(0, 1, s -> false), Problem.rival(at), Problem.portTaken(at)));
        // For each measure from UNSAID to HEIGHT and each odd flag, this adds two size problems
        // and one tooLarge problem, so each measure contributes six.
        for (int measure = Problem.UNSAID; measure <= Problem.HEIGHT; measure++)
            for (boolean odd : new boolean[] {false, true})
                problems.addAll(List.of(Problem.size(at, 2, 3, 9, odd, measure), Problem.size(at, 2, 3, 3, odd, measure),
                        Problem.tooLarge(at, 3, 9, odd, measure)));
        problems.forEach(p -> built.add(p.describe()));
        // A built line that still contains voltium. shows an untranslated key, and one that
        // contains % shows an unfilled argument. Either kind is added to missing with its text.
        for (Component line : built) if (text(line).contains("voltium.") || text(line).contains("%")) missing.add(text(line));
        assertEquals(List.of(), missing);
        // Each id in AWARDED must resolve to an advancement under the voltium namespace on this
        // server.
        for (String id : AWARDED)
            assertNotNull(level.getServer().getAdvancements().get(ResourceLocation.fromNamespaceAndPath("voltium", id)), id);
    }
}
