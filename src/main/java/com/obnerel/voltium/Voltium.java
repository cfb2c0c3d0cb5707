/*
 * Serves as the mod's entry point: the loader builds this class with the mod event bus and
 * container, and the constructor attaches the content registers, the creative tab register and a
 * capability listener to that bus. It also adds two game-bus listeners: one drops each level's
 * multiblock, wind, gas-well, solar and network state on unload, and the other ticks the cable,
 * storage, fluid pipe and tank networks after each level tick. registerCapabilities maps block
 * entity types to the energy, fluid and item handlers they hand out, and multiblock ports return
 * null until they belong to a structure. Every get() on a registered entry runs inside a lambda or
 * an event listener, never during class initialisation, because holders are only bound once the
 * registry events fire.
 */
package com.obnerel.voltium;

import com.mojang.logging.LogUtils;
import com.obnerel.voltium.cable.CableNetworks;
import com.obnerel.voltium.gas.GasWellIndex;
import com.obnerel.voltium.multiblock.MultiblockIndex;
import com.obnerel.voltium.pipe.FluidPipeNetworks;
import com.obnerel.voltium.registry.ModBlockEntities;
import com.obnerel.voltium.registry.ModBlocks;
import com.obnerel.voltium.registry.ModComponents;
import com.obnerel.voltium.registry.ModFluids;
import com.obnerel.voltium.registry.ModMenus;
import com.obnerel.voltium.rotor.WindIndex;
import com.obnerel.voltium.solar.SolarIndex;
import com.obnerel.voltium.storage.StorageNetworks;
import com.obnerel.voltium.tank.TankNetworks;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.fluids.capability.wrappers.FluidBucketWrapper;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

/**
 * The loader finds this class through the annotation and matches its value against the mod id in
 * the mod's metadata, so MODID and that declaration must stay equal.
 */
@Mod(Voltium.MODID)
public class Voltium {
    /**
     * Also serves as the namespace passed to CREATIVE_MODE_TABS, so the tab registered below gets
     * the id voltium:main.
     */
    public static final String MODID = "voltium";

    /**
     * Shared logger for this class; the constructor uses it once to report that loading finished.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    // Creative tab: one home tab for every Voltium item, placed after the
    // Combat tab.
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * The builder runs in a supplier only when the tab registry is populated, and the icon and
     * displayItems lambdas run later still. By then the ModBlocks holders they read are bound;
     * calling get() on them outside these lambdas at class initialisation would touch unbound
     * holders.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN_TAB =
            CREATIVE_MODE_TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.voltium"))
                    .withTabsBefore(CreativeModeTabs.COMBAT)
                    .icon(() -> ModBlocks.COAL_GENERATOR_ITEM.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // The accept order is the order players see, and entries are grouped by
                        // machine family with each family's parts listed together. Vanilla may run
                        // displayItems again whenever the tab contents are rebuilt, so this lambda
                        // should only add items and change nothing else.
                        output.accept(ModBlocks.COAL_GENERATOR_ITEM.get());
                        output.accept(ModBlocks.BOILER_CONTROLLER_ITEM.get());
                        output.accept(ModBlocks.BOILER_CASING_ITEM.get());
                        output.accept(ModBlocks.BOILER_PORT_ITEM.get());
                        output.accept(ModBlocks.STEAM_TURBINE_ITEM.get());
                        output.accept(ModBlocks.WIND_NACELLE_ITEM.get());
                        output.accept(ModBlocks.WIND_MAST_ITEM.get());
                        output.accept(ModBlocks.WATER_WHEEL_ITEM.get());
                        output.accept(ModBlocks.GAS_WELL_ITEM.get());
                        output.accept(ModBlocks.GAS_TURBINE_CONTROLLER_ITEM.get());
                        output.accept(ModBlocks.GAS_TURBINE_CASING_ITEM.get());
                        output.accept(ModBlocks.GAS_TURBINE_ROTOR_ITEM.get());
                        output.accept(ModBlocks.GAS_TURBINE_INTAKE_ITEM.get());
                        output.accept(ModBlocks.GAS_TURBINE_EXHAUST_ITEM.get());
                        output.accept(ModBlocks.GAS_TURBINE_PORT_ITEM.get());
                        output.accept(ModBlocks.GEO_CONTROLLER_ITEM.get());
                        output.accept(ModBlocks.GEO_CASING_ITEM.get());
                        output.accept(ModBlocks.GEO_PIPE_ITEM.get());
                        output.accept(ModBlocks.GEO_VENT_ITEM.get());
                        output.accept(ModBlocks.GEO_PORT_ITEM.get());
                        output.accept(ModBlocks.SOLAR_TOWER_CONTROLLER_ITEM.get());
                        output.accept(ModBlocks.SOLAR_TOWER_CASING_ITEM.get());
                        output.accept(ModBlocks.SOLAR_RECEIVER_ITEM.get());
                        output.accept(ModBlocks.SOLAR_SALT_TANK_ITEM.get());
                        output.accept(ModBlocks.SOLAR_TOWER_PORT_ITEM.get());
                        output.accept(ModBlocks.SOLAR_MIRROR_ITEM.get());
                        output.accept(ModBlocks.REACTOR_CONTROLLER_ITEM.get());
                        output.accept(ModBlocks.REACTOR_CASING_ITEM.get());
                        output.accept(ModBlocks.REACTOR_GLASS_ITEM.get());
                        output.accept(ModBlocks.REACTOR_PORT_ITEM.get());
                        output.accept(ModBlocks.REACTOR_FUEL_CELL_ITEM.get());
                        output.accept(ModBlocks.REACTOR_CONTROL_ROD_ITEM.get());
                        output.accept(ModBlocks.FUEL_ROD.get());
                        output.accept(ModBlocks.SPENT_FUEL_ROD.get());
                        output.accept(ModBlocks.BREEDER_CONTROLLER_ITEM.get());
                        output.accept(ModBlocks.BREEDER_CASING_ITEM.get());
                        output.accept(ModBlocks.BREEDER_GLASS_ITEM.get());
                        output.accept(ModBlocks.BREEDER_PORT_ITEM.get());
                        output.accept(ModBlocks.BREEDER_CORE_ITEM.get());
                        output.accept(ModBlocks.BREEDER_BLANKET_ITEM.get());
                        output.accept(ModBlocks.BREEDER_COOLANT_TANK_ITEM.get());
                        output.accept(ModBlocks.BREEDER_FUEL_ROD.get());
                        output.accept(ModBlocks.FUSION_CONTROLLER_ITEM.get());
                        output.accept(ModBlocks.FUSION_CASING_ITEM.get());
                        output.accept(ModBlocks.FUSION_GLASS_ITEM.get());
                        output.accept(ModBlocks.FUSION_COIL_ITEM.get());
                        output.accept(ModBlocks.FUSION_SOLENOID_ITEM.get());
                        output.accept(ModBlocks.FUSION_PORT_ITEM.get());
                        output.accept(ModBlocks.DEUTERIUM_EXTRACTOR_ITEM.get());
                        output.accept(ModBlocks.ORBITAL_CONTROLLER_ITEM.get());
                        output.accept(ModBlocks.ORBITAL_FRAME_ITEM.get());
                        output.accept(ModBlocks.ORBITAL_ANTENNA_ITEM.get());
                        output.accept(ModBlocks.ORBITAL_FOCUS_ITEM.get());
                        output.accept(ModBlocks.ORBITAL_PORT_ITEM.get());
                        output.accept(ModBlocks.POWER_SATELLITE.get());
                        output.accept(ModBlocks.ANTIMATTER_CONTROLLER_ITEM.get());
                        output.accept(ModBlocks.ANTIMATTER_CASING_ITEM.get());
                        output.accept(ModBlocks.ANTIMATTER_GLASS_ITEM.get());
                        output.accept(ModBlocks.ANTIMATTER_MAGNET_ITEM.get());
                        output.accept(ModBlocks.ANTIMATTER_CORE_ITEM.get());
                        output.accept(ModBlocks.ANTIMATTER_BEAM_PIPE_ITEM.get());
                        output.accept(ModBlocks.ANTIMATTER_PORT_ITEM.get());
                        output.accept(ModBlocks.SINGULARITY_CONTROLLER_ITEM.get());
                        output.accept(ModBlocks.SINGULARITY_FRAME_ITEM.get());
                        output.accept(ModBlocks.SINGULARITY_EMITTER_ITEM.get());
                        output.accept(ModBlocks.SINGULARITY_LENS_ITEM.get());
                        output.accept(ModBlocks.SINGULARITY_PORT_ITEM.get());
                        output.accept(ModBlocks.ZPE_CONTROLLER_ITEM.get());
                        output.accept(ModBlocks.ZPE_CASING_ITEM.get());
                        output.accept(ModBlocks.ZPE_GLASS_ITEM.get());
                        output.accept(ModBlocks.ZPE_PLATE_ITEM.get());
                        output.accept(ModBlocks.ZPE_CORE_ITEM.get());
                        output.accept(ModBlocks.ZPE_PORT_ITEM.get());
                        output.accept(ModBlocks.ZPE_STABILIZER.get());
                        output.accept(ModBlocks.URANIUM_ORE_ITEM.get());
                        output.accept(ModBlocks.DEEPSLATE_URANIUM_ORE_ITEM.get());
                        output.accept(ModBlocks.RAW_URANIUM.get());
                        output.accept(ModBlocks.URANIUM_INGOT.get());
                        output.accept(ModBlocks.COPPER_CABLE_ITEM.get());
                        output.accept(ModBlocks.INSULATED_COPPER_CABLE_ITEM.get());
                        output.accept(ModBlocks.MEDIUM_VOLTAGE_CABLE_ITEM.get());
                        output.accept(ModBlocks.INSULATED_MEDIUM_VOLTAGE_CABLE_ITEM.get());
                        output.accept(ModBlocks.HIGH_VOLTAGE_CABLE_ITEM.get());
                        output.accept(ModBlocks.INSULATED_HIGH_VOLTAGE_CABLE_ITEM.get());
                        output.accept(ModBlocks.SUPERCONDUCTOR_CABLE_ITEM.get());
                        output.accept(ModBlocks.AIR_SEPARATOR_ITEM.get());
                        output.accept(ModBlocks.CRYO_STATION_ITEM.get());
                        output.accept(ModBlocks.LIQUID_NITROGEN_BUCKET.get());
                        output.accept(ModBlocks.FIELD_CONDUCTOR_ITEM.get());
                        output.accept(ModBlocks.WRENCH.get());
                        // The iteration order of STORAGE_BLOCKS and STORAGE_CHARGERS decides where
                        // their items appear. Vanilla's tab output rejects the same stack being
                        // added twice, so an item listed individually above must not also sit in
                        // one of these collections.
                        ModBlocks.STORAGE_BLOCKS.forEach(b -> output.accept(b.get()));
                        ModBlocks.STORAGE_CHARGERS.forEach(b -> output.accept(b.get()));
                        output.accept(ModBlocks.COPPER_PIPE_ITEM.get());
                        output.accept(ModBlocks.STEEL_PIPE_ITEM.get());
                        output.accept(ModBlocks.MAIN_PIPE_ITEM.get());
                        // Tanks close the list; like the storage collections, each holder is
                        // resolved with get() at display time, after registration has bound it.
                        ModBlocks.TANK_BLOCKS.forEach(b -> output.accept(b.get()));
                    })
                    .build());

    /**
     * NeoForge passes the mod's own event bus and container here. modEventBus carries registration
     * and setup events, while NeoForge.EVENT_BUS below carries in-game events such as level ticks
     * and unloads.
     */
    public Voltium(IEventBus modEventBus, ModContainer modContainer) {
        // Register the deferred registers
        ModBlocks.register(modEventBus);
        ModFluids.register(modEventBus);
        // The block entity types registered here are the keys that registerCapabilities reads with
        // get(), so that listener depends on this register being attached.
        ModBlockEntities.register(modEventBus);
        ModMenus.register(modEventBus);
        ModComponents.register(modEventBus);
        // Without this line MAIN_TAB is never bound and the tab defined above never appears.
        CREATIVE_MODE_TABS.register(modEventBus);

        // Expose energy, fluid and item handlers on Voltium's blocks so
        // cables, pipes and other mods can interact with them.
        modEventBus.addListener(Voltium::registerCapabilities);

        // Forget each level's indexes and networks when it unloads, so no
        // stale entries outlive the level.
        NeoForge.EVENT_BUS.addListener(LevelEvent.Unload.class, e -> {
            // getLevel() yields a LevelAccessor. Only a full Level is passed on, since every
            // forget method here takes a Level; other accessors are skipped. Any new per-level
            // index or network must add its forget call in this block, or its entries for an
            // unloaded level stay referenced.
            if (e.getLevel() instanceof Level level) {
                MultiblockIndex.forget(level);
                WindIndex.forget(level);
                GasWellIndex.forget(level);
                SolarIndex.forget(level);
                // The four network registries cleared from here on are the same four ticked below;
                // the index classes above are only cleared from this class, never ticked.
                CableNetworks.forget(level);
                StorageNetworks.forget(level);
                FluidPipeNetworks.forget(level);
                TankNetworks.forget(level);
            }
        });

        // Tick the cable, storage, pipe and tank networks once per level tick.
        NeoForge.EVENT_BUS.addListener(LevelTickEvent.Post.class, e -> {
            // Post fires after the level has finished its own tick. The call order means cables
            // are processed before storage and fluid pipes before tanks within one tick. Nothing
            // here checks the side, so each tick method receives whatever level the event carries.
            CableNetworks.tick(e.getLevel());
            StorageNetworks.tick(e.getLevel());
            FluidPipeNetworks.tick(e.getLevel());
            TankNetworks.tick(e.getLevel());
        });

        // Register our mod's ModConfigSpec so that FML can create and load the config file for us
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        // Logged once, after every listener and the config above have been attached.
        LOGGER.info("{} loaded", MODID);
    }

    /**
     * Runs on the mod bus during capability registration, when the registries are already bound,
     * so the get() calls on block entity types are valid here. Each provider receives the block
     * entity and the queried side, which NeoForge may pass as null for side-less queries.
     * Returning null reports that the capability is absent on that query. Only the water wheel,
     * cable and fluid pipe providers look at the side; the rest answer the same way on every face.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Coal generator: energy and its item port.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.COAL_GENERATOR.get(), (machine, side) -> machine.energy());
        // From any face the lookup returns whatever itemPort() gives, because the side argument is
        // ignored.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.COAL_GENERATOR.get(), (machine, side) -> machine.itemPort());
        // Boiler: fluid tanks and its item port.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.BOILER_CONTROLLER.get(), (machine, side) -> machine.fluids());
        // Each query calls the accessor again, so this registration caches no handler of its own.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.BOILER_CONTROLLER.get(), (machine, side) -> machine.itemPort());
        // Boiler ports only expose handlers while attached to a boiler.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.BOILER_PORT.get(),
                (port, side) -> port.boiler() != null ? port.fluids() : null);
        // The boiler() check is repeated for the item handler, so an unattached port offers
        // neither fluids nor items.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.BOILER_PORT.get(),
                (port, side) -> port.boiler() != null ? port.items() : null);
        // Steam turbine: energy and fluids.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.STEAM_TURBINE.get(), (machine, side) -> machine.energy());
        // The same fluids() handler serves every face, whichever side a pipe attaches from.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.STEAM_TURBINE.get(), (machine, side) -> machine.fluids());
        // Wind turbine: the nacelle and every mast block expose the nacelle's energy.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.WIND_NACELLE.get(), (machine, side) -> machine.energy());
        // The mast is registered by block rather than by block entity type. Its provider therefore
        // works from level and position, resolving the owning nacelle through WindIndex, and
        // ignores the blockEntity and side arguments.
        event.registerBlock(Capabilities.EnergyStorage.BLOCK,
                (level, pos, state, blockEntity, side) -> {
                    // When WindIndex has no nacelle recorded for this position, the result is null
                    // and the mast exposes no energy.
                    var nacelle = WindIndex.at(level, pos);
                    return nacelle != null ? nacelle.energy() : null;
                }, ModBlocks.WIND_MAST.get());
        // Water wheel: energy only on the faces it gives to.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.WATER_WHEEL.get(),
                (machine, side) -> machine.gives(side) ? machine.energy() : null);
        // Gas well: fluids.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.GAS_WELL.get(), (machine, side) -> machine.fluids());
        // Gas turbine: fluids and energy.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.GAS_TURBINE_CONTROLLER.get(),
                (machine, side) -> machine.fluids());
        // The controller answers for fluids and energy with no attachment check, unlike the port
        // providers that follow.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.GAS_TURBINE_CONTROLLER.get(),
                (machine, side) -> machine.energy());
        // …and its ports, while attached to a turbine.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.GAS_TURBINE_PORT.get(),
                (port, side) -> port.turbine() != null ? port.fluids() : null);
        // Both port providers test turbine() separately, so the port's fluids and energy appear
        // and disappear together.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.GAS_TURBINE_PORT.get(),
                (port, side) -> port.turbine() != null ? port.energy() : null);
        // Geothermal plant: fluids and energy on the controller and its ports.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.GEO_CONTROLLER.get(), (machine, side) -> machine.fluids());
        // The geothermal controller exposes energy unconditionally; only the ports below are
        // gated.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.GEO_CONTROLLER.get(), (machine, side) -> machine.energy());
        // Geothermal ports gate on plant() being non-null, the same pattern as the boiler and gas
        // turbine ports.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.GEO_PORT.get(),
                (port, side) -> port.plant() != null ? port.fluids() : null);
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.GEO_PORT.get(),
                (port, side) -> port.plant() != null ? port.energy() : null);
        // Solar tower: energy on the controller and its ports.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.SOLAR_TOWER_CONTROLLER.get(),
                (machine, side) -> machine.energy());
        // Solar tower ports offer energy only; no fluid or item capability is registered for the
        // tower here.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.SOLAR_TOWER_PORT.get(),
                (port, side) -> port.tower() != null ? port.energy() : null);
        // Reactor: fluids, energy and fuel rods on the controller and its ports.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.REACTOR_CONTROLLER.get(), (machine, side) -> machine.fluids());
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.REACTOR_CONTROLLER.get(), (machine, side) -> machine.energy());
        // rodPort() is the reactor's item handler. Ports expose the matching rods() handler below
        // under the reactor() check.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.REACTOR_CONTROLLER.get(), (machine, side) -> machine.rodPort());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.REACTOR_PORT.get(),
                (port, side) -> port.reactor() != null ? port.fluids() : null);
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.REACTOR_PORT.get(),
                (port, side) -> port.reactor() != null ? port.energy() : null);
        // All three reactor port capabilities share the reactor() null check, so an unattached
        // port exposes nothing.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.REACTOR_PORT.get(),
                (port, side) -> port.reactor() != null ? port.rods() : null);
        // Breeder: fluids, energy and rods on the controller and its ports.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.BREEDER_CONTROLLER.get(), (machine, side) -> machine.fluids());
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.BREEDER_CONTROLLER.get(), (machine, side) -> machine.energy());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.BREEDER_CONTROLLER.get(), (machine, side) -> machine.rodPort());
        // Breeder ports test hall(); when it is null, all three port handlers are hidden.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.BREEDER_PORT.get(),
                (port, side) -> port.hall() != null ? port.fluids() : null);
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.BREEDER_PORT.get(),
                (port, side) -> port.hall() != null ? port.energy() : null);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.BREEDER_PORT.get(),
                (port, side) -> port.hall() != null ? port.rods() : null);
        // Deuterium extractor: fluids and energy.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.DEUTERIUM_EXTRACTOR.get(), (machine, side) -> machine.fluids());
        // No port type is registered for the extractor here, so fluids and energy come straight
        // from the machine with no gate.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.DEUTERIUM_EXTRACTOR.get(), (machine, side) -> machine.energy());
        // Fusion: fluids and energy on the controller and its ring ports.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.FUSION_CONTROLLER.get(), (machine, side) -> machine.fluids());
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.FUSION_CONTROLLER.get(), (machine, side) -> machine.energy());
        // Fusion ports test ring(), as the antimatter ports do further down. Each is its own block
        // entity type, so the two sets of registrations are independent.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.FUSION_PORT.get(),
                (port, side) -> port.ring() != null ? port.fluids() : null);
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.FUSION_PORT.get(),
                (port, side) -> port.ring() != null ? port.energy() : null);
        // Orbital: energy and item port on the controller, energy on its ports.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.ORBITAL_CONTROLLER.get(), (machine, side) -> machine.energy());
        // The orbital controller's item handler is itemPort(); its ports carry energy only, gated
        // on field().
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.ORBITAL_CONTROLLER.get(), (machine, side) -> machine.itemPort());
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.ORBITAL_PORT.get(),
                (port, side) -> port.field() != null ? port.energy() : null);
        // Antimatter: fluids and energy on the controller and its ports.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.ANTIMATTER_CONTROLLER.get(), (machine, side) -> machine.fluids());
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.ANTIMATTER_CONTROLLER.get(), (machine, side) -> machine.energy());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.ANTIMATTER_PORT.get(),
                (port, side) -> port.ring() != null ? port.fluids() : null);
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.ANTIMATTER_PORT.get(),
                (port, side) -> port.ring() != null ? port.energy() : null);
        // Singularity: energy and matter items on the controller and its ports.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.SINGULARITY_CONTROLLER.get(), (machine, side) -> machine.energy());
        // The singularity controller's item handler is matter(), while its ports expose items()
        // under the cage() check.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.SINGULARITY_CONTROLLER.get(), (machine, side) -> machine.matter());
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.SINGULARITY_PORT.get(),
                (port, side) -> port.cage() != null ? port.energy() : null);
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.SINGULARITY_PORT.get(),
                (port, side) -> port.cage() != null ? port.items() : null);
        // ZPE tower: energy and item port on the controller, energy on its
        // ports.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.ZPE_CONTROLLER.get(), (machine, side) -> machine.energy());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.ZPE_CONTROLLER.get(), (machine, side) -> machine.itemPort());
        // ZPE ports test tower(), as the solar tower ports do, but each provider is bound to its
        // own block entity type.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.ZPE_PORT.get(),
                (port, side) -> port.tower() != null ? port.energy() : null);
        // Cables: a per-side energy face.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.CABLE.get(), (cable, side) -> cable.energy(side));
        // Air separator: fluids and energy.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.AIR_SEPARATOR.get(), (machine, side) -> machine.fluids());
        // The air separator follows the ungated pattern of the other single-block machines. The
        // cable and fluid pipe providers after it pass the side on to the block entity instead.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.AIR_SEPARATOR.get(), (machine, side) -> machine.energy());
        // Cryo station: fluids.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.CRYO_STATION.get(), (machine, side) -> machine.fluids());
        // Storage blocks: energy.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.STORAGE.get(), (storage, side) -> storage.energy());
        // Storage charger: item automation.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.STORAGE_CHARGER.get(), (charger, side) -> charger.automation());
        // Fluid pipes: a per-side fluid face.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.FLUID_PIPE.get(), (pipe, side) -> pipe.fluids(side));
        // Fluid tanks: the same handler on every face.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.TANK.get(), (tank, side) -> tank.fluids());
        // Liquid nitrogen bucket: a standard bucket fluid wrapper.
        event.registerItem(Capabilities.FluidHandler.ITEM,
                (stack, ctx) -> new FluidBucketWrapper(stack),
                ModBlocks.LIQUID_NITROGEN_BUCKET.get());
    }
}
