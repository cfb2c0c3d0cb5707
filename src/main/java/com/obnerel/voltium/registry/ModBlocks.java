/*
 * Declares every block and block item of the mod and queues them in two deferred registers under
 * the "voltium" namespace. Loading the class runs each field initializer in file order, and each
 * one only queues a named supplier. Nothing is built until register(IEventBus) attaches both
 * registers to the mod event bus and the game's registry events later run those suppliers. Blocks
 * take their settings from the metal() and cable() presets or from inline property chains. Tank
 * items are added in a static block. Three immutable lists group the storage, charger and tank
 * handles so other code can walk them.
 */
package com.obnerel.voltium.registry;

import com.obnerel.voltium.antimatter.AntimatterBeamPipeBlock;
import com.obnerel.voltium.antimatter.AntimatterControllerBlock;
import com.obnerel.voltium.antimatter.AntimatterLitBlock;
import com.obnerel.voltium.antimatter.AntimatterPortBlock;
import com.obnerel.voltium.boiler.BoilerControllerBlock;
import com.obnerel.voltium.boiler.BoilerPortBlock;
import com.obnerel.voltium.breeder.BreederControllerBlock;
import com.obnerel.voltium.breeder.BreederPortBlock;
import com.obnerel.voltium.cable.AirSeparatorBlock;
import com.obnerel.voltium.cable.CableBlock;
import com.obnerel.voltium.cable.CableTier;
import com.obnerel.voltium.cable.CryoStationBlock;
import com.obnerel.voltium.cable.LiquidNitrogenBucketItem;
import com.obnerel.voltium.cable.SuperconductorCableBlock;
import com.obnerel.voltium.cable.WrenchItem;
import com.obnerel.voltium.fusion.DeuteriumExtractorBlock;
import com.obnerel.voltium.fusion.FusionCoilBlock;
import com.obnerel.voltium.fusion.FusionControllerBlock;
import com.obnerel.voltium.fusion.FusionPortBlock;
import com.obnerel.voltium.gas.GasTurbineControllerBlock;
import com.obnerel.voltium.gas.GasTurbineEndBlock;
import com.obnerel.voltium.gas.GasTurbinePortBlock;
import com.obnerel.voltium.gas.GasTurbineRotorBlock;
import com.obnerel.voltium.gas.GasWellBlock;
import com.obnerel.voltium.geo.GeoControllerBlock;
import com.obnerel.voltium.geo.GeoPipeBlock;
import com.obnerel.voltium.geo.GeoPortBlock;
import com.obnerel.voltium.geo.GeoVentBlock;
import com.obnerel.voltium.hall.GlowingFloorBlock;
import com.obnerel.voltium.hall.HallFloorBlock;
import com.obnerel.voltium.hall.HallGlassBlock;
import com.obnerel.voltium.machine.CoalGeneratorBlock;
import com.obnerel.voltium.machine.HintItem;
import com.obnerel.voltium.machine.MachineBlock;
import com.obnerel.voltium.machine.SteamTurbineBlock;
import com.obnerel.voltium.multiblock.MultiblockPartBlock;
import com.obnerel.voltium.orbital.OrbitalAntennaBlock;
import com.obnerel.voltium.orbital.OrbitalControllerBlock;
import com.obnerel.voltium.orbital.OrbitalFocusBlock;
import com.obnerel.voltium.orbital.OrbitalPortBlock;
import com.obnerel.voltium.pipe.FluidPipeBlock;
import com.obnerel.voltium.pipe.PipeTier;
import com.obnerel.voltium.reactor.ReactorControlRodBlock;
import com.obnerel.voltium.reactor.ReactorControllerBlock;
import com.obnerel.voltium.reactor.ReactorFuelCellBlock;
import com.obnerel.voltium.reactor.ReactorGlassBlock;
import com.obnerel.voltium.reactor.ReactorPortBlock;
import com.obnerel.voltium.rotor.WaterWheelBlock;
import com.obnerel.voltium.rotor.WindMastBlock;
import com.obnerel.voltium.rotor.WindNacelleBlock;
import com.obnerel.voltium.singularity.SingularityControllerBlock;
import com.obnerel.voltium.singularity.SingularityEmitterBlock;
import com.obnerel.voltium.singularity.SingularityLensBlock;
import com.obnerel.voltium.singularity.SingularityPortBlock;
import com.obnerel.voltium.solar.SolarMirrorBlock;
import com.obnerel.voltium.solar.SolarReceiverBlock;
import com.obnerel.voltium.solar.SolarSaltTankBlock;
import com.obnerel.voltium.solar.SolarTowerControllerBlock;
import com.obnerel.voltium.solar.SolarTowerPortBlock;
import com.obnerel.voltium.storage.StorageBlock;
import com.obnerel.voltium.storage.StorageChargerBlock;
import com.obnerel.voltium.storage.StorageKind;
import com.obnerel.voltium.tank.TankBlock;
import com.obnerel.voltium.tank.TankPart;
import com.obnerel.voltium.tank.TankTier;
import com.obnerel.voltium.tank.TankWindowBlock;
import com.obnerel.voltium.zpe.ZpeControllerBlock;
import com.obnerel.voltium.zpe.ZpeLitBlock;
import com.obnerel.voltium.zpe.ZpePortBlock;

import java.util.function.Function;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Every block the mod adds, in one place, together with their items.
 */
public final class ModBlocks {

    /**
     * Each BLOCKS.register call only records a name and a supplier, and the id becomes
     * "voltium:<name>". The supplier runs when the block registry event fires. Registering the
     * same name twice in this register fails, so each block name must be unique.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("voltium");
    /**
     * Despite its name, this register holds both block items and plain items such as ingots, rods
     * and the wrench. A block and its item can share a name because they live in separate
     * registries.
     */
    public static final DeferredRegister.Items BLOCK_ITEMS = DeferredRegister.createItems("voltium");

    /**
     * Only static members exist here, so the private constructor keeps anyone from creating an
     * instance.
     */
    private ModBlocks() {}

    /**
     * Builds a new Properties object on every call, so a caller that chains noOcclusion() or
     * explosionResistance() changes only its own copy and never the preset. The strength is 3.5
     * hardness with 6.0 blast resistance. requiresCorrectToolForDrops makes the block drop loot
     * only when a correct tool breaks it.
     */
    private static BlockBehaviour.Properties metal() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(3.5F, 6.0F)
                .requiresCorrectToolForDrops()
                .sound(SoundType.METAL);
    }

    /**
     * Covers the common case of plain metal properties plus an optional light level. It returns
     * the deferred handle right away, and the factory, usually a constructor reference, runs later
     * at registration time.
     */
    private static <B extends Block> DeferredBlock<B> block(String name, Function<BlockBehaviour.Properties, B> factory, boolean glows) {
        return BLOCKS.register(name, () -> {
            // The builder is created inside the supplier, so each block gets its own Properties
            // when the registry runs, not when the class loads.
            BlockBehaviour.Properties properties = metal();
            if (glows) {
                // lightLevel changes this builder in place and returns it, so its return value can
                // be ignored. This needs every state of the block to carry MachineBlock.LIT,
                // because getValue on a property a state lacks throws. With LIT true the block
                // emits 13, with false it emits 0.
                properties.lightLevel(state -> state.getValue(MachineBlock.LIT) ? 13 : 0);
            }
            // The factory gets the prepared properties. Static factories with the same shape, such
            // as GasTurbineEndBlock::intake, work here as well as constructors.
            return factory.apply(properties);
        });
    }

    // ---------------------------------------------------------------- machines --------------

    public static final DeferredBlock<CoalGeneratorBlock> COAL_GENERATOR =
            block("coal_generator", CoalGeneratorBlock::new, true);

    /**
     * The several casings in this file all use MultiblockPartBlock, but each is registered under
     * its own name. They are therefore separate block instances that share one class.
     */
    public static final DeferredBlock<MultiblockPartBlock> BOILER_CASING =
            block("boiler_casing", MultiblockPartBlock::new, false);

    /**
     * The boiler controller passes glows as true, so its light follows MachineBlock.LIT as set up
     * in block().
     */
    public static final DeferredBlock<BoilerControllerBlock> BOILER_CONTROLLER =
            block("boiler_controller", BoilerControllerBlock::new, true);

    /**
     * Ports in this file go through block() with no extra properties and no light.
     */
    public static final DeferredBlock<BoilerPortBlock> BOILER_PORT =
            block("boiler_port", BoilerPortBlock::new, false);

    /**
     * The steam turbine is a full, occluding metal block that gives off no light.
     */
    public static final DeferredBlock<SteamTurbineBlock> STEAM_TURBINE =
            block("steam_turbine", SteamTurbineBlock::new, false);

    /**
     * Registered directly rather than through block(), because block() offers no hook for extra
     * properties such as noOcclusion(). noOcclusion stops the block from hiding its neighbours'
     * faces.
     */
    public static final DeferredBlock<WindMastBlock> WIND_MAST =
            BLOCKS.register("wind_mast", () -> new WindMastBlock(metal().noOcclusion()));

    public static final DeferredBlock<WindNacelleBlock> WIND_NACELLE =
            BLOCKS.register("wind_nacelle", () -> new WindNacelleBlock(metal().noOcclusion()));

    /**
     * Uses its own wooden properties instead of metal(). The single-argument strength(2.5F) sets
     * both hardness and blast resistance to 2.5. With no tool requirement, the wheel drops when
     * broken by hand.
     */
    public static final DeferredBlock<WaterWheelBlock> WATER_WHEEL = BLOCKS.register(
            "water_wheel",
            () -> new WaterWheelBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.5F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()));

    /**
     * Metal preset plus noOcclusion, like the other see-through machine parts below.
     */
    public static final DeferredBlock<GasWellBlock> GAS_WELL =
            BLOCKS.register("gas_well", () -> new GasWellBlock(metal().noOcclusion()));

    /**
     * The gas turbine casing is another MultiblockPartBlock instance with plain metal properties.
     */
    public static final DeferredBlock<MultiblockPartBlock> GAS_TURBINE_CASING =
            block("gas_turbine_casing", MultiblockPartBlock::new, false);

    public static final DeferredBlock<GasTurbinePortBlock> GAS_TURBINE_PORT =
            block("gas_turbine_port", GasTurbinePortBlock::new, false);

    /**
     * The rotor needs noOcclusion, so it is registered directly instead of through block().
     */
    public static final DeferredBlock<GasTurbineRotorBlock> GAS_TURBINE_ROTOR =
            BLOCKS.register("gas_turbine_rotor", () -> new GasTurbineRotorBlock(metal().noOcclusion()));

    /**
     * Intake and exhaust share GasTurbineEndBlock and differ only in the static factory used.
     */
    public static final DeferredBlock<GasTurbineEndBlock> GAS_TURBINE_INTAKE =
            block("gas_turbine_intake", GasTurbineEndBlock::intake, false);

    /**
     * The exhaust is the only turbine part with glows set to true, so its states must carry
     * MachineBlock.LIT or the light function in block() fails.
     */
    public static final DeferredBlock<GasTurbineEndBlock> GAS_TURBINE_EXHAUST =
            block("gas_turbine_exhaust", GasTurbineEndBlock::exhaust, true);

    /**
     * Unlike the boiler controller, this controller passes false and never emits light.
     */
    public static final DeferredBlock<GasTurbineControllerBlock> GAS_TURBINE_CONTROLLER =
            block("gas_turbine_controller", GasTurbineControllerBlock::new, false);

    /**
     * The geothermal group follows the same layout: casing, port, see-through pipe and vent, and a
     * non-glowing controller.
     */
    public static final DeferredBlock<MultiblockPartBlock> GEO_CASING =
            block("geo_casing", MultiblockPartBlock::new, false);

    public static final DeferredBlock<GeoPortBlock> GEO_PORT =
            block("geo_port", GeoPortBlock::new, false);

    /**
     * Pipe and vent both use metal().noOcclusion() through direct registration.
     */
    public static final DeferredBlock<GeoPipeBlock> GEO_PIPE =
            BLOCKS.register("geo_pipe", () -> new GeoPipeBlock(metal().noOcclusion()));

    public static final DeferredBlock<GeoVentBlock> GEO_VENT =
            BLOCKS.register("geo_vent", () -> new GeoVentBlock(metal().noOcclusion()));

    public static final DeferredBlock<GeoControllerBlock> GEO_CONTROLLER =
            block("geo_controller", GeoControllerBlock::new, false);

    /**
     * The solar tower group uses block() for its casing, controller, port and salt tank, all
     * without light.
     */
    public static final DeferredBlock<MultiblockPartBlock> SOLAR_TOWER_CASING =
            block("solar_tower_casing", MultiblockPartBlock::new, false);

    public static final DeferredBlock<SolarTowerControllerBlock> SOLAR_TOWER_CONTROLLER =
            block("solar_tower_controller", SolarTowerControllerBlock::new, false);

    public static final DeferredBlock<SolarTowerPortBlock> SOLAR_TOWER_PORT =
            block("solar_tower_port", SolarTowerPortBlock::new, false);

    public static final DeferredBlock<SolarSaltTankBlock> SOLAR_SALT_TANK =
            block("solar_salt_tank", SolarSaltTankBlock::new, false);

    /**
     * The light level is computed per state by SolarReceiverBlock.light, passed as a state-to-int
     * function. With no noOcclusion call, the receiver stays a full occluding block.
     */
    public static final DeferredBlock<SolarReceiverBlock> SOLAR_RECEIVER =
            BLOCKS.register("solar_receiver", () -> new SolarReceiverBlock(metal().lightLevel(SolarReceiverBlock::light)));

    /**
     * Mirrors are metal but see-through thanks to noOcclusion.
     */
    public static final DeferredBlock<SolarMirrorBlock> SOLAR_MIRROR =
            BLOCKS.register("solar_mirror", () -> new SolarMirrorBlock(metal().noOcclusion()));

    /**
     * The reactor casing is a plain MultiblockPartBlock with the metal preset.
     */
    public static final DeferredBlock<MultiblockPartBlock> REACTOR_CASING =
            block("reactor_casing", MultiblockPartBlock::new, false);

    /**
     * Glass starts from a fresh Properties instead of metal(). It keeps the same 3.5/6.0 strength
     * and the tool requirement but uses glass sound and no map colour. The four predicates stop
     * mobs spawning on it, keep it from conducting redstone, stop it suffocating entities inside
     * it and let it not block vision.
     */
    public static final DeferredBlock<ReactorGlassBlock> REACTOR_GLASS =
            BLOCKS.register("reactor_glass", () -> new ReactorGlassBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.NONE)
                    .strength(3.5F, 6.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .isValidSpawn((state, level, pos, type) -> false)
                    .isRedstoneConductor((state, level, pos) -> false)
                    .isSuffocating((state, level, pos) -> false)
                    .isViewBlocking((state, level, pos) -> false)));

    /**
     * The reactor port and controller come from block() and never emit light.
     */
    public static final DeferredBlock<ReactorPortBlock> REACTOR_PORT =
            block("reactor_port", ReactorPortBlock::new, false);

    /**
     * The reactor controller passes glows as false, unlike the boiler and coal generator
     * controllers.
     */
    public static final DeferredBlock<ReactorControllerBlock> REACTOR_CONTROLLER =
            block("reactor_controller", ReactorControllerBlock::new, false);

    /**
     * Combines noOcclusion with a light level taken per state from ReactorFuelCellBlock.light.
     */
    public static final DeferredBlock<ReactorFuelCellBlock> REACTOR_FUEL_CELL =
            BLOCKS.register("reactor_fuel_cell", () -> new ReactorFuelCellBlock(metal().noOcclusion().lightLevel(ReactorFuelCellBlock::light)));

    /**
     * The control rod is a see-through metal part with no light.
     */
    public static final DeferredBlock<ReactorControlRodBlock> REACTOR_CONTROL_ROD =
            BLOCKS.register("reactor_control_rod", () -> new ReactorControlRodBlock(metal().noOcclusion()));

    /**
     * The breeder group mirrors the reactor layout: casing, glass, port and controller, plus its
     * own core, blanket and coolant tank.
     */
    public static final DeferredBlock<MultiblockPartBlock> BREEDER_CASING =
            block("breeder_casing", MultiblockPartBlock::new, false);

    /**
     * Uses the same property chain as reactor glass but with the HallGlassBlock class. Each glass
     * block writes out its own copy of this chain, so an edit to one does not reach the others.
     */
    public static final DeferredBlock<HallGlassBlock> BREEDER_GLASS =
            BLOCKS.register("breeder_glass", () -> new HallGlassBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.NONE)
                    .strength(3.5F, 6.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .isValidSpawn((state, level, pos, type) -> false)
                    .isRedstoneConductor((state, level, pos) -> false)
                    .isSuffocating((state, level, pos) -> false)
                    .isViewBlocking((state, level, pos) -> false)));

    public static final DeferredBlock<BreederPortBlock> BREEDER_PORT =
            block("breeder_port", BreederPortBlock::new, false);

    /**
     * The breeder controller comes from block() without light.
     */
    public static final DeferredBlock<BreederControllerBlock> BREEDER_CONTROLLER =
            block("breeder_controller", BreederControllerBlock::new, false);

    /**
     * Reads GlowingFloorBlock.LIT: 10 when lit, 0 otherwise.
     */
    public static final DeferredBlock<GlowingFloorBlock> BREEDER_CORE =
            BLOCKS.register("breeder_core", () -> new GlowingFloorBlock(metal().noOcclusion()
                    .lightLevel(state -> state.getValue(GlowingFloorBlock.LIT) ? 10 : 0)));

    /**
     * The same class as the core, but dimmer: 6 when lit, 0 otherwise.
     */
    public static final DeferredBlock<GlowingFloorBlock> BREEDER_BLANKET =
            BLOCKS.register("breeder_blanket", () -> new GlowingFloorBlock(metal().noOcclusion()
                    .lightLevel(state -> state.getValue(GlowingFloorBlock.LIT) ? 6 : 0)));

    /**
     * A see-through metal HallFloorBlock with no light function.
     */
    public static final DeferredBlock<HallFloorBlock> BREEDER_COOLANT_TANK =
            BLOCKS.register("breeder_coolant_tank", () -> new HallFloorBlock(metal().noOcclusion()));

    public static final DeferredBlock<MultiblockPartBlock> FUSION_CASING =
            block("fusion_casing", MultiblockPartBlock::new, false);

    /**
     * The fusion glass repeats the glass property chain with HallGlassBlock.
     */
    public static final DeferredBlock<HallGlassBlock> FUSION_GLASS =
            BLOCKS.register("fusion_glass", () -> new HallGlassBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.NONE)
                    .strength(3.5F, 6.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .isValidSpawn((state, level, pos, type) -> false)
                    .isRedstoneConductor((state, level, pos) -> false)
                    .isSuffocating((state, level, pos) -> false)
                    .isViewBlocking((state, level, pos) -> false)));

    /**
     * The coil keeps full occlusion and reads FusionCoilBlock.LIT, giving 8 when lit and 0
     * otherwise.
     */
    public static final DeferredBlock<FusionCoilBlock> FUSION_COIL =
            BLOCKS.register("fusion_coil", () -> new FusionCoilBlock(metal()
                    .lightLevel(state -> state.getValue(FusionCoilBlock.LIT) ? 8 : 0)));

    /**
     * Same class as the casings, but registered directly so it can add noOcclusion, which block()
     * cannot do.
     */
    public static final DeferredBlock<MultiblockPartBlock> FUSION_SOLENOID =
            BLOCKS.register("fusion_solenoid", () -> new MultiblockPartBlock(metal().noOcclusion()));

    public static final DeferredBlock<FusionPortBlock> FUSION_PORT =
            block("fusion_port", FusionPortBlock::new, false);

    public static final DeferredBlock<FusionControllerBlock> FUSION_CONTROLLER =
            block("fusion_controller", FusionControllerBlock::new, false);

    /**
     * The deuterium extractor is a see-through metal block without light.
     */
    public static final DeferredBlock<DeuteriumExtractorBlock> DEUTERIUM_EXTRACTOR =
            BLOCKS.register("deuterium_extractor", () -> new DeuteriumExtractorBlock(metal().noOcclusion()));

    /**
     * The orbital frame is a plain multiblock part from block().
     */
    public static final DeferredBlock<MultiblockPartBlock> ORBITAL_FRAME =
            block("orbital_frame", MultiblockPartBlock::new, false);

    /**
     * Reads OrbitalAntennaBlock.LIT: 5 when lit, 0 otherwise, with full occlusion kept.
     */
    public static final DeferredBlock<OrbitalAntennaBlock> ORBITAL_ANTENNA =
            BLOCKS.register("orbital_antenna", () -> new OrbitalAntennaBlock(metal()
                    .lightLevel(state -> state.getValue(OrbitalAntennaBlock.LIT) ? 5 : 0)));

    /**
     * The orbital focus adds noOcclusion and no light.
     */
    public static final DeferredBlock<OrbitalFocusBlock> ORBITAL_FOCUS =
            BLOCKS.register("orbital_focus", () -> new OrbitalFocusBlock(metal().noOcclusion()));

    public static final DeferredBlock<OrbitalPortBlock> ORBITAL_PORT =
            block("orbital_port", OrbitalPortBlock::new, false);

    /**
     * The orbital controller comes from block() with no light.
     */
    public static final DeferredBlock<OrbitalControllerBlock> ORBITAL_CONTROLLER =
            block("orbital_controller", OrbitalControllerBlock::new, false);

    public static final DeferredBlock<MultiblockPartBlock> ANTIMATTER_CASING =
            block("antimatter_casing", MultiblockPartBlock::new, false);

    /**
     * The antimatter glass uses the same glass chain as the other HallGlassBlock entries.
     */
    public static final DeferredBlock<HallGlassBlock> ANTIMATTER_GLASS =
            BLOCKS.register("antimatter_glass", () -> new HallGlassBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.NONE)
                    .strength(3.5F, 6.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .isValidSpawn((state, level, pos, type) -> false)
                    .isRedstoneConductor((state, level, pos) -> false)
                    .isSuffocating((state, level, pos) -> false)
                    .isViewBlocking((state, level, pos) -> false)));

    /**
     * Magnet and core share AntimatterLitBlock and differ only in brightness: the magnet gives 7
     * when lit, the core 12.
     */
    public static final DeferredBlock<AntimatterLitBlock> ANTIMATTER_MAGNET =
            BLOCKS.register("antimatter_magnet", () -> new AntimatterLitBlock(metal().noOcclusion()
                    .lightLevel(state -> state.getValue(AntimatterLitBlock.LIT) ? 7 : 0)));

    /**
     * The beam pipe is a see-through metal part with no light.
     */
    public static final DeferredBlock<AntimatterBeamPipeBlock> ANTIMATTER_BEAM_PIPE =
            BLOCKS.register("antimatter_beam_pipe", () -> new AntimatterBeamPipeBlock(metal().noOcclusion()));

    public static final DeferredBlock<AntimatterLitBlock> ANTIMATTER_CORE =
            BLOCKS.register("antimatter_core", () -> new AntimatterLitBlock(metal().noOcclusion()
                    .lightLevel(state -> state.getValue(AntimatterLitBlock.LIT) ? 12 : 0)));

    public static final DeferredBlock<AntimatterPortBlock> ANTIMATTER_PORT =
            block("antimatter_port", AntimatterPortBlock::new, false);

    /**
     * The antimatter controller comes from block() without light.
     */
    public static final DeferredBlock<AntimatterControllerBlock> ANTIMATTER_CONTROLLER =
            block("antimatter_controller", AntimatterControllerBlock::new, false);

    /**
     * explosionResistance runs after metal(), so it replaces the preset's 6.0 with 1200.0.
     * Hardness stays at 3.5, so mining time does not change.
     */
    public static final DeferredBlock<MultiblockPartBlock> SINGULARITY_FRAME =
            BLOCKS.register("singularity_frame", () -> new MultiblockPartBlock(metal().explosionResistance(1200.0F)));

    /**
     * The same 1200.0 blast resistance, plus light from SingularityEmitterBlock.LIT: 10 when lit.
     */
    public static final DeferredBlock<SingularityEmitterBlock> SINGULARITY_EMITTER =
            BLOCKS.register("singularity_emitter", () -> new SingularityEmitterBlock(metal().explosionResistance(1200.0F)
                    .lightLevel(state -> state.getValue(SingularityEmitterBlock.LIT) ? 10 : 0)));

    /**
     * The lens light reads SingularityEmitterBlock.LIT, not a property of its own class. Lens
     * states must therefore include that exact property object, giving 7 when set.
     */
    public static final DeferredBlock<SingularityLensBlock> SINGULARITY_LENS =
            BLOCKS.register("singularity_lens", () -> new SingularityLensBlock(metal().explosionResistance(1200.0F)
                    .lightLevel(state -> state.getValue(SingularityEmitterBlock.LIT) ? 7 : 0)));

    public static final DeferredBlock<SingularityPortBlock> SINGULARITY_PORT =
            block("singularity_port", SingularityPortBlock::new, false);

    public static final DeferredBlock<SingularityControllerBlock> SINGULARITY_CONTROLLER =
            block("singularity_controller", SingularityControllerBlock::new, false);

    /**
     * The ZPE group has a casing, glass, two lit parts, a port and a controller.
     */
    public static final DeferredBlock<MultiblockPartBlock> ZPE_CASING =
            block("zpe_casing", MultiblockPartBlock::new, false);

    public static final DeferredBlock<HallGlassBlock> ZPE_GLASS =
            BLOCKS.register("zpe_glass", () -> new HallGlassBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.NONE)
                    .strength(3.5F, 6.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .isValidSpawn((state, level, pos, type) -> false)
                    .isRedstoneConductor((state, level, pos) -> false)
                    .isSuffocating((state, level, pos) -> false)
                    .isViewBlocking((state, level, pos) -> false)));

    /**
     * The second constructor argument, ZpeLitBlock.PLATE here and CORE below, is the only
     * constructor difference between plate and core. The plate gives 9 when lit.
     */
    public static final DeferredBlock<ZpeLitBlock> ZPE_PLATE =
            BLOCKS.register("zpe_plate", () -> new ZpeLitBlock(metal().noOcclusion()
                    .lightLevel(state -> state.getValue(ZpeLitBlock.LIT) ? 9 : 0), ZpeLitBlock.PLATE));

    /**
     * The core uses the same class with CORE, giving 12 when lit.
     */
    public static final DeferredBlock<ZpeLitBlock> ZPE_CORE =
            BLOCKS.register("zpe_core", () -> new ZpeLitBlock(metal().noOcclusion()
                    .lightLevel(state -> state.getValue(ZpeLitBlock.LIT) ? 12 : 0), ZpeLitBlock.CORE));

    public static final DeferredBlock<ZpePortBlock> ZPE_PORT =
            block("zpe_port", ZpePortBlock::new, false);

    public static final DeferredBlock<ZpeControllerBlock> ZPE_CONTROLLER =
            block("zpe_controller", ZpeControllerBlock::new, false);

    // --------------------------------------------------------------------- resources --------

    public static final DeferredBlock<Block> URANIUM_ORE =
            BLOCKS.register("uranium_ore", () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_ORE)));

    /**
     * ofFullCopy takes every property of the vanilla deepslate iron ore, including hardness, sound
     * and the tool requirement. The plain ore above does the same from iron ore.
     */
    public static final DeferredBlock<Block> DEEPSLATE_URANIUM_ORE =
            BLOCKS.register("deepslate_uranium_ore", () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE_IRON_ORE)));

    // ---------------------------------------------------------------------------- items -------

    public static final DeferredItem<BlockItem> COAL_GENERATOR_ITEM = blockWithItem("coal_generator", COAL_GENERATOR);
    /**
     * Each item here is given the same name as its block. The block field must be declared earlier
     * in the file, because static fields initialise top to bottom.
     */
    public static final DeferredItem<BlockItem> BOILER_CASING_ITEM = blockWithItem("boiler_casing", BOILER_CASING);
    public static final DeferredItem<BlockItem> BOILER_CONTROLLER_ITEM = blockWithItem("boiler_controller", BOILER_CONTROLLER);
    public static final DeferredItem<BlockItem> BOILER_PORT_ITEM = blockWithItem("boiler_port", BOILER_PORT);
    public static final DeferredItem<BlockItem> STEAM_TURBINE_ITEM = blockWithItem("steam_turbine", STEAM_TURBINE);

    /**
     * The rotor-driven generators get block items like every other block.
     */
    public static final DeferredItem<BlockItem> WIND_MAST_ITEM = blockWithItem("wind_mast", WIND_MAST);
    public static final DeferredItem<BlockItem> WIND_NACELLE_ITEM = blockWithItem("wind_nacelle", WIND_NACELLE);
    public static final DeferredItem<BlockItem> WATER_WHEEL_ITEM = blockWithItem("water_wheel", WATER_WHEEL);

    /**
     * Block items for the gas well and each gas turbine part.
     */
    public static final DeferredItem<BlockItem> GAS_WELL_ITEM = blockWithItem("gas_well", GAS_WELL);
    public static final DeferredItem<BlockItem> GAS_TURBINE_CASING_ITEM = blockWithItem("gas_turbine_casing", GAS_TURBINE_CASING);
    public static final DeferredItem<BlockItem> GAS_TURBINE_PORT_ITEM = blockWithItem("gas_turbine_port", GAS_TURBINE_PORT);
    public static final DeferredItem<BlockItem> GAS_TURBINE_ROTOR_ITEM = blockWithItem("gas_turbine_rotor", GAS_TURBINE_ROTOR);
    public static final DeferredItem<BlockItem> GAS_TURBINE_INTAKE_ITEM = blockWithItem("gas_turbine_intake", GAS_TURBINE_INTAKE);
    public static final DeferredItem<BlockItem> GAS_TURBINE_EXHAUST_ITEM = blockWithItem("gas_turbine_exhaust", GAS_TURBINE_EXHAUST);
    public static final DeferredItem<BlockItem> GAS_TURBINE_CONTROLLER_ITEM = blockWithItem("gas_turbine_controller", GAS_TURBINE_CONTROLLER);

    /**
     * Block items for the geothermal parts.
     */
    public static final DeferredItem<BlockItem> GEO_CASING_ITEM = blockWithItem("geo_casing", GEO_CASING);
    public static final DeferredItem<BlockItem> GEO_PORT_ITEM = blockWithItem("geo_port", GEO_PORT);
    public static final DeferredItem<BlockItem> GEO_PIPE_ITEM = blockWithItem("geo_pipe", GEO_PIPE);
    public static final DeferredItem<BlockItem> GEO_VENT_ITEM = blockWithItem("geo_vent", GEO_VENT);
    public static final DeferredItem<BlockItem> GEO_CONTROLLER_ITEM = blockWithItem("geo_controller", GEO_CONTROLLER);

    /**
     * Block items for each solar tower part.
     */
    public static final DeferredItem<BlockItem> SOLAR_TOWER_CASING_ITEM = blockWithItem("solar_tower_casing", SOLAR_TOWER_CASING);
    public static final DeferredItem<BlockItem> SOLAR_TOWER_CONTROLLER_ITEM = blockWithItem("solar_tower_controller", SOLAR_TOWER_CONTROLLER);
    public static final DeferredItem<BlockItem> SOLAR_TOWER_PORT_ITEM = blockWithItem("solar_tower_port", SOLAR_TOWER_PORT);
    public static final DeferredItem<BlockItem> SOLAR_SALT_TANK_ITEM = blockWithItem("solar_salt_tank", SOLAR_SALT_TANK);
    public static final DeferredItem<BlockItem> SOLAR_RECEIVER_ITEM = blockWithItem("solar_receiver", SOLAR_RECEIVER);
    public static final DeferredItem<BlockItem> SOLAR_MIRROR_ITEM = blockWithItem("solar_mirror", SOLAR_MIRROR);

    /**
     * The reactor items include both ore blocks, so the ores can be held and placed.
     */
    public static final DeferredItem<BlockItem> REACTOR_CONTROLLER_ITEM = blockWithItem("reactor_controller", REACTOR_CONTROLLER);
    public static final DeferredItem<BlockItem> REACTOR_CASING_ITEM = blockWithItem("reactor_casing", REACTOR_CASING);
    public static final DeferredItem<BlockItem> REACTOR_GLASS_ITEM = blockWithItem("reactor_glass", REACTOR_GLASS);
    public static final DeferredItem<BlockItem> REACTOR_PORT_ITEM = blockWithItem("reactor_port", REACTOR_PORT);
    public static final DeferredItem<BlockItem> REACTOR_FUEL_CELL_ITEM = blockWithItem("reactor_fuel_cell", REACTOR_FUEL_CELL);
    public static final DeferredItem<BlockItem> REACTOR_CONTROL_ROD_ITEM = blockWithItem("reactor_control_rod", REACTOR_CONTROL_ROD);
    public static final DeferredItem<BlockItem> URANIUM_ORE_ITEM = blockWithItem("uranium_ore", URANIUM_ORE);
    public static final DeferredItem<BlockItem> DEEPSLATE_URANIUM_ORE_ITEM = blockWithItem("deepslate_uranium_ore", DEEPSLATE_URANIUM_ORE);

    /**
     * registerSimpleItem creates a plain Item with default properties and no special behaviour.
     */
    public static final DeferredItem<Item> RAW_URANIUM = BLOCK_ITEMS.registerSimpleItem("raw_uranium");
    public static final DeferredItem<Item> URANIUM_INGOT = BLOCK_ITEMS.registerSimpleItem("uranium_ingot");
    /**
     * HintItem is built through its constructor reference, which receives default Item.Properties.
     */
    public static final DeferredItem<HintItem> FUEL_ROD = BLOCK_ITEMS.registerItem("fuel_rod", HintItem::new);
    public static final DeferredItem<HintItem> SPENT_FUEL_ROD = BLOCK_ITEMS.registerItem("spent_fuel_rod", HintItem::new);

    /**
     * Breeder block items, followed by one HintItem for the breeder fuel rod.
     */
    public static final DeferredItem<BlockItem> BREEDER_CONTROLLER_ITEM = blockWithItem("breeder_controller", BREEDER_CONTROLLER);
    public static final DeferredItem<BlockItem> BREEDER_CASING_ITEM = blockWithItem("breeder_casing", BREEDER_CASING);
    public static final DeferredItem<BlockItem> BREEDER_GLASS_ITEM = blockWithItem("breeder_glass", BREEDER_GLASS);
    public static final DeferredItem<BlockItem> BREEDER_PORT_ITEM = blockWithItem("breeder_port", BREEDER_PORT);
    public static final DeferredItem<BlockItem> BREEDER_CORE_ITEM = blockWithItem("breeder_core", BREEDER_CORE);
    public static final DeferredItem<BlockItem> BREEDER_BLANKET_ITEM = blockWithItem("breeder_blanket", BREEDER_BLANKET);
    public static final DeferredItem<BlockItem> BREEDER_COOLANT_TANK_ITEM = blockWithItem("breeder_coolant_tank", BREEDER_COOLANT_TANK);
    public static final DeferredItem<HintItem> BREEDER_FUEL_ROD = BLOCK_ITEMS.registerItem("breeder_fuel_rod", HintItem::new);

    /**
     * Fusion block items, including the extractor that stands outside the multiblock.
     */
    public static final DeferredItem<BlockItem> FUSION_CONTROLLER_ITEM = blockWithItem("fusion_controller", FUSION_CONTROLLER);
    public static final DeferredItem<BlockItem> FUSION_CASING_ITEM = blockWithItem("fusion_casing", FUSION_CASING);
    public static final DeferredItem<BlockItem> FUSION_GLASS_ITEM = blockWithItem("fusion_glass", FUSION_GLASS);
    public static final DeferredItem<BlockItem> FUSION_COIL_ITEM = blockWithItem("fusion_coil", FUSION_COIL);
    public static final DeferredItem<BlockItem> FUSION_SOLENOID_ITEM = blockWithItem("fusion_solenoid", FUSION_SOLENOID);
    public static final DeferredItem<BlockItem> FUSION_PORT_ITEM = blockWithItem("fusion_port", FUSION_PORT);
    public static final DeferredItem<BlockItem> DEUTERIUM_EXTRACTOR_ITEM = blockWithItem("deuterium_extractor", DEUTERIUM_EXTRACTOR);

    /**
     * Orbital block items. The satellite item after them is not tied to any block.
     */
    public static final DeferredItem<BlockItem> ORBITAL_CONTROLLER_ITEM = blockWithItem("orbital_controller", ORBITAL_CONTROLLER);
    public static final DeferredItem<BlockItem> ORBITAL_FRAME_ITEM = blockWithItem("orbital_frame", ORBITAL_FRAME);
    public static final DeferredItem<BlockItem> ORBITAL_ANTENNA_ITEM = blockWithItem("orbital_antenna", ORBITAL_ANTENNA);
    public static final DeferredItem<BlockItem> ORBITAL_FOCUS_ITEM = blockWithItem("orbital_focus", ORBITAL_FOCUS);
    public static final DeferredItem<BlockItem> ORBITAL_PORT_ITEM = blockWithItem("orbital_port", ORBITAL_PORT);
    /**
     * Unlike the default of 64, this item stacks to at most 16.
     */
    public static final DeferredItem<HintItem> POWER_SATELLITE = BLOCK_ITEMS.registerItem("power_satellite", HintItem::new, new Item.Properties().stacksTo(16));

    /**
     * Antimatter block items, one for each block in that group.
     */
    public static final DeferredItem<BlockItem> ANTIMATTER_CONTROLLER_ITEM = blockWithItem("antimatter_controller", ANTIMATTER_CONTROLLER);
    public static final DeferredItem<BlockItem> ANTIMATTER_CASING_ITEM = blockWithItem("antimatter_casing", ANTIMATTER_CASING);
    public static final DeferredItem<BlockItem> ANTIMATTER_GLASS_ITEM = blockWithItem("antimatter_glass", ANTIMATTER_GLASS);
    public static final DeferredItem<BlockItem> ANTIMATTER_MAGNET_ITEM = blockWithItem("antimatter_magnet", ANTIMATTER_MAGNET);
    public static final DeferredItem<BlockItem> ANTIMATTER_CORE_ITEM = blockWithItem("antimatter_core", ANTIMATTER_CORE);
    public static final DeferredItem<BlockItem> ANTIMATTER_PORT_ITEM = blockWithItem("antimatter_port", ANTIMATTER_PORT);
    public static final DeferredItem<BlockItem> ANTIMATTER_BEAM_PIPE_ITEM = blockWithItem("antimatter_beam_pipe", ANTIMATTER_BEAM_PIPE);

    /**
     * Singularity block items, one for each block in that group.
     */
    public static final DeferredItem<BlockItem> SINGULARITY_CONTROLLER_ITEM = blockWithItem("singularity_controller", SINGULARITY_CONTROLLER);
    public static final DeferredItem<BlockItem> SINGULARITY_FRAME_ITEM = blockWithItem("singularity_frame", SINGULARITY_FRAME);
    public static final DeferredItem<BlockItem> SINGULARITY_EMITTER_ITEM = blockWithItem("singularity_emitter", SINGULARITY_EMITTER);
    public static final DeferredItem<BlockItem> SINGULARITY_LENS_ITEM = blockWithItem("singularity_lens", SINGULARITY_LENS);
    public static final DeferredItem<BlockItem> SINGULARITY_PORT_ITEM = blockWithItem("singularity_port", SINGULARITY_PORT);

    /**
     * ZPE block items, then a stabiliser item that also stacks to 16.
     */
    public static final DeferredItem<BlockItem> ZPE_CONTROLLER_ITEM = blockWithItem("zpe_controller", ZPE_CONTROLLER);
    public static final DeferredItem<BlockItem> ZPE_CASING_ITEM = blockWithItem("zpe_casing", ZPE_CASING);
    public static final DeferredItem<BlockItem> ZPE_GLASS_ITEM = blockWithItem("zpe_glass", ZPE_GLASS);
    public static final DeferredItem<BlockItem> ZPE_PLATE_ITEM = blockWithItem("zpe_plate", ZPE_PLATE);
    public static final DeferredItem<BlockItem> ZPE_CORE_ITEM = blockWithItem("zpe_core", ZPE_CORE);
    public static final DeferredItem<BlockItem> ZPE_PORT_ITEM = blockWithItem("zpe_port", ZPE_PORT);
    public static final DeferredItem<HintItem> ZPE_STABILIZER = BLOCK_ITEMS.registerItem("zpe_stabilizer", HintItem::new, new Item.Properties().stacksTo(16));

    // Shared properties for cables and pipes: soft, see-through and never solid.
    private static BlockBehaviour.Properties cable(SoundType sound) {
        // All cables and pipes share this preset. strength(0.5F) sets hardness and blast
        // resistance to 0.5, and with no tool requirement they drop when broken by any means. The
        // map colour is orange for every tier, and only the sound varies with the caller.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_ORANGE)
                .strength(0.5F)
                .sound(sound)
                .noOcclusion()
                .forceSolidOff();
    }

    /**
     * Each cable takes its tier, a flag and a number. The bare copper cable passes false and 4.
     */
    public static final DeferredBlock<CableBlock> COPPER_CABLE =
            BLOCKS.register("copper_cable", () -> new CableBlock(CableTier.COPPER, false, 4, cable(SoundType.COPPER)));
    public static final DeferredItem<BlockItem> COPPER_CABLE_ITEM =
            blockWithItem("copper_cable", COPPER_CABLE);

    /**
     * The insulated variant of each tier passes true and a number two higher than the bare one:
     * copper 4 to 6, medium 6 to 8, high 8 to 10. Insulated variants also switch to wool sound.
     */
    public static final DeferredBlock<CableBlock> INSULATED_COPPER_CABLE =
            BLOCKS.register("insulated_copper_cable", () -> new CableBlock(CableTier.COPPER, true, 6, cable(SoundType.WOOL)));
    public static final DeferredItem<BlockItem> INSULATED_COPPER_CABLE_ITEM =
            blockWithItem("insulated_copper_cable", INSULATED_COPPER_CABLE);

    /**
     * Bare medium voltage: false and 6, with metal sound.
     */
    public static final DeferredBlock<CableBlock> MEDIUM_VOLTAGE_CABLE =
            BLOCKS.register("medium_voltage_cable", () -> new CableBlock(CableTier.MEDIUM, false, 6, cable(SoundType.METAL)));
    public static final DeferredItem<BlockItem> MEDIUM_VOLTAGE_CABLE_ITEM =
            blockWithItem("medium_voltage_cable", MEDIUM_VOLTAGE_CABLE);

    /**
     * Insulated medium voltage: true and 8.
     */
    public static final DeferredBlock<CableBlock> INSULATED_MEDIUM_VOLTAGE_CABLE =
            BLOCKS.register("insulated_medium_voltage_cable", () -> new CableBlock(CableTier.MEDIUM, true, 8, cable(SoundType.WOOL)));
    public static final DeferredItem<BlockItem> INSULATED_MEDIUM_VOLTAGE_CABLE_ITEM =
            blockWithItem("insulated_medium_voltage_cable", INSULATED_MEDIUM_VOLTAGE_CABLE);

    /**
     * Bare high voltage: false and 8.
     */
    public static final DeferredBlock<CableBlock> HIGH_VOLTAGE_CABLE =
            BLOCKS.register("high_voltage_cable", () -> new CableBlock(CableTier.HIGH, false, 8, cable(SoundType.METAL)));
    public static final DeferredItem<BlockItem> HIGH_VOLTAGE_CABLE_ITEM =
            blockWithItem("high_voltage_cable", HIGH_VOLTAGE_CABLE);

    /**
     * Insulated high voltage: true and 10.
     */
    public static final DeferredBlock<CableBlock> INSULATED_HIGH_VOLTAGE_CABLE =
            BLOCKS.register("insulated_high_voltage_cable", () -> new CableBlock(CableTier.HIGH, true, 10, cable(SoundType.WOOL)));
    public static final DeferredItem<BlockItem> INSULATED_HIGH_VOLTAGE_CABLE_ITEM =
            blockWithItem("insulated_high_voltage_cable", INSULATED_HIGH_VOLTAGE_CABLE);

    /**
     * SuperconductorCableBlock takes no flag, only the tier and 10, with the cable properties.
     */
    public static final DeferredBlock<SuperconductorCableBlock> SUPERCONDUCTOR_CABLE =
            BLOCKS.register("superconductor_cable", () -> new SuperconductorCableBlock(CableTier.SUPERCONDUCTOR, 10, cable(SoundType.METAL)));
    public static final DeferredItem<BlockItem> SUPERCONDUCTOR_CABLE_ITEM =
            blockWithItem("superconductor_cable", SUPERCONDUCTOR_CABLE);

    /**
     * The air separator is a see-through metal machine, registered together with its item.
     */
    public static final DeferredBlock<AirSeparatorBlock> AIR_SEPARATOR =
            BLOCKS.register("air_separator", () -> new AirSeparatorBlock(metal().noOcclusion()));
    public static final DeferredItem<BlockItem> AIR_SEPARATOR_ITEM =
            blockWithItem("air_separator", AIR_SEPARATOR);

    /**
     * The cryo station is built the same way as the air separator.
     */
    public static final DeferredBlock<CryoStationBlock> CRYO_STATION =
            BLOCKS.register("cryo_station", () -> new CryoStationBlock(metal().noOcclusion()));
    public static final DeferredItem<BlockItem> CRYO_STATION_ITEM =
            blockWithItem("cryo_station", CRYO_STATION);

    // The bucket hands back an empty bucket when used in crafting.
    public static final DeferredItem<LiquidNitrogenBucketItem> LIQUID_NITROGEN_BUCKET =
            BLOCK_ITEMS.registerItem("liquid_nitrogen_bucket",
                    properties -> new LiquidNitrogenBucketItem(ModFluids.LIQUID_NITROGEN.get(), properties),
                    new Item.Properties().stacksTo(1).craftRemainder(Items.BUCKET));

    // Sounds like amethyst and always gives off a faint light.
    public static final DeferredBlock<CableBlock> FIELD_CONDUCTOR = BLOCKS.register(
            "field_conductor",
            () -> new CableBlock(CableTier.FIELD, true, 6, cable(SoundType.AMETHYST).lightLevel(state -> 4)));
    /**
     * The field conductor's item is registered right after its block, like the other cables.
     */
    public static final DeferredItem<BlockItem> FIELD_CONDUCTOR_ITEM =
            blockWithItem("field_conductor", FIELD_CONDUCTOR);

    /**
     * The wrench stacks to one, like the liquid nitrogen bucket above.
     */
    public static final DeferredItem<WrenchItem> WRENCH =
            BLOCK_ITEMS.registerItem("wrench", WrenchItem::new, new Item.Properties().stacksTo(1));

    // A cell, an input and an output per cable tier.
    public static final DeferredBlock<StorageBlock> COPPER_STORAGE_CELL = BLOCKS.register(
            "copper_storage_cell", () -> new StorageBlock(StorageKind.CELL, CableTier.COPPER, metal()));
    /**
     * Each storage block is registered with its item right after it. The block gets metal() with
     * no changes, and StorageKind plus CableTier set its role and tier.
     */
    public static final DeferredItem<BlockItem> COPPER_STORAGE_CELL_ITEM =
            blockWithItem("copper_storage_cell", COPPER_STORAGE_CELL);
    public static final DeferredBlock<StorageBlock> COPPER_STORAGE_INPUT = BLOCKS.register(
            "copper_storage_input", () -> new StorageBlock(StorageKind.INPUT, CableTier.COPPER, metal()));
    public static final DeferredItem<BlockItem> COPPER_STORAGE_INPUT_ITEM =
            blockWithItem("copper_storage_input", COPPER_STORAGE_INPUT);
    public static final DeferredBlock<StorageBlock> COPPER_STORAGE_OUTPUT = BLOCKS.register(
            "copper_storage_output", () -> new StorageBlock(StorageKind.OUTPUT, CableTier.COPPER, metal()));
    public static final DeferredItem<BlockItem> COPPER_STORAGE_OUTPUT_ITEM =
            blockWithItem("copper_storage_output", COPPER_STORAGE_OUTPUT);

    /**
     * Medium voltage cell, input and output follow the copper pattern.
     */
    public static final DeferredBlock<StorageBlock> MEDIUM_VOLTAGE_STORAGE_CELL = BLOCKS.register(
            "medium_voltage_storage_cell", () -> new StorageBlock(StorageKind.CELL, CableTier.MEDIUM, metal()));
    public static final DeferredItem<BlockItem> MEDIUM_VOLTAGE_STORAGE_CELL_ITEM =
            blockWithItem("medium_voltage_storage_cell", MEDIUM_VOLTAGE_STORAGE_CELL);
    public static final DeferredBlock<StorageBlock> MEDIUM_VOLTAGE_STORAGE_INPUT = BLOCKS.register(
            "medium_voltage_storage_input", () -> new StorageBlock(StorageKind.INPUT, CableTier.MEDIUM, metal()));
    public static final DeferredItem<BlockItem> MEDIUM_VOLTAGE_STORAGE_INPUT_ITEM =
            blockWithItem("medium_voltage_storage_input", MEDIUM_VOLTAGE_STORAGE_INPUT);
    public static final DeferredBlock<StorageBlock> MEDIUM_VOLTAGE_STORAGE_OUTPUT = BLOCKS.register(
            "medium_voltage_storage_output", () -> new StorageBlock(StorageKind.OUTPUT, CableTier.MEDIUM, metal()));
    public static final DeferredItem<BlockItem> MEDIUM_VOLTAGE_STORAGE_OUTPUT_ITEM =
            blockWithItem("medium_voltage_storage_output", MEDIUM_VOLTAGE_STORAGE_OUTPUT);

    /**
     * The high voltage trio uses the same pattern.
     */
    public static final DeferredBlock<StorageBlock> HIGH_VOLTAGE_STORAGE_CELL = BLOCKS.register(
            "high_voltage_storage_cell", () -> new StorageBlock(StorageKind.CELL, CableTier.HIGH, metal()));
    public static final DeferredItem<BlockItem> HIGH_VOLTAGE_STORAGE_CELL_ITEM =
            blockWithItem("high_voltage_storage_cell", HIGH_VOLTAGE_STORAGE_CELL);
    public static final DeferredBlock<StorageBlock> HIGH_VOLTAGE_STORAGE_INPUT = BLOCKS.register(
            "high_voltage_storage_input", () -> new StorageBlock(StorageKind.INPUT, CableTier.HIGH, metal()));
    public static final DeferredItem<BlockItem> HIGH_VOLTAGE_STORAGE_INPUT_ITEM =
            blockWithItem("high_voltage_storage_input", HIGH_VOLTAGE_STORAGE_INPUT);
    public static final DeferredBlock<StorageBlock> HIGH_VOLTAGE_STORAGE_OUTPUT = BLOCKS.register(
            "high_voltage_storage_output", () -> new StorageBlock(StorageKind.OUTPUT, CableTier.HIGH, metal()));
    public static final DeferredItem<BlockItem> HIGH_VOLTAGE_STORAGE_OUTPUT_ITEM =
            blockWithItem("high_voltage_storage_output", HIGH_VOLTAGE_STORAGE_OUTPUT);

    /**
     * The superconductor trio uses the same pattern.
     */
    public static final DeferredBlock<StorageBlock> SUPERCONDUCTOR_STORAGE_CELL = BLOCKS.register(
            "superconductor_storage_cell", () -> new StorageBlock(StorageKind.CELL, CableTier.SUPERCONDUCTOR, metal()));
    public static final DeferredItem<BlockItem> SUPERCONDUCTOR_STORAGE_CELL_ITEM =
            blockWithItem("superconductor_storage_cell", SUPERCONDUCTOR_STORAGE_CELL);
    public static final DeferredBlock<StorageBlock> SUPERCONDUCTOR_STORAGE_INPUT = BLOCKS.register(
            "superconductor_storage_input", () -> new StorageBlock(StorageKind.INPUT, CableTier.SUPERCONDUCTOR, metal()));
    public static final DeferredItem<BlockItem> SUPERCONDUCTOR_STORAGE_INPUT_ITEM =
            blockWithItem("superconductor_storage_input", SUPERCONDUCTOR_STORAGE_INPUT);
    public static final DeferredBlock<StorageBlock> SUPERCONDUCTOR_STORAGE_OUTPUT = BLOCKS.register(
            "superconductor_storage_output", () -> new StorageBlock(StorageKind.OUTPUT, CableTier.SUPERCONDUCTOR, metal()));
    public static final DeferredItem<BlockItem> SUPERCONDUCTOR_STORAGE_OUTPUT_ITEM =
            blockWithItem("superconductor_storage_output", SUPERCONDUCTOR_STORAGE_OUTPUT);

    /**
     * The field tier trio completes the five tiers.
     */
    public static final DeferredBlock<StorageBlock> FIELD_STORAGE_CELL = BLOCKS.register(
            "field_storage_cell", () -> new StorageBlock(StorageKind.CELL, CableTier.FIELD, metal()));
    public static final DeferredItem<BlockItem> FIELD_STORAGE_CELL_ITEM =
            blockWithItem("field_storage_cell", FIELD_STORAGE_CELL);
    public static final DeferredBlock<StorageBlock> FIELD_STORAGE_INPUT = BLOCKS.register(
            "field_storage_input", () -> new StorageBlock(StorageKind.INPUT, CableTier.FIELD, metal()));
    public static final DeferredItem<BlockItem> FIELD_STORAGE_INPUT_ITEM =
            blockWithItem("field_storage_input", FIELD_STORAGE_INPUT);
    public static final DeferredBlock<StorageBlock> FIELD_STORAGE_OUTPUT = BLOCKS.register(
            "field_storage_output", () -> new StorageBlock(StorageKind.OUTPUT, CableTier.FIELD, metal()));
    public static final DeferredItem<BlockItem> FIELD_STORAGE_OUTPUT_ITEM =
            blockWithItem("field_storage_output", FIELD_STORAGE_OUTPUT);

    /**
     * Holds the deferred handles, not the blocks, so it can be built at class load before
     * registration. The order is tier by tier (copper, medium, high, superconductor, field) and,
     * within each tier, cell, input, output: fifteen entries. List.of makes it immutable.
     */
    public static final java.util.List<DeferredBlock<StorageBlock>> STORAGE_BLOCKS = java.util.List.of(
            COPPER_STORAGE_CELL, COPPER_STORAGE_INPUT, COPPER_STORAGE_OUTPUT,
            MEDIUM_VOLTAGE_STORAGE_CELL, MEDIUM_VOLTAGE_STORAGE_INPUT, MEDIUM_VOLTAGE_STORAGE_OUTPUT,
            HIGH_VOLTAGE_STORAGE_CELL, HIGH_VOLTAGE_STORAGE_INPUT, HIGH_VOLTAGE_STORAGE_OUTPUT,
            SUPERCONDUCTOR_STORAGE_CELL, SUPERCONDUCTOR_STORAGE_INPUT, SUPERCONDUCTOR_STORAGE_OUTPUT,
            FIELD_STORAGE_CELL, FIELD_STORAGE_INPUT, FIELD_STORAGE_OUTPUT
    );

    /**
     * One charger per cable tier, each with plain metal properties and its item registered right
     * after it.
     */
    public static final DeferredBlock<StorageChargerBlock> COPPER_STORAGE_CHARGER = BLOCKS.register(
            "copper_storage_charger", () -> new StorageChargerBlock(CableTier.COPPER, metal()));
    public static final DeferredItem<BlockItem> COPPER_STORAGE_CHARGER_ITEM =
            blockWithItem("copper_storage_charger", COPPER_STORAGE_CHARGER);
    public static final DeferredBlock<StorageChargerBlock> MEDIUM_VOLTAGE_STORAGE_CHARGER = BLOCKS.register(
            "medium_voltage_storage_charger", () -> new StorageChargerBlock(CableTier.MEDIUM, metal()));
    public static final DeferredItem<BlockItem> MEDIUM_VOLTAGE_STORAGE_CHARGER_ITEM =
            blockWithItem("medium_voltage_storage_charger", MEDIUM_VOLTAGE_STORAGE_CHARGER);
    public static final DeferredBlock<StorageChargerBlock> HIGH_VOLTAGE_STORAGE_CHARGER = BLOCKS.register(
            "high_voltage_storage_charger", () -> new StorageChargerBlock(CableTier.HIGH, metal()));
    public static final DeferredItem<BlockItem> HIGH_VOLTAGE_STORAGE_CHARGER_ITEM =
            blockWithItem("high_voltage_storage_charger", HIGH_VOLTAGE_STORAGE_CHARGER);
    public static final DeferredBlock<StorageChargerBlock> SUPERCONDUCTOR_STORAGE_CHARGER = BLOCKS.register(
            "superconductor_storage_charger", () -> new StorageChargerBlock(CableTier.SUPERCONDUCTOR, metal()));
    public static final DeferredItem<BlockItem> SUPERCONDUCTOR_STORAGE_CHARGER_ITEM =
            blockWithItem("superconductor_storage_charger", SUPERCONDUCTOR_STORAGE_CHARGER);
    public static final DeferredBlock<StorageChargerBlock> FIELD_STORAGE_CHARGER = BLOCKS.register(
            "field_storage_charger", () -> new StorageChargerBlock(CableTier.FIELD, metal()));
    public static final DeferredItem<BlockItem> FIELD_STORAGE_CHARGER_ITEM =
            blockWithItem("field_storage_charger", FIELD_STORAGE_CHARGER);

    /**
     * Five charger handles in the same tier order as STORAGE_BLOCKS, immutable.
     */
    public static final java.util.List<DeferredBlock<StorageChargerBlock>> STORAGE_CHARGERS = java.util.List.of(
            COPPER_STORAGE_CHARGER, MEDIUM_VOLTAGE_STORAGE_CHARGER, HIGH_VOLTAGE_STORAGE_CHARGER,
            SUPERCONDUCTOR_STORAGE_CHARGER, FIELD_STORAGE_CHARGER
    );

    /**
     * Pipes reuse the cable preset, so they share its strength, colour and non-solid behaviour.
     * They take a PipeTier, which is separate from CableTier.
     */
    public static final DeferredBlock<FluidPipeBlock> COPPER_PIPE =
            BLOCKS.register("copper_pipe", () -> new FluidPipeBlock(PipeTier.COPPER, cable(SoundType.COPPER)));
    public static final DeferredItem<BlockItem> COPPER_PIPE_ITEM =
            blockWithItem("copper_pipe", COPPER_PIPE);

    /**
     * The steel pipe uses metal sound where the copper pipe uses copper sound.
     */
    public static final DeferredBlock<FluidPipeBlock> STEEL_PIPE =
            BLOCKS.register("steel_pipe", () -> new FluidPipeBlock(PipeTier.STEEL, cable(SoundType.METAL)));
    public static final DeferredItem<BlockItem> STEEL_PIPE_ITEM =
            blockWithItem("steel_pipe", STEEL_PIPE);

    /**
     * The main pipe is the third pipe tier, also with metal sound.
     */
    public static final DeferredBlock<FluidPipeBlock> MAIN_PIPE =
            BLOCKS.register("main_pipe", () -> new FluidPipeBlock(PipeTier.MAIN, cable(SoundType.METAL)));
    public static final DeferredItem<BlockItem> MAIN_PIPE_ITEM =
            blockWithItem("main_pipe", MAIN_PIPE);

    /**
     * Builds the name from the tier's and part's keys and picks a block class by part. The result
     * is typed as DeferredBlock<TankBlock>, so TankWindowBlock must be a subtype of TankBlock.
     */
    private static DeferredBlock<TankBlock> tankBlock(TankTier tier, TankPart part) {
        // The name has the form "<tier key>_tank_<part key>". The static block below reuses this
        // exact path for the item name.
        String name = tier.key() + "_tank_" + part.key();
        // Only the copper tier sounds like copper. Every other tier, and only walls and valves,
        // use this sound.
        SoundType sound = tier == TankTier.COPPER ? SoundType.COPPER : SoundType.METAL;
        // Windows are glass blocks of their own class; walls and valves are metal.
        if (part == TankPart.WINDOW) {
            // The window ignores the sound chosen above. It copies the same glass chain used for
            // the multiblock glass: glass sound, no map colour, no spawning, no redstone, no
            // suffocation and no view blocking.
            return BLOCKS.register(name, () -> new TankWindowBlock(tier, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.NONE)
                    .strength(3.5F, 6.0F)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .isValidSpawn((state, level, pos, type) -> false)
                    .isRedstoneConductor((state, level, pos) -> false)
                    .isSuffocating((state, level, pos) -> false)
                    .isViewBlocking((state, level, pos) -> false)));
        }
        // sound() runs after metal(), so it replaces the preset's metal sound. For copper it
        // becomes copper; otherwise it stays metal.
        return BLOCKS.register(name, () -> new TankBlock(tier, part, metal().sound(sound)));
    }

    // Wall, window and valve per grade.
    public static final DeferredBlock<TankBlock> COPPER_TANK_WALL = tankBlock(TankTier.COPPER, TankPart.WALL);
    /**
     * Copper window handle, built by the window branch of tankBlock.
     */
    public static final DeferredBlock<TankBlock> COPPER_TANK_WINDOW = tankBlock(TankTier.COPPER, TankPart.WINDOW);
    public static final DeferredBlock<TankBlock> COPPER_TANK_VALVE = tankBlock(TankTier.COPPER, TankPart.VALVE);

    /**
     * The steel grade follows the same wall, window, valve pattern.
     */
    public static final DeferredBlock<TankBlock> STEEL_TANK_WALL = tankBlock(TankTier.STEEL, TankPart.WALL);
    public static final DeferredBlock<TankBlock> STEEL_TANK_WINDOW = tankBlock(TankTier.STEEL, TankPart.WINDOW);
    public static final DeferredBlock<TankBlock> STEEL_TANK_VALVE = tankBlock(TankTier.STEEL, TankPart.VALVE);

    /**
     * The reinforced grade completes the three grades.
     */
    public static final DeferredBlock<TankBlock> REINFORCED_TANK_WALL = tankBlock(TankTier.REINFORCED, TankPart.WALL);
    public static final DeferredBlock<TankBlock> REINFORCED_TANK_WINDOW = tankBlock(TankTier.REINFORCED, TankPart.WINDOW);
    public static final DeferredBlock<TankBlock> REINFORCED_TANK_VALVE = tankBlock(TankTier.REINFORCED, TankPart.VALVE);

    /**
     * Nine handles, grade by grade, each in wall, window, valve order. The static block below
     * needs this list to be initialised before it runs.
     */
    public static final java.util.List<DeferredBlock<TankBlock>> TANK_BLOCKS = java.util.List.of(
            COPPER_TANK_WALL, COPPER_TANK_WINDOW, COPPER_TANK_VALVE,
            STEEL_TANK_WALL, STEEL_TANK_WINDOW, STEEL_TANK_VALVE,
            REINFORCED_TANK_WALL, REINFORCED_TANK_WINDOW, REINFORCED_TANK_VALVE
    );

    // Each tank block gets an item named after the block.
    static {
        // getId() is known as soon as the block is queued, so each item name comes from the
        // block's path without building the block. The returned item handles are not kept, so tank
        // items can be found only by id.
        TANK_BLOCKS.forEach(block -> blockWithItem(block.getId().getPath(), block));
    }

    /**
     * Registers the {@link BlockItem} that lets players hold an already registered block.
     */
    public static DeferredItem<BlockItem> blockWithItem(String name, DeferredBlock<? extends Block> block) {
        // registerSimpleBlockItem wraps the block in a BlockItem with default properties under the
        // given name. Like any register call, this must run before the item registry event fires,
        // or the deferred register rejects the entry.
        return BLOCK_ITEMS.registerSimpleBlockItem(name, block);
    }

    /**
     * This must be called once during mod construction, before the registry events. Otherwise no
     * queued supplier ever runs, and any get() on these handles fails.
     */
    public static void register(IEventBus modEventBus) {
        // Attaches the block register so its suppliers run when the game registers blocks.
        BLOCKS.register(modEventBus);
        // Attaches the item register. Block-item suppliers call the block handle's get(), which
        // works because the game registers blocks before items.
        BLOCK_ITEMS.register(modEventBus);
    }
}
