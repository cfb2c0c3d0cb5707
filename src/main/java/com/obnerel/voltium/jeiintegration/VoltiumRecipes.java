/*
 * Builds the catalogue of machine pages for the recipe viewer. all() pairs each machine's category
 * description and catalyst items with a supplier that yields its recipe pages. Each page holds
 * input parts, output parts and a function that turns the currently shown item stack into text
 * lines, with values read from Config and from static helpers on the machines' block entities.
 * Fluid amounts are per-tick rates multiplied by 20 so they read per second, and the sized
 * multiblocks get one page per allowed size. The private helpers at the end translate keys under
 * the voltium.jei prefix, drop absent lines and format numbers and tick counts.
 */
package com.obnerel.voltium.jeiintegration;

import com.obnerel.voltium.Config;
import com.obnerel.voltium.antimatter.AntimatterControllerBlockEntity;
import com.obnerel.voltium.antimatter.AntimatterShape;
import com.obnerel.voltium.boiler.BoilerControllerBlockEntity;
import com.obnerel.voltium.fusion.FusionControllerBlockEntity;
import com.obnerel.voltium.fusion.FusionShape;
import com.obnerel.voltium.gas.GasTurbineControllerBlockEntity;
import com.obnerel.voltium.gas.GasTurbineShape;
import com.obnerel.voltium.geo.GeoControllerBlockEntity;
import com.obnerel.voltium.geo.GeoShape;
import com.obnerel.voltium.machine.CoalGeneratorBlockEntity;
import com.obnerel.voltium.machine.MachineBlockEntity;
import com.obnerel.voltium.machine.NumberText;
import com.obnerel.voltium.orbital.OrbitalControllerBlockEntity;
import com.obnerel.voltium.orbital.OrbitalShape;
import com.obnerel.voltium.registry.ModBlocks;
import com.obnerel.voltium.registry.ModFluids;
import com.obnerel.voltium.singularity.SingularityControllerBlockEntity;
import com.obnerel.voltium.singularity.SingularityShape;
import com.obnerel.voltium.zpe.ZpeControllerBlockEntity;
import com.obnerel.voltium.zpe.ZpeShape;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * Static-only holder; callers reach it through all() and the Entry record.
 */
final class VoltiumRecipes {
    /**
     * The recipes are held as a Supplier, so a machine's pages are built, and their Config values
     * read, only when a caller invokes get(), not when all() runs.
     */
    record Entry(MachineCategory.Machine machine, List<ItemLike> catalysts, Supplier<List<MachineRecipe>> recipes) {}

    /**
     * Private so the class cannot be instantiated.
     */
    private VoltiumRecipes() {
    }

    /**
     * Returns a new mutable list on each call, in the order the entries are added below. The id
     * string, icon item, flag and number go unchanged into MachineCategory.Machine, and the
     * catalyst list is empty for machines that declare none.
     */
    static List<Entry> all() {
        List<Entry> all = new ArrayList<>();

        // VoltiumRecipes::coalGenerator and the other method references are stored, not called, so
        // no recipe builder below runs during all().
        all.add(new Entry(new MachineCategory.Machine(
                "coal_generator", ModBlocks.COAL_GENERATOR_ITEM.get(), false, 2),
                List.of(), VoltiumRecipes::coalGenerator));
        all.add(new Entry(new MachineCategory.Machine(
                "boiler", ModBlocks.BOILER_CONTROLLER_ITEM.get(), true, 2),
                List.of(ModBlocks.BOILER_PORT_ITEM.get()), VoltiumRecipes::boiler));
        all.add(new Entry(new MachineCategory.Machine(
                "steam_turbine", ModBlocks.STEAM_TURBINE_ITEM.get(), false, 1),
                List.of(), VoltiumRecipes::steamTurbine));

        all.add(new Entry(new MachineCategory.Machine(
                "wind_turbine", ModBlocks.WIND_NACELLE_ITEM.get(), false, 2),
                List.of(ModBlocks.WIND_MAST_ITEM.get()), VoltiumRecipes::wind));
        all.add(new Entry(new MachineCategory.Machine(
                "water_wheel", ModBlocks.WATER_WHEEL_ITEM.get(), false, 1),
                List.of(), VoltiumRecipes::waterWheel));

        all.add(new Entry(new MachineCategory.Machine(
                "gas_well", ModBlocks.GAS_WELL_ITEM.get(), false, 2),
                List.of(), VoltiumRecipes::gasWell));
        all.add(new Entry(new MachineCategory.Machine(
                "gas_turbine", ModBlocks.GAS_TURBINE_CONTROLLER_ITEM.get(), true, 2),
                List.of(ModBlocks.GAS_TURBINE_PORT_ITEM.get()), VoltiumRecipes::gasTurbine));
        all.add(new Entry(new MachineCategory.Machine(
                "geothermal", ModBlocks.GEO_CONTROLLER_ITEM.get(), true, 2),
                List.of(ModBlocks.GEO_PORT_ITEM.get()), VoltiumRecipes::geothermal));
        // The solar tower shows two catalyst items, its port and its mirror, beside the controller
        // icon.
        all.add(new Entry(new MachineCategory.Machine(
                "solar_tower", ModBlocks.SOLAR_TOWER_CONTROLLER_ITEM.get(), true, 2),
                List.of(ModBlocks.SOLAR_TOWER_PORT_ITEM.get(), ModBlocks.SOLAR_MIRROR_ITEM.get()),
                VoltiumRecipes::solarTower));

        all.add(new Entry(new MachineCategory.Machine(
                "reactor", ModBlocks.REACTOR_CONTROLLER_ITEM.get(), true, 3),
                List.of(ModBlocks.REACTOR_PORT_ITEM.get(), ModBlocks.REACTOR_FUEL_CELL_ITEM.get()),
                VoltiumRecipes::reactor));
        // The breeder has three catalysts: port, core and blanket.
        all.add(new Entry(new MachineCategory.Machine(
                "breeder", ModBlocks.BREEDER_CONTROLLER_ITEM.get(), true, 3),
                List.of(ModBlocks.BREEDER_PORT_ITEM.get(), ModBlocks.BREEDER_CORE_ITEM.get(), ModBlocks.BREEDER_BLANKET_ITEM.get()),
                VoltiumRecipes::breeder));
        all.add(new Entry(new MachineCategory.Machine(
                "deuterium_extractor", ModBlocks.DEUTERIUM_EXTRACTOR_ITEM.get(), false, 1),
                List.of(), VoltiumRecipes::deuteriumExtractor));
        all.add(new Entry(new MachineCategory.Machine(
                "fusion", ModBlocks.FUSION_CONTROLLER_ITEM.get(), true, 2),
                List.of(ModBlocks.FUSION_PORT_ITEM.get()), VoltiumRecipes::fusion));

        all.add(new Entry(new MachineCategory.Machine(
                "orbital_solar", ModBlocks.ORBITAL_CONTROLLER_ITEM.get(), true, 2),
                List.of(ModBlocks.ORBITAL_PORT_ITEM.get()), VoltiumRecipes::orbital));

        all.add(new Entry(new MachineCategory.Machine(
                "antimatter", ModBlocks.ANTIMATTER_CONTROLLER_ITEM.get(), true, 2),
                List.of(ModBlocks.ANTIMATTER_PORT_ITEM.get()), VoltiumRecipes::antimatter));
        all.add(new Entry(new MachineCategory.Machine(
                "singularity", ModBlocks.SINGULARITY_CONTROLLER_ITEM.get(), true, 2),
                List.of(ModBlocks.SINGULARITY_PORT_ITEM.get()), VoltiumRecipes::singularity));
        all.add(new Entry(new MachineCategory.Machine(
                "zpe", ModBlocks.ZPE_CONTROLLER_ITEM.get(), true, 2),
                List.of(ModBlocks.ZPE_PORT_ITEM.get()), VoltiumRecipes::zpe));

        all.add(new Entry(new MachineCategory.Machine(
                "air_separator", ModBlocks.AIR_SEPARATOR_ITEM.get(), false, 1),
                List.of(), VoltiumRecipes::airSeparator));
        all.add(new Entry(new MachineCategory.Machine(
                "cryo_station", ModBlocks.CRYO_STATION_ITEM.get(), false, 2),
                List.of(ModBlocks.SUPERCONDUCTOR_CABLE_ITEM.get()), VoltiumRecipes::cryoStation));

        // The list is returned as built; nothing here sorts or deduplicates it.
        return all;
    }

    private static List<MachineRecipe> coalGenerator() {
        // A single page whose input slot holds the whole fuel list from fuels(); shown is the
        // stack being displayed, and when it is empty the burn line becomes null and lines() drops
        // it. burnTicks is cast to long before the multiply so the product with the efficiency
        // percent stays in long arithmetic; for example 1600 burn ticks at 150 percent give 2400
        // ticks, which seconds() shows as 120.
        return List.of(new MachineRecipe(
                List.of(MachineRecipe.items(fuels())),
                List.of(),
                shown -> lines(
                        text("coal_generator.power", n(Config.COAL_FE_PER_TICK.get())),
                        shown.isEmpty() ? null : text("burn_fe",
                                seconds((long) MachineBlockEntity.burnTicks(shown)
                                        * Config.COAL_FUEL_EFFICIENCY.get() / 100L),
                                n(CoalGeneratorBlockEntity.fuelValue(shown))))));
    }

    private static List<MachineRecipe> boiler() {
        // Steam made per tick comes straight from Config; the amounts on the page are fixed when
        // the page is built.
        int steam = Config.BOILER_STEAM_PER_TICK.get();
        // Water needed per tick, rounded up so partial units still cost a whole one; e.g. 40 steam
        // per tick at 3 steam per water gives 14 water per tick, shown as 280 per second against
        // 800 steam per second.
        int water = ceilDiv(steam, Config.BOILER_STEAM_PER_WATER.get());
        // The lambda recomputes the steam and water figures from Config each time it runs instead
        // of reusing the locals above; the burn line follows the same pattern as the coal
        // generator but uses the boiler's efficiency and fuel value.
        return List.of(new MachineRecipe(
                List.of(MachineRecipe.items(fuels()), MachineRecipe.fluid(Fluids.WATER, water * 20, perSecond())),
                List.of(MachineRecipe.fluid(ModFluids.STEAM.get(), steam * 20, perSecond())),
                shown -> lines(
                        text("boiler.steam", n(Config.BOILER_STEAM_PER_TICK.get()),
                                n(ceilDiv(Config.BOILER_STEAM_PER_TICK.get(), Config.BOILER_STEAM_PER_WATER.get()))),
                        shown.isEmpty() ? null : text("burn_steam",
                                seconds((long) MachineBlockEntity.burnTicks(shown)
                                        * Config.BOILER_FUEL_EFFICIENCY.get() / 100L),
                                n(BoilerControllerBlockEntity.fuelValue(shown))))));
    }

    private static List<MachineRecipe> steamTurbine() {
        // Steam needed per tick to reach full output, rounded up; e.g. 200 FE per tick at 12 FE
        // per steam gives 17, shown as 340 per second.
        int steam = ceilDiv(Config.TURBINE_FE_PER_TICK.get(), Config.TURBINE_FE_PER_STEAM.get());
        return List.of(new MachineRecipe(
                List.of(MachineRecipe.fluid(ModFluids.STEAM.get(), steam * 20, perSecond())),
                List.of(),
                shown -> lines(text("steam_turbine.power",
                        n(Config.TURBINE_FE_PER_STEAM.get()), n(Config.TURBINE_FE_PER_TICK.get())))));
    }

    private static List<MachineRecipe> wind() {
        // No inputs or outputs, so the page consists only of the two text lines.
        return List.of(new MachineRecipe(
                List.of(),
                List.of(),
                shown -> lines(
                        text("wind_turbine.power",
                                n(Config.WIND_BASE_POWER.get()), n(Config.WIND_MAX_POWER.get())),
                        text("wind_turbine.weather"))));
    }

    private static List<MachineRecipe> waterWheel() {
        // The water bucket is shown with its own translated caption rather than as a consumed
        // input amount.
        return List.of(new MachineRecipe(
                List.of(MachineRecipe.items(new ItemStack(Items.WATER_BUCKET),
                        Component.translatable("voltium.jei.water_wheel.flowing"))),
                List.of(),
                shown -> lines(text("water_wheel.power", n(Config.WHEEL_FE_PER_TICK.get())))));
    }

    private static List<MachineRecipe> gasWell() {
        // The gas output is the configured maximum per tick times 20, captioned with its own
        // per-second key instead of perSecond().
        return List.of(new MachineRecipe(
                List.of(),
                List.of(MachineRecipe.fluid(ModFluids.NATURAL_GAS.get(),
                        Config.WELL_MAX_OUTPUT.get() * 20, Component.translatable("voltium.jei.per_second_most"))),
                shown -> lines(
                        text("gas_well.output",
                                n(Config.WELL_MAX_OUTPUT.get()),
                                n(Config.WELL_MIN_RICHNESS.get())),
                        text("gas_well.first"))));
    }

    private static List<MachineRecipe> gasTurbine() {
        List<MachineRecipe> pages = new ArrayList<>();
        // Covers every length from MIN_LENGTH to MAX_LENGTH inclusive, one page each.
        for (int length = GasTurbineShape.MIN_LENGTH; length <= GasTurbineShape.MAX_LENGTH; length++) {
            // The loop variable changes, so it is copied into size, which the lambda can capture
            // because it is effectively final.
            int size = length;
            // The gas input and the text both come from the turbine's static size formulas, so
            // each page shows the rate for its length.
            pages.add(new MachineRecipe(
                    List.of(MachineRecipe.fluid(ModFluids.NATURAL_GAS.get(),
                            GasTurbineControllerBlockEntity.gasPerTick(size) * 20, perSecond())),
                    List.of(),
                    shown -> lines(
                            text("gas_turbine.power",
                                    size, n(GasTurbineControllerBlockEntity.nominalPower(size)),
                                    n(GasTurbineControllerBlockEntity.gasPerTick(size))),
                            text("gas_turbine.ramp", seconds(Config.GAS_TURBINE_RAMP_UP.get())))));
        }
        return pages;
    }

    private static List<MachineRecipe> geothermal() {
        List<MachineRecipe> pages = new ArrayList<>();
        // One page per height, inclusive of both bounds; size is the effectively final copy the
        // lambda captures.
        for (int height = GeoShape.MIN_HEIGHT; height <= GeoShape.MAX_HEIGHT; height++) {
            int size = height;
            // The water input is omitted when the formula gives zero or less for this height,
            // leaving that page with no inputs at all.
            List<MachineRecipe.Part> in = GeoControllerBlockEntity.waterPerTick(size) > 0
                    ? List.of(MachineRecipe.fluid(Fluids.WATER,
                            GeoControllerBlockEntity.waterPerTick(size) * 20, perSecond()))
                    : List.of();
            // The heat line shows the configured dry power, the same on every height's page.
            pages.add(new MachineRecipe(
                    in,
                    List.of(),
                    shown -> lines(
                            text("geothermal.power",
                                    size, n(GeoControllerBlockEntity.nominalPower(size)),
                                    n(GeoControllerBlockEntity.waterPerTick(size))),
                            text("geothermal.heat", n(Config.GEO_DRY_POWER.get())))));
        }
        return pages;
    }

    private static List<MachineRecipe> solarTower() {
        // Like the wind turbine, this page has no parts and only text.
        return List.of(new MachineRecipe(
                List.of(),
                List.of(),
                shown -> lines(
                        text("solar_tower.power",
                                n(Config.SOLAR_POWER_PER_MIRROR.get()), n(Config.SOLAR_MAX_POWER.get())),
                        text("solar_tower.sun"))));
    }

    private static List<MachineRecipe> reactor() {
        // One fuel rod and 1000 mB of water go in and a spent rod comes out; the water part passes
        // a null caption, unlike the per-second rates elsewhere.
        return List.of(new MachineRecipe(
                List.of(MachineRecipe.items(new ItemStack(ModBlocks.FUEL_ROD.get())),
                        MachineRecipe.fluid(Fluids.WATER, 1000, null)),
                List.of(MachineRecipe.items(new ItemStack(ModBlocks.SPENT_FUEL_ROD.get()))),
                shown -> lines(
                        text("reactor.power", n(Config.REACTOR_BASE_POWER.get())),
                        text("reactor.rod", seconds(Config.REACTOR_FUEL_ROD_TICKS.get())),
                        text("water_fe", n(Config.REACTOR_FE_PER_WATER.get())))));
    }

    private static List<MachineRecipe> breeder() {
        // The first page burns a breeder fuel rod with water and lists no output.
        MachineRecipe burn = new MachineRecipe(
                List.of(MachineRecipe.items(new ItemStack(ModBlocks.BREEDER_FUEL_ROD.get())),
                        MachineRecipe.fluid(Fluids.WATER, 1000, null)),
                List.of(),
                shown -> lines(
                        text("breeder.power",
                                n(Config.BREEDER_BASE_POWER.get()), n(Config.BREEDER_COOLING_PER_TANK.get())),
                        text("breeder.rod", seconds(Config.BREEDER_FUEL_ROD_TICKS.get())),
                        text("water_fe", n(Config.BREEDER_FE_PER_WATER.get()))));
        // The second page turns a spent fuel rod back into a normal fuel rod, with its time taken
        // from the breed ticks setting.
        MachineRecipe breed = new MachineRecipe(
                List.of(MachineRecipe.items(new ItemStack(ModBlocks.SPENT_FUEL_ROD.get()))),
                List.of(MachineRecipe.items(new ItemStack(ModBlocks.FUEL_ROD.get()))),
                shown -> lines(
                        text("breeder.breed", seconds(Config.BREEDER_BREED_TICKS.get())),
                        text("breeder.breed_more")));
        // The burn page comes before the breed page in the returned list.
        return List.of(burn, breed);
    }

    private static List<MachineRecipe> deuteriumExtractor() {
        // The configured amount of water in and exactly 1 mB of deuterium out, so the page reads
        // as the cost of a single millibucket.
        return List.of(new MachineRecipe(
                List.of(MachineRecipe.fluid(Fluids.WATER, Config.DEUTERIUM_WATER_PER_MB.get(), null)),
                List.of(MachineRecipe.fluid(ModFluids.DEUTERIUM.get(), 1, null)),
                shown -> lines(text("deuterium_extractor.time",
                        seconds(Config.DEUTERIUM_TICKS_PER_MB.get()),
                        n(Config.DEUTERIUM_ENERGY_PER_TICK.get())))));
    }

    private static List<MachineRecipe> fusion() {
        List<MachineRecipe> pages = new ArrayList<>();
        // Steps by 2 from MIN_SIDE, so only sides MIN_SIDE, MIN_SIDE+2 and so on are listed,
        // stopping once side exceeds MAX_SIDE.
        for (int side = FusionShape.MIN_SIDE; side <= FusionShape.MAX_SIDE; side += 2) {
            int size = side;
            // The per-tick deuterium rate is kept fractional for the text and rounded only for the
            // per-second fluid amount; e.g. 50000 FE per tick at 12000 FE per mB is about 4.167 mB
            // per tick, shown as 4.17, and round(83.33) gives 83 per second.
            pages.add(new MachineRecipe(
                    List.of(MachineRecipe.fluid(ModFluids.DEUTERIUM.get(),
                            (int) Math.round(perTick(
                                    FusionControllerBlockEntity.power(size), Config.FUSION_FE_PER_DEUTERIUM.get()) * 20),
                            perSecond())),
                    List.of(),
                    shown -> lines(
                            text("fusion.power", size,
                                    n(FusionControllerBlockEntity.power(size)),
                                    NumberText.decimal(perTick(
                                            FusionControllerBlockEntity.power(size), Config.FUSION_FE_PER_DEUTERIUM.get()), 2)),
                            text("fusion.ignition",
                                    n(FusionControllerBlockEntity.ignitionEnergy(size)),
                                    seconds(Config.FUSION_IGNITION_TICKS.get())))));
        }
        return pages;
    }

    private static List<MachineRecipe> orbital() {
        List<MachineRecipe> pages = new ArrayList<>();
        for (int side = OrbitalShape.MIN_SIDE; side <= OrbitalShape.MAX_SIDE; side += 2) {
            int size = side;
            // The satellite count depends on the frame size and feeds both the item stack count
            // and the power figure.
            int satellites = OrbitalShape.maxSatellites(size);
            // The satellites are shown as one stack of that count with a caption; power is
            // computed from the satellite count rather than directly from the size.
            pages.add(new MachineRecipe(
                    List.of(MachineRecipe.items(new ItemStack(ModBlocks.POWER_SATELLITE.get(), satellites),
                            Component.translatable("voltium.jei.orbital_solar.used"))),
                    List.of(),
                    shown -> lines(
                            text("orbital_solar.power",
                                    size, satellites, n(OrbitalControllerBlockEntity.power(satellites))),
                            text("orbital_solar.launch",
                                    n(OrbitalControllerBlockEntity.launchEnergy()),
                                    seconds(Config.ORBITAL_LAUNCH_TICKS.get())))));
        }
        return pages;
    }

    private static List<MachineRecipe> antimatter() {
        List<MachineRecipe> pages = new ArrayList<>();
        // Same odd-step loop over sides as fusion and orbital.
        for (int side = AntimatterShape.MIN_SIDE; side <= AntimatterShape.MAX_SIDE; side += 2) {
            int size = side;
            // Deuterium per tick is derived from gross(power(size)) rather than the net power
            // shown in the text; the supplier re-reads Config each time get() is called, and it is
            // called twice per page.
            Supplier<Double> burn = () -> perTick(
                    AntimatterControllerBlockEntity.gross(AntimatterControllerBlockEntity.power(size)),
                    Config.ANTIMATTER_FE_PER_DEUTERIUM.get());
            pages.add(new MachineRecipe(
                    List.of(MachineRecipe.fluid(ModFluids.DEUTERIUM.get(),
                            (int) Math.round(burn.get() * 20), perSecond())),
                    List.of(),
                    shown -> lines(
                            text("antimatter.power", size,
                                    n(AntimatterControllerBlockEntity.power(size)),
                                    NumberText.decimal(burn.get(), 2)),
                            text("antimatter.trap",
                                    n(AntimatterControllerBlockEntity.trapCapacity(size))))));
        }
        return pages;
    }

    private static List<MachineRecipe> singularity() {
        // A fixed sample of six ordinary items shown under a caption that covers any item.
        List<ItemStack> any = List.of(
                new ItemStack(Items.COBBLESTONE), new ItemStack(Items.DIRT),
                new ItemStack(Items.ROTTEN_FLESH), new ItemStack(Items.GRAVEL),
                new ItemStack(Items.WHEAT_SEEDS), new ItemStack(Items.NETHERRACK));
        List<MachineRecipe> pages = new ArrayList<>();
        for (int side = SingularityShape.MIN_SIDE; side <= SingularityShape.MAX_SIDE; side += 2) {
            int size = side;
            // Uses the MachineRecipe.Items constructor directly to pass the whole list with the
            // caption.
            pages.add(new MachineRecipe(
                    List.of(new MachineRecipe.Items(any,
                            Component.translatable("voltium.jei.singularity.any"))),
                    List.of(),
                    shown -> lines(
                            text("singularity.power", size,
                                    n(SingularityControllerBlockEntity.power(size)),
                                    NumberText.decimal(
                                            SingularityControllerBlockEntity.evaporation(size) * 20L / 1000.0, 1)),
                            text("singularity.mass",
                                    n(Config.SINGULARITY_MASS_PER_ITEM.get()),
                                    n(SingularityControllerBlockEntity.collapseEnergy())))));
        }
        return pages;
    }

    private static List<MachineRecipe> zpe() {
        List<MachineRecipe> pages = new ArrayList<>();
        // Heights step by 2 from MIN_HEIGHT; every page requires the same stack of 4 stabilizers.
        for (int height = ZpeShape.MIN_HEIGHT; height <= ZpeShape.MAX_HEIGHT; height += 2) {
            int size = height;
            pages.add(new MachineRecipe(
                    List.of(MachineRecipe.items(
                            new ItemStack(ModBlocks.ZPE_STABILIZER.get(), 4),
                            Component.translatable("voltium.jei.zpe.stabilizer"))),
                    List.of(),
                    shown -> lines(
                            text("zpe.power", size,
                                    n(ZpeControllerBlockEntity.power(size))),
                            text("zpe.start",
                                    n(ZpeControllerBlockEntity.startEnergy())))));
        }
        return pages;
    }

    private static List<MachineRecipe> airSeparator() {
        // No inputs; outputs are 1 mB of liquid nitrogen and a filled bucket with its own caption.
        return List.of(new MachineRecipe(
                List.of(),
                List.of(MachineRecipe.fluid(ModFluids.LIQUID_NITROGEN.get(), 1, null),
                        MachineRecipe.items(new ItemStack(ModBlocks.LIQUID_NITROGEN_BUCKET.get()),
                                Component.translatable("voltium.jei.air_separator.bucket"))),
                shown -> lines(text("air_separator.output",
                        seconds(Config.AIR_SEPARATOR_TICKS_PER_MB.get()),
                        n(Config.AIR_SEPARATOR_ENERGY_PER_TICK.get())))));
    }

    private static List<MachineRecipe> cryoStation() {
        // Uses the MachineRecipe constructor that takes an extra boolean, passed as false here;
        // the text ignores shown and depends only on cable settings.
        return List.of(new MachineRecipe(
                List.of(MachineRecipe.fluid(ModFluids.LIQUID_NITROGEN.get(), 1, perSecond()),
                        MachineRecipe.items(new ItemStack(ModBlocks.LIQUID_NITROGEN_BUCKET.get()))),
                List.of(),
                false,
                shown -> lines(
                        text("cryo_station.cooling",
                                n(Config.CABLE_SUPERCONDUCTOR_BLOCKS_PER_MB.get())),
                        text("cryo_station.limit",
                                n(Config.CABLE_SUPERCONDUCTOR_LIMIT.get()),
                                n(Config.CABLE_SUPERCONDUCTOR_UNCOOLED_LIMIT.get())))));
    }

    /** Burnable items from the registry, sorted by burn time. */
    private static List<ItemStack> fuels() {
        // Makes one stack per registered item and keeps those with a positive burn time; the sort
        // is ascending and stable, so items with equal burn time keep their registry order, and
        // toList() returns an unmodifiable list.
        return BuiltInRegistries.ITEM.stream()
                .map(ItemStack::new)
                .filter(stack -> MachineBlockEntity.burnTicks(stack) > 0)
                .sorted(Comparator.comparingInt(MachineBlockEntity::burnTicks))
                .toList();
    }

    /**
     * Shared per-second caption for the fluid rates above.
     */
    private static Component perSecond() {
        return Component.translatable("voltium.jei.per_second");
    }

    /**
     * Prefixes the key with voltium.jei. and passes args as translation arguments, so the
     * arguments must match the placeholders in the language file.
     */
    private static Component text(String key, Object... args) {
        return Component.translatable("voltium.jei." + key, args);
    }

    /**
     * Skips null entries so callers can write conditional lines inline, as the coal generator and
     * boiler do for an empty shown stack.
     */
    private static List<Component> lines(Component... lines) {
        List<Component> list = new ArrayList<>();
        for (Component line : lines) {
            if (line != null) {
                list.add(line);
            }
        }
        return list;
    }

    /**
     * All displayed integers go through NumberText so they share one format.
     */
    private static String n(long value) {
        return NumberText.number(value);
    }

    /**
     * Converts ticks to seconds at 20 ticks per second; whole seconds print as integers, e.g. 40
     * ticks becomes 2, while 30 ticks becomes 1.5 with one decimal.
     */
    private static String seconds(long ticks) {
        return ticks % 20 == 0 ? NumberText.number(ticks / 20)
                : NumberText.decimal(ticks / 20.0, 1);
    }

    /** Millibuckets used per tick to deliver the given power; a rate below one counts as one. */
    private static double perTick(long power, long fePerMb) {
        // e.g. 1000 FE at 0 FE per mB uses divisor 1 and gives 1000.0 instead of dividing by zero.
        return (double) power / Math.max(1, fePerMb);
    }

    /** Ceiling division; a divisor below one counts as one. */
    private static int ceilDiv(int value, int by) {
        // Clamping the divisor also keeps a zero or negative config value from causing an
        // ArithmeticException.
        int divisor = Math.max(1, by);
        // Adding divisor minus one before integer division rounds up for non-negative values; e.g.
        // 41 by 4 gives 44 / 4 = 11.
        return (value + divisor - 1) / divisor;
    }
}
