/*
 * Wires the mod's client side into NeoForge. The constructor runs only on the client dist: it
 * registers a config screen factory and gives the number formatter a language supplier. A nested
 * subscriber on the mod event bus answers four registration events during client startup. Those
 * handlers bind menu types to screen constructors, add standalone models for renderers to fetch
 * later, attach block entity renderers to block entity types, and give four fluid types their
 * still and flowing textures; NeoForge decides when each fires, and no handler calls another.
 */
package com.obnerel.voltium;

import com.obnerel.voltium.client.AirSeparatorScreen;
import com.obnerel.voltium.client.AntimatterRingRenderer;
import com.obnerel.voltium.client.AntimatterScreen;
import com.obnerel.voltium.client.BoilerScreen;
import com.obnerel.voltium.client.BreederScreen;
import com.obnerel.voltium.client.CoalGeneratorScreen;
import com.obnerel.voltium.client.CryoStationScreen;
import com.obnerel.voltium.client.DeuteriumExtractorScreen;
import com.obnerel.voltium.client.FusionPlasmaRenderer;
import com.obnerel.voltium.client.FusionScreen;
import com.obnerel.voltium.client.GasTurbineScreen;
import com.obnerel.voltium.client.GasWellScreen;
import com.obnerel.voltium.client.GeothermalScreen;
import com.obnerel.voltium.client.OrbitalBeamRenderer;
import com.obnerel.voltium.client.OrbitalScreen;
import com.obnerel.voltium.client.PipeFluidRenderer;
import com.obnerel.voltium.client.ReactorScreen;
import com.obnerel.voltium.client.RotorRenderer;
import com.obnerel.voltium.client.SingularityRenderer;
import com.obnerel.voltium.client.SingularityScreen;
import com.obnerel.voltium.client.SolarMirrorRenderer;
import com.obnerel.voltium.client.SolarTowerScreen;
import com.obnerel.voltium.client.SteamTurbineScreen;
import com.obnerel.voltium.client.StorageChargerScreen;
import com.obnerel.voltium.client.StorageScreen;
import com.obnerel.voltium.client.TankFluidRenderer;
import com.obnerel.voltium.client.WaterWheelScreen;
import com.obnerel.voltium.client.WindNacelleScreen;
import com.obnerel.voltium.client.ZpeScreen;
import com.obnerel.voltium.client.ZpeTowerRenderer;
import com.obnerel.voltium.machine.NumberText;
import com.obnerel.voltium.registry.ModBlockEntities;
import com.obnerel.voltium.registry.ModMenus;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/** Client-only setup: menu screens, renderers, models, fluid textures. */
@Mod(value = "voltium", dist = Dist.CLIENT)
public class VoltiumClient {

    /**
     * NeoForge passes in the ModContainer when it builds this class. Because of dist = Dist.CLIENT
     * the class is never loaded on a dedicated server, so client-only classes such as Minecraft
     * can be referenced here without breaking a server.
     */
    public VoltiumClient(ModContainer container) {
        // ConfigurationScreen::new becomes the factory behind the mod list's config button;
        // NeoForge's generic screen builds its entries from the mod's registered config specs, so
        // this line needs no change when config entries are added.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        // NumberText formats per player language; supply the live language lazily so it
        // tracks in-game language changes.
        NumberText.language(() -> Minecraft.getInstance().getLanguageManager().getSelected());
    }

    @EventBusSubscriber(modid = "voltium", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static class ClientModBusEvents {

        /**
         * Each call pairs a menu type from ModMenus with a screen constructor. Calling get() on
         * these holders is valid here because registries are filled before this event fires. When
         * the server opens a menu, the client looks up its type in this table to build the screen,
         * so a new menu type needs a line here or no screen will open for it.
         */
        @SubscribeEvent
        static void onRegisterScreens(RegisterMenuScreensEvent event) {
            event.register(ModMenus.COAL_GENERATOR.get(), CoalGeneratorScreen::new);
            event.register(ModMenus.BOILER.get(), BoilerScreen::new);
            event.register(ModMenus.STEAM_TURBINE.get(), SteamTurbineScreen::new);
            event.register(ModMenus.WIND_NACELLE.get(), WindNacelleScreen::new);
            event.register(ModMenus.WATER_WHEEL.get(), WaterWheelScreen::new);
            event.register(ModMenus.GAS_WELL.get(), GasWellScreen::new);
            event.register(ModMenus.GAS_TURBINE.get(), GasTurbineScreen::new);
            event.register(ModMenus.GEOTHERMAL.get(), GeothermalScreen::new);
            event.register(ModMenus.SOLAR_TOWER.get(), SolarTowerScreen::new);
            event.register(ModMenus.REACTOR.get(), ReactorScreen::new);
            event.register(ModMenus.BREEDER.get(), BreederScreen::new);
            event.register(ModMenus.FUSION.get(), FusionScreen::new);
            event.register(ModMenus.ORBITAL.get(), OrbitalScreen::new);
            event.register(ModMenus.ANTIMATTER.get(), AntimatterScreen::new);
            event.register(ModMenus.SINGULARITY.get(), SingularityScreen::new);
            event.register(ModMenus.ZPE.get(), ZpeScreen::new);
            event.register(ModMenus.DEUTERIUM_EXTRACTOR.get(), DeuteriumExtractorScreen::new);
            event.register(ModMenus.AIR_SEPARATOR.get(), AirSeparatorScreen::new);
            event.register(ModMenus.CRYO_STATION.get(), CryoStationScreen::new);
            event.register(ModMenus.STORAGE.get(), StorageScreen::new);
            event.register(ModMenus.STORAGE_CHARGER.get(), StorageChargerScreen::new);
        }

        /**
         * Models that are used only by renderers and not by any block state are not baked unless
         * they are listed here. Registering each key lets the renderer look up the same key at
         * draw time, so a model key added to a renderer must also be added to this list.
         */
        @SubscribeEvent
        static void onRegisterModels(ModelEvent.RegisterAdditional event) {
            event.register(RotorRenderer.WIND_ROTOR);
            // The wind rotor's separate parts (hub + blades).
            event.register(RotorRenderer.WIND_ROTOR_HUB);
            event.register(RotorRenderer.WIND_ROTOR_BLADE);
            event.register(RotorRenderer.WATER_WHEEL_ROTOR);
            event.register(SolarMirrorRenderer.PANEL);
            event.register(FusionPlasmaRenderer.PLASMA);
            event.register(FusionPlasmaRenderer.PLASMA_CORNER);
            event.register(OrbitalBeamRenderer.BEAM);
            event.register(AntimatterRingRenderer.ORB);
        }

        /**
         * Each call hands a factory for one block entity type to the renderer table. The factory
         * receives a rendering context and is called again whenever renderers are rebuilt, for
         * example on a resource reload, so renderers should take what they need from that context
         * rather than cache it statically.
         */
        @SubscribeEvent
        static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // windRotor and waterWheel are factory methods on one renderer class, so both block
            // entity types share RotorRenderer's code while each type gets its own instance built
            // by its own method.
            event.registerBlockEntityRenderer(ModBlockEntities.WIND_NACELLE.get(), RotorRenderer::windRotor);
            event.registerBlockEntityRenderer(ModBlockEntities.WATER_WHEEL.get(), RotorRenderer::waterWheel);
            event.registerBlockEntityRenderer(ModBlockEntities.SOLAR_MIRROR.get(), SolarMirrorRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.FUSION_CONTROLLER.get(), FusionPlasmaRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.ORBITAL_CONTROLLER.get(), OrbitalBeamRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.ANTIMATTER_CONTROLLER.get(), AntimatterRingRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.SINGULARITY_CONTROLLER.get(), SingularityRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.ZPE_CONTROLLER.get(), ZpeTowerRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.FLUID_PIPE.get(), PipeFluidRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.TANK.get(), TankFluidRenderer::new);
        }

        /**
         * These are atlas sprite paths in the voltium namespace, written without a "textures/"
         * prefix or ".png" suffix. Steam's textures sit directly under block/, while the other
         * three fluids use block/fluid/. Because the fields are static final, each extension below
         * returns the same instance on every call.
         */
        private static final net.minecraft.resources.ResourceLocation STEAM_STILL =
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("voltium", "block/steam_still");
        private static final net.minecraft.resources.ResourceLocation STEAM_FLOW =
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("voltium", "block/steam_flow");
        private static final net.minecraft.resources.ResourceLocation GAS_STILL =
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("voltium", "block/fluid/natural_gas_still");
        private static final net.minecraft.resources.ResourceLocation GAS_FLOW =
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("voltium", "block/fluid/natural_gas_flow");
        private static final net.minecraft.resources.ResourceLocation DEUTERIUM_STILL =
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("voltium", "block/fluid/deuterium_still");
        private static final net.minecraft.resources.ResourceLocation DEUTERIUM_FLOW =
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("voltium", "block/fluid/deuterium_flow");
        private static final net.minecraft.resources.ResourceLocation NITROGEN_STILL =
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("voltium", "block/fluid/liquid_nitrogen_still");
        private static final net.minecraft.resources.ResourceLocation NITROGEN_FLOW =
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("voltium", "block/fluid/liquid_nitrogen_flow");

        /**
         * Each anonymous IClientFluidTypeExtensions overrides only the still and flowing textures.
         * Every other client property keeps the interface default, so for example the tint stays
         * opaque white and the textures render uncolored.
         */
        @SubscribeEvent
        static void onRegisterClientExtensions(net.neoforged.neoforge.client.event.RegisterClientExtensionsEvent event) {
            // Point each Voltium fluid at its own still and flowing textures.
            event.registerFluidType(new net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions() {
                @Override public net.minecraft.resources.ResourceLocation getStillTexture() { return STEAM_STILL; }
                @Override public net.minecraft.resources.ResourceLocation getFlowingTexture() { return STEAM_FLOW; }
            }, com.obnerel.voltium.registry.ModFluids.STEAM_TYPE.get());
            event.registerFluidType(new net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions() {
                @Override public net.minecraft.resources.ResourceLocation getStillTexture() { return GAS_STILL; }
                @Override public net.minecraft.resources.ResourceLocation getFlowingTexture() { return GAS_FLOW; }
            }, com.obnerel.voltium.registry.ModFluids.NATURAL_GAS_TYPE.get());
            event.registerFluidType(new net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions() {
                @Override public net.minecraft.resources.ResourceLocation getStillTexture() { return DEUTERIUM_STILL; }
                @Override public net.minecraft.resources.ResourceLocation getFlowingTexture() { return DEUTERIUM_FLOW; }
            }, com.obnerel.voltium.registry.ModFluids.DEUTERIUM_TYPE.get());
            // Liquid nitrogen follows the same pattern as the three fluids above. A new fluid
            // needs a pair of texture constants plus one more block like this, tied to that
            // fluid's FluidType from ModFluids.
            event.registerFluidType(new net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions() {
                @Override public net.minecraft.resources.ResourceLocation getStillTexture() { return NITROGEN_STILL; }
                @Override public net.minecraft.resources.ResourceLocation getFlowingTexture() { return NITROGEN_FLOW; }
            }, com.obnerel.voltium.registry.ModFluids.LIQUID_NITROGEN_TYPE.get());
        }

    }
}
