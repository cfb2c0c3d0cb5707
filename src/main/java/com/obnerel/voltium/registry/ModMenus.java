/*
 * Registers Voltium's machine menu types in one deferred register under the voltium namespace.
 * Each type's factory runs on the client when the server opens a menu with extra data. It builds a
 * MachineMenu from the window id, the player inventory and the buffer, passing back the holder's
 * own menu type along with two counts. Some menus also pass a slot-place array from the matching
 * block entity and a flag. The diagnosed helper picks out a fixed subset of these types by
 * identity, and register attaches the register to the mod event bus.
 */
package com.obnerel.voltium.registry;

import com.obnerel.voltium.breeder.BreederControllerBlockEntity;
import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.orbital.OrbitalControllerBlockEntity;
import com.obnerel.voltium.reactor.ReactorControllerBlockEntity;
import com.obnerel.voltium.storage.StorageChargerBlockEntity;
import com.obnerel.voltium.zpe.ZpeControllerBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Voltium's menu types. Every type builds a client-side {@link MachineMenu}
 * from the network buffer with its own slot counts.
 */
public final class ModMenus {
    /**
     * No instances; all members are static.
     */
    private ModMenus() {}

    /**
     * All menu types share this one register, so their ids become voltium:coal_generator and so
     * on.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "voltium");

    /**
     * The factory reads COAL_GENERATOR back through its own holder. That lookup only happens when
     * a menu opens, after the field is set and the registry filled, so the self-reference is not
     * evaluated during class init.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<MachineMenu>> COAL_GENERATOR =
            MENUS.register("coal_generator",
                    () -> IMenuTypeExtension.create((id, inventory, buf) ->
                            MachineMenu.client(ModMenus.COAL_GENERATOR.get(), id, inventory, buf, 1, 5)));

    /**
     * The two counts passed to MachineMenu.client must match the menu the server builds for this
     * block, since slots are synced between the two sides by index.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<MachineMenu>> BOILER =
            MENUS.register("boiler",
                    () -> IMenuTypeExtension.create((id, inventory, buf) ->
                            MachineMenu.client(ModMenus.BOILER.get(), id, inventory, buf, 1, 18)));

    /**
     * Steam turbine, wind nacelle, water wheel and gas well all pass zero as the first count, and
     * diagnosed leaves all four out.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<MachineMenu>> STEAM_TURBINE =
            MENUS.register("steam_turbine",
                    () -> IMenuTypeExtension.create((id, inventory, buf) ->
                            MachineMenu.client(ModMenus.STEAM_TURBINE.get(), id, inventory, buf, 0, 6)));

    public static final DeferredHolder<MenuType<?>, MenuType<MachineMenu>> WIND_NACELLE =
            MENUS.register("wind_nacelle",
                    () -> IMenuTypeExtension.create((id, inventory, buf) ->
                            MachineMenu.client(ModMenus.WIND_NACELLE.get(), id, inventory, buf, 0, 5)));

    public static final DeferredHolder<MenuType<?>, MenuType<MachineMenu>> WATER_WHEEL =
            MENUS.register("water_wheel",
                    () -> IMenuTypeExtension.create((id, inventory, buf) ->
                            MachineMenu.client(ModMenus.WATER_WHEEL.get(), id, inventory, buf, 0, 5)));

    public static final DeferredHolder<MenuType<?>, MenuType<MachineMenu>> GAS_WELL =
            MENUS.register("gas_well",
                    () -> IMenuTypeExtension.create((id, inventory, buf) ->
                            MachineMenu.client(ModMenus.GAS_WELL.get(), id, inventory, buf, 0, 5)));

    public static final DeferredHolder<MenuType<?>, MenuType<MachineMenu>> GAS_TURBINE =
            MENUS.register("gas_turbine",
                    () -> IMenuTypeExtension.create((id, inventory, buf) ->
                            MachineMenu.client(ModMenus.GAS_TURBINE.get(), id, inventory, buf, 0, 20)));

    public static final DeferredHolder<MenuType<?>, MenuType<MachineMenu>> GEOTHERMAL =
            MENUS.register("geothermal",
                    () -> IMenuTypeExtension.create((id, inventory, buf) ->
                            MachineMenu.client(ModMenus.GEOTHERMAL.get(), id, inventory, buf, 0, 22)));

    public static final DeferredHolder<MenuType<?>, MenuType<MachineMenu>> SOLAR_TOWER =
            MENUS.register("solar_tower",
                    () -> IMenuTypeExtension.create((id, inventory, buf) ->
                            MachineMenu.client(ModMenus.SOLAR_TOWER.get(), id, inventory, buf, 0, 23)));

    /**
     * Reactor uses the longer overload that also takes its block entity's SLOT_PLACES, so slot
     * positions come from the constant that block entity class defines; breeder, orbital and zpe
     * do the same.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<MachineMenu>> REACTOR =
            MENUS.register("reactor",
                    () -> IMenuTypeExtension.create((id, inventory, buf) ->
                            MachineMenu.client(ModMenus.REACTOR.get(), id, inventory, buf, 2, 27, ReactorControllerBlockEntity.SLOT_PLACES)));

    public static final DeferredHolder<MenuType<?>, MenuType<MachineMenu>> BREEDER =
            MENUS.register("breeder",
                    () -> IMenuTypeExtension.create((id, inventory, buf) ->
                            MachineMenu.client(ModMenus.BREEDER.get(), id, inventory, buf, 3, 29, BreederControllerBlockEntity.SLOT_PLACES)));

    public static final DeferredHolder<MenuType<?>, MenuType<MachineMenu>> FUSION =
            MENUS.register("fusion",
                    () -> IMenuTypeExtension.create((id, inventory, buf) ->
                            MachineMenu.client(ModMenus.FUSION.get(), id, inventory, buf, 0, 22)));

    /**
     * Deuterium extractor, air separator and cryo station are plain two-count menus outside the
     * diagnosed set.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<MachineMenu>> DEUTERIUM_EXTRACTOR =
            MENUS.register("deuterium_extractor",
                    () -> IMenuTypeExtension.create((id, inventory, buf) ->
                            MachineMenu.client(ModMenus.DEUTERIUM_EXTRACTOR.get(), id, inventory, buf, 0, 8)));

    public static final DeferredHolder<MenuType<?>, MenuType<MachineMenu>> AIR_SEPARATOR =
            MENUS.register("air_separator",
                    () -> IMenuTypeExtension.create((id, inventory, buf) ->
                            MachineMenu.client(ModMenus.AIR_SEPARATOR.get(), id, inventory, buf, 0, 6)));

    public static final DeferredHolder<MenuType<?>, MenuType<MachineMenu>> CRYO_STATION =
            MENUS.register("cryo_station",
                    () -> IMenuTypeExtension.create((id, inventory, buf) ->
                            MachineMenu.client(ModMenus.CRYO_STATION.get(), id, inventory, buf, 0, 6)));

    public static final DeferredHolder<MenuType<?>, MenuType<MachineMenu>> ORBITAL =
            MENUS.register("orbital",
                    () -> IMenuTypeExtension.create((id, inventory, buf) ->
                            MachineMenu.client(ModMenus.ORBITAL.get(), id, inventory, buf, 1, 22, OrbitalControllerBlockEntity.SLOT_PLACES)));

    /**
     * Antimatter and singularity pass zero first counts yet are in the diagnosed set, so diagnosed
     * does not depend on the counts.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<MachineMenu>> ANTIMATTER =
            MENUS.register("antimatter",
                    () -> IMenuTypeExtension.create((id, inventory, buf) ->
                            MachineMenu.client(ModMenus.ANTIMATTER.get(), id, inventory, buf, 0, 27)));

    public static final DeferredHolder<MenuType<?>, MenuType<MachineMenu>> SINGULARITY =
            MENUS.register("singularity",
                    () -> IMenuTypeExtension.create((id, inventory, buf) ->
                            MachineMenu.client(ModMenus.SINGULARITY.get(), id, inventory, buf, 0, 28)));

    public static final DeferredHolder<MenuType<?>, MenuType<MachineMenu>> ZPE =
            MENUS.register("zpe",
                    () -> IMenuTypeExtension.create((id, inventory, buf) ->
                            MachineMenu.client(ModMenus.ZPE.get(), id, inventory, buf, 4, 30, ZpeControllerBlockEntity.SLOT_PLACES)));

    // No slot places; last flag false.
    public static final DeferredHolder<MenuType<?>, MenuType<MachineMenu>> STORAGE =
            MENUS.register("storage",
                    () -> IMenuTypeExtension.create((id, inventory, buf) ->
                            MachineMenu.client(ModMenus.STORAGE.get(), id, inventory, buf, 0, 33, null, false)));

    /**
     * Like storage, this calls the eight-argument overload, but passes its block entity's
     * SLOT_PLACES and true where storage passes null and false.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<MachineMenu>> STORAGE_CHARGER =
            MENUS.register("storage_charger",
                    () -> IMenuTypeExtension.create((id, inventory, buf) ->
                            MachineMenu.client(ModMenus.STORAGE_CHARGER.get(), id, inventory, buf, 8,
                                    9, StorageChargerBlockEntity.SLOT_PLACES, true)));

    /** Whether the menu type belongs to the diagnosed tiers. */
    public static boolean diagnosed(MenuType<?> type) {
        // Compares by reference against each resolved holder, so it must only run once the menu
        // registry is populated. For example, REACTOR's type returns true, while COAL_GENERATOR,
        // STEAM_TURBINE, the extractor, the separator, the cryo station and both storage menus
        // return false, as does null.
        return type == BOILER.get() || type == GAS_TURBINE.get() || type == GEOTHERMAL.get()
                || type == SOLAR_TOWER.get() || type == REACTOR.get() || type == BREEDER.get()
                || type == FUSION.get() || type == ORBITAL.get() || type == ANTIMATTER.get()
                || type == SINGULARITY.get() || type == ZPE.get();
    }

    /**
     * Call with the mod event bus during mod construction, before any menu holder is read.
     */
    public static void register(IEventBus modEventBus) {
        MENUS.register(modEventBus);
    }
}
