/*
 * Registers Voltium's four fluids into two deferred registers under the voltium namespace, one for
 * NeoForge fluid types and one for vanilla fluids. Each fluid contributes a type plus a source and
 * a flowing fluid. The two fluid suppliers build their properties through a private helper that
 * ties the three holders together, so each fluid can reach its type and its counterpart. Nothing
 * is created until register attaches both registers to the mod event bus and the registry events
 * run the suppliers.
 */
package com.obnerel.voltium.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Voltium's fluids.
 *
 * <p>Each fluid is a {@link FluidType} (density, viscosity, temperature) plus
 * two concrete {@link Fluid} instances (source and flowing).
 */
public final class ModFluids {
    /**
     * No instances; all state is in static holders.
     */
    private ModFluids() {}

    /**
     * Fluid types go into NeoForge's own registry, so an id such as voltium:steam here does not
     * clash with the same id in FLUIDS.
     */
    public static final DeferredRegister<FluidType> FLUID_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "voltium");

    /**
     * Source and flowing fluids are registered separately, so each fluid takes two ids here, such
     * as steam and flowing_steam.
     */
    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(Registries.FLUID, "voltium");

    // --- Steam ---

    public static final DeferredHolder<FluidType, FluidType> STEAM_TYPE = FLUID_TYPES.register("steam",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid_type.voltium.steam")
                    .density(-500)
                    .viscosity(200)
                    .temperature(400)));

    /**
     * The properties are built inside the supplier, not at class load: while static fields
     * initialise, FLOWING_STEAM is not yet assigned when this line runs, so calling steam()
     * eagerly would capture a null holder.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> STEAM =
            FLUIDS.register("steam", () -> new BaseFlowingFluid.Source(steam()));

    /**
     * Gets its own Properties object from the same helper, so source and flowing share the type
     * and counterpart holders but not the properties instance.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLOWING_STEAM =
            FLUIDS.register("flowing_steam", () -> new BaseFlowingFluid.Flowing(steam()));

    // --- Fuel gases ---

    public static final DeferredHolder<FluidType, FluidType> NATURAL_GAS_TYPE = FLUID_TYPES.register("natural_gas",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid_type.voltium.natural_gas")
                    .density(-300)
                    .viscosity(100)
                    .temperature(290)));

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> NATURAL_GAS =
            FLUIDS.register("natural_gas", () -> new BaseFlowingFluid.Source(naturalGas()));

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLOWING_NATURAL_GAS =
            FLUIDS.register("flowing_natural_gas", () -> new BaseFlowingFluid.Flowing(naturalGas()));

    // --- Deuterium ---

    public static final DeferredHolder<FluidType, FluidType> DEUTERIUM_TYPE = FLUID_TYPES.register("deuterium",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid_type.voltium.deuterium")
                    .density(-400)
                    .viscosity(100)
                    .temperature(290)));

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> DEUTERIUM =
            FLUIDS.register("deuterium", () -> new BaseFlowingFluid.Source(deuterium()));

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLOWING_DEUTERIUM =
            FLUIDS.register("flowing_deuterium", () -> new BaseFlowingFluid.Flowing(deuterium()));

    // --- Liquid nitrogen ---

    /** Cryogenic liquid: positive density, 77 K. */
    public static final DeferredHolder<FluidType, FluidType> LIQUID_NITROGEN_TYPE = FLUID_TYPES.register("liquid_nitrogen",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid_type.voltium.liquid_nitrogen")
                    .density(808)
                    .viscosity(160)
                    .temperature(77)));

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> LIQUID_NITROGEN =
            FLUIDS.register("liquid_nitrogen", () -> new BaseFlowingFluid.Source(liquidNitrogen()));

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLOWING_LIQUID_NITROGEN =
            FLUIDS.register("flowing_liquid_nitrogen", () -> new BaseFlowingFluid.Flowing(liquidNitrogen()));

    /** Liquid nitrogen is the only fluid here with a bucket. */
    private static BaseFlowingFluid.Properties liquidNitrogen() {
        // The bucket is taken from the ModBlocks holder rather than defined in this class, linking
        // that item to this fluid.
        return new BaseFlowingFluid.Properties(LIQUID_NITROGEN_TYPE, LIQUID_NITROGEN, FLOWING_LIQUID_NITROGEN)
                .bucket(ModBlocks.LIQUID_NITROGEN_BUCKET);
    }

    private static BaseFlowingFluid.Properties deuterium() {
        // Argument order is type, source, flowing; swapping the last two would make each fluid
        // report the other as its still or moving form.
        return new BaseFlowingFluid.Properties(DEUTERIUM_TYPE, DEUTERIUM, FLOWING_DEUTERIUM);
    }

    private static BaseFlowingFluid.Properties naturalGas() {
        return new BaseFlowingFluid.Properties(NATURAL_GAS_TYPE, NATURAL_GAS, FLOWING_NATURAL_GAS);
    }

    private static BaseFlowingFluid.Properties steam() {
        return new BaseFlowingFluid.Properties(STEAM_TYPE, STEAM, FLOWING_STEAM);
    }

    /**
     * Call with the mod event bus during mod construction; until then every holder here is unbound
     * and cannot return a value.
     */
    public static void register(IEventBus modEventBus) {
        FLUID_TYPES.register(modEventBus);
        FLUIDS.register(modEventBus);
    }
}
