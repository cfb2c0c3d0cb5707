/*
 * Declares the mod's block entity types in one deferred register under the voltium namespace, each
 * pairing a block entity constructor with the blocks allowed to carry it. Each entry's supplier
 * runs only when the register fires during registration, so the ModBlocks holders it reads are
 * resolved then, not when this class loads. Block entity classes fetch their type back from these
 * holders, as ReactorPortBlockEntity does with REACTOR_PORT, closing the loop from block to entity
 * to type. register must be handed the mod event bus before any holder here is read.
 */
package com.obnerel.voltium.registry;

import com.obnerel.voltium.antimatter.AntimatterControllerBlockEntity;
import com.obnerel.voltium.antimatter.AntimatterPortBlockEntity;
import com.obnerel.voltium.boiler.BoilerControllerBlockEntity;
import com.obnerel.voltium.boiler.BoilerPortBlockEntity;
import com.obnerel.voltium.breeder.BreederControllerBlockEntity;
import com.obnerel.voltium.breeder.BreederPortBlockEntity;
import com.obnerel.voltium.cable.AirSeparatorBlockEntity;
import com.obnerel.voltium.cable.CableBlockEntity;
import com.obnerel.voltium.cable.CryoStationBlockEntity;
import com.obnerel.voltium.fusion.DeuteriumExtractorBlockEntity;
import com.obnerel.voltium.fusion.FusionControllerBlockEntity;
import com.obnerel.voltium.fusion.FusionPortBlockEntity;
import com.obnerel.voltium.gas.GasTurbineControllerBlockEntity;
import com.obnerel.voltium.gas.GasTurbinePortBlockEntity;
import com.obnerel.voltium.gas.GasWellBlockEntity;
import com.obnerel.voltium.geo.GeoControllerBlockEntity;
import com.obnerel.voltium.geo.GeoPortBlockEntity;
import com.obnerel.voltium.machine.CoalGeneratorBlockEntity;
import com.obnerel.voltium.machine.SteamTurbineBlockEntity;
import com.obnerel.voltium.orbital.OrbitalControllerBlockEntity;
import com.obnerel.voltium.orbital.OrbitalPortBlockEntity;
import com.obnerel.voltium.pipe.FluidPipeBlockEntity;
import com.obnerel.voltium.reactor.ReactorControllerBlockEntity;
import com.obnerel.voltium.reactor.ReactorPortBlockEntity;
import com.obnerel.voltium.rotor.WaterWheelBlockEntity;
import com.obnerel.voltium.rotor.WindNacelleBlockEntity;
import com.obnerel.voltium.singularity.SingularityControllerBlockEntity;
import com.obnerel.voltium.singularity.SingularityPortBlockEntity;
import com.obnerel.voltium.solar.SolarMirrorBlockEntity;
import com.obnerel.voltium.solar.SolarTowerControllerBlockEntity;
import com.obnerel.voltium.solar.SolarTowerPortBlockEntity;
import com.obnerel.voltium.storage.StorageBlockEntity;
import com.obnerel.voltium.storage.StorageChargerBlockEntity;
import com.obnerel.voltium.tank.TankBlockEntity;
import com.obnerel.voltium.zpe.ZpeControllerBlockEntity;
import com.obnerel.voltium.zpe.ZpePortBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Static fields initialize in textual order when the class first loads, but that only creates the
 * suppliers; the types themselves are built later by the register.
 */
public final class ModBlockEntities {

    /**
     * The second argument is the namespace, so a name like reactor_port becomes the id
     * voltium:reactor_port; block entity ids are saved with the entity data in worlds, so renaming
     * an entry leaves saved block entities pointing at an id that no longer exists.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "voltium");

    /**
     * Builder.of takes the factory called with position and state, plus the blocks whose states
     * this type accepts; build(null) passes no data-fixer type, so saved data of this type is not
     * run through a data fixer.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CoalGeneratorBlockEntity>> COAL_GENERATOR =
            BLOCK_ENTITIES.register("coal_generator",
                    () -> BlockEntityType.Builder.of(CoalGeneratorBlockEntity::new,
                            ModBlocks.COAL_GENERATOR.get()).build(null));

    /**
     * Each multiblock gets a controller type and a port type, each valid for exactly one block;
     * merging them under one type would make the entity's validity check accept either block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BoilerControllerBlockEntity>> BOILER_CONTROLLER =
            BLOCK_ENTITIES.register("boiler_controller",
                    () -> BlockEntityType.Builder.of(BoilerControllerBlockEntity::new,
                            ModBlocks.BOILER_CONTROLLER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BoilerPortBlockEntity>> BOILER_PORT =
            BLOCK_ENTITIES.register("boiler_port",
                    () -> BlockEntityType.Builder.of(BoilerPortBlockEntity::new,
                            ModBlocks.BOILER_PORT.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SteamTurbineBlockEntity>> STEAM_TURBINE =
            BLOCK_ENTITIES.register("steam_turbine",
                    () -> BlockEntityType.Builder.of(SteamTurbineBlockEntity::new,
                            ModBlocks.STEAM_TURBINE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WindNacelleBlockEntity>> WIND_NACELLE =
            BLOCK_ENTITIES.register("wind_nacelle",
                    () -> BlockEntityType.Builder.of(WindNacelleBlockEntity::new,
                            ModBlocks.WIND_NACELLE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WaterWheelBlockEntity>> WATER_WHEEL =
            BLOCK_ENTITIES.register("water_wheel",
                    () -> BlockEntityType.Builder.of(WaterWheelBlockEntity::new,
                            ModBlocks.WATER_WHEEL.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GasWellBlockEntity>> GAS_WELL =
            BLOCK_ENTITIES.register("gas_well",
                    () -> BlockEntityType.Builder.of(GasWellBlockEntity::new,
                            ModBlocks.GAS_WELL.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GasTurbineControllerBlockEntity>> GAS_TURBINE_CONTROLLER =
            BLOCK_ENTITIES.register("gas_turbine_controller",
                    () -> BlockEntityType.Builder.of(GasTurbineControllerBlockEntity::new,
                            ModBlocks.GAS_TURBINE_CONTROLLER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GasTurbinePortBlockEntity>> GAS_TURBINE_PORT =
            BLOCK_ENTITIES.register("gas_turbine_port",
                    () -> BlockEntityType.Builder.of(GasTurbinePortBlockEntity::new,
                            ModBlocks.GAS_TURBINE_PORT.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GeoControllerBlockEntity>> GEO_CONTROLLER =
            BLOCK_ENTITIES.register("geo_controller",
                    () -> BlockEntityType.Builder.of(GeoControllerBlockEntity::new,
                            ModBlocks.GEO_CONTROLLER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GeoPortBlockEntity>> GEO_PORT =
            BLOCK_ENTITIES.register("geo_port",
                    () -> BlockEntityType.Builder.of(GeoPortBlockEntity::new,
                            ModBlocks.GEO_PORT.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SolarTowerControllerBlockEntity>> SOLAR_TOWER_CONTROLLER =
            BLOCK_ENTITIES.register("solar_tower_controller",
                    () -> BlockEntityType.Builder.of(SolarTowerControllerBlockEntity::new,
                            ModBlocks.SOLAR_TOWER_CONTROLLER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SolarTowerPortBlockEntity>> SOLAR_TOWER_PORT =
            BLOCK_ENTITIES.register("solar_tower_port",
                    () -> BlockEntityType.Builder.of(SolarTowerPortBlockEntity::new,
                            ModBlocks.SOLAR_TOWER_PORT.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SolarMirrorBlockEntity>> SOLAR_MIRROR =
            BLOCK_ENTITIES.register("solar_mirror",
                    () -> BlockEntityType.Builder.of(SolarMirrorBlockEntity::new,
                            ModBlocks.SOLAR_MIRROR.get()).build(null));

    /**
     * ReactorPortBlockEntity sizes its slots from ReactorControllerBlockEntity.SLOTS, and its
     * reactor() returns the linked controller only when it is an instance of this controller
     * class, giving null for any other controller.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ReactorControllerBlockEntity>> REACTOR_CONTROLLER =
            BLOCK_ENTITIES.register("reactor_controller",
                    () -> BlockEntityType.Builder.of(ReactorControllerBlockEntity::new,
                            ModBlocks.REACTOR_CONTROLLER.get()).build(null));

    /**
     * ReactorPortBlock.newBlockEntity constructs ReactorPortBlockEntity, whose constructor calls
     * REACTOR_PORT.get() to obtain this type; the only valid block listed is
     * ModBlocks.REACTOR_PORT, so another block returning that entity would not match the type's
     * block list.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ReactorPortBlockEntity>> REACTOR_PORT =
            BLOCK_ENTITIES.register("reactor_port",
                    () -> BlockEntityType.Builder.of(ReactorPortBlockEntity::new,
                            ModBlocks.REACTOR_PORT.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BreederControllerBlockEntity>> BREEDER_CONTROLLER =
            BLOCK_ENTITIES.register("breeder_controller",
                    () -> BlockEntityType.Builder.of(BreederControllerBlockEntity::new,
                            ModBlocks.BREEDER_CONTROLLER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BreederPortBlockEntity>> BREEDER_PORT =
            BLOCK_ENTITIES.register("breeder_port",
                    () -> BlockEntityType.Builder.of(BreederPortBlockEntity::new,
                            ModBlocks.BREEDER_PORT.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FusionControllerBlockEntity>> FUSION_CONTROLLER =
            BLOCK_ENTITIES.register("fusion_controller",
                    () -> BlockEntityType.Builder.of(FusionControllerBlockEntity::new,
                            ModBlocks.FUSION_CONTROLLER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FusionPortBlockEntity>> FUSION_PORT =
            BLOCK_ENTITIES.register("fusion_port",
                    () -> BlockEntityType.Builder.of(FusionPortBlockEntity::new,
                            ModBlocks.FUSION_PORT.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DeuteriumExtractorBlockEntity>> DEUTERIUM_EXTRACTOR =
            BLOCK_ENTITIES.register("deuterium_extractor",
                    () -> BlockEntityType.Builder.of(DeuteriumExtractorBlockEntity::new,
                            ModBlocks.DEUTERIUM_EXTRACTOR.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OrbitalControllerBlockEntity>> ORBITAL_CONTROLLER =
            BLOCK_ENTITIES.register("orbital_controller",
                    () -> BlockEntityType.Builder.of(OrbitalControllerBlockEntity::new,
                            ModBlocks.ORBITAL_CONTROLLER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OrbitalPortBlockEntity>> ORBITAL_PORT =
            BLOCK_ENTITIES.register("orbital_port",
                    () -> BlockEntityType.Builder.of(OrbitalPortBlockEntity::new,
                            ModBlocks.ORBITAL_PORT.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AntimatterControllerBlockEntity>> ANTIMATTER_CONTROLLER =
            BLOCK_ENTITIES.register("antimatter_controller",
                    () -> BlockEntityType.Builder.of(AntimatterControllerBlockEntity::new,
                            ModBlocks.ANTIMATTER_CONTROLLER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AntimatterPortBlockEntity>> ANTIMATTER_PORT =
            BLOCK_ENTITIES.register("antimatter_port",
                    () -> BlockEntityType.Builder.of(AntimatterPortBlockEntity::new,
                            ModBlocks.ANTIMATTER_PORT.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SingularityControllerBlockEntity>> SINGULARITY_CONTROLLER =
            BLOCK_ENTITIES.register("singularity_controller",
                    () -> BlockEntityType.Builder.of(SingularityControllerBlockEntity::new,
                            ModBlocks.SINGULARITY_CONTROLLER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SingularityPortBlockEntity>> SINGULARITY_PORT =
            BLOCK_ENTITIES.register("singularity_port",
                    () -> BlockEntityType.Builder.of(SingularityPortBlockEntity::new,
                            ModBlocks.SINGULARITY_PORT.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ZpeControllerBlockEntity>> ZPE_CONTROLLER =
            BLOCK_ENTITIES.register("zpe_controller",
                    () -> BlockEntityType.Builder.of(ZpeControllerBlockEntity::new,
                            ModBlocks.ZPE_CONTROLLER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ZpePortBlockEntity>> ZPE_PORT =
            BLOCK_ENTITIES.register("zpe_port",
                    () -> BlockEntityType.Builder.of(ZpePortBlockEntity::new,
                            ModBlocks.ZPE_PORT.get()).build(null));

    /**
     * One type serves all eight cable and conductor blocks, so each gets a CableBlockEntity and
     * code can recognise a cable entity by type alone, whatever block it sits in; a new cable
     * block must be added to this list too, or this type will not accept its state.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CableBlockEntity>> CABLE =
            BLOCK_ENTITIES.register("cable",
                    () -> BlockEntityType.Builder.of(CableBlockEntity::new,
                            ModBlocks.COPPER_CABLE.get(), ModBlocks.INSULATED_COPPER_CABLE.get(),
                            ModBlocks.MEDIUM_VOLTAGE_CABLE.get(), ModBlocks.INSULATED_MEDIUM_VOLTAGE_CABLE.get(),
                            ModBlocks.HIGH_VOLTAGE_CABLE.get(), ModBlocks.INSULATED_HIGH_VOLTAGE_CABLE.get(),
                            ModBlocks.SUPERCONDUCTOR_CABLE.get(), ModBlocks.FIELD_CONDUCTOR.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AirSeparatorBlockEntity>> AIR_SEPARATOR =
            BLOCK_ENTITIES.register("air_separator",
                    () -> BlockEntityType.Builder.of(AirSeparatorBlockEntity::new,
                            ModBlocks.AIR_SEPARATOR.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CryoStationBlockEntity>> CRYO_STATION =
            BLOCK_ENTITIES.register("cryo_station",
                    () -> BlockEntityType.Builder.of(CryoStationBlockEntity::new,
                            ModBlocks.CRYO_STATION.get()).build(null));

    /**
     * The valid blocks come from ModBlocks.STORAGE_BLOCKS: each holder is resolved with get() and
     * cast to Block so the stream can become the Block array the varargs parameter takes; an empty
     * list would give a type valid for no block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StorageBlockEntity>> STORAGE =
            BLOCK_ENTITIES.register("storage",
                    () -> BlockEntityType.Builder.of(StorageBlockEntity::new,
                            ModBlocks.STORAGE_BLOCKS.stream().map(b -> (Block) b.get())
                                    .toArray(Block[]::new)).build(null));

    /**
     * Same list-to-array conversion as STORAGE, over ModBlocks.STORAGE_CHARGERS.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StorageChargerBlockEntity>> STORAGE_CHARGER =
            BLOCK_ENTITIES.register("storage_charger",
                    () -> BlockEntityType.Builder.of(StorageChargerBlockEntity::new,
                            ModBlocks.STORAGE_CHARGERS.stream().map(b -> (Block) b.get())
                                    .toArray(Block[]::new)).build(null));

    /**
     * Three pipe blocks share one FluidPipeBlockEntity type, the same pattern as CABLE.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FluidPipeBlockEntity>> FLUID_PIPE =
            BLOCK_ENTITIES.register("fluid_pipe",
                    () -> BlockEntityType.Builder.of(FluidPipeBlockEntity::new,
                            ModBlocks.COPPER_PIPE.get(), ModBlocks.STEEL_PIPE.get(),
                            ModBlocks.MAIN_PIPE.get()).build(null));

    /**
     * Tank blocks come from ModBlocks.TANK_BLOCKS, converted like STORAGE, so every block in that
     * list shares one TankBlockEntity type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TankBlockEntity>> TANK =
            BLOCK_ENTITIES.register("tank",
                    () -> BlockEntityType.Builder.of(TankBlockEntity::new,
                            ModBlocks.TANK_BLOCKS.stream().map(b -> (Block) b.get())
                                    .toArray(Block[]::new)).build(null));

    /**
     * No instances: all state lives in the static holders.
     */
    private ModBlockEntities() {
    }

    /**
     * Attaches the register to the mod event bus so its entries are built during block entity type
     * registration; the ModBlocks holders the suppliers read must be bound by then, and without
     * this call every holder here stays unbound.
     */
    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITIES.register(modEventBus);
    }
}
