/*
 * Loads the mod for both the dedicated server and the client through StandInLoader, starts the
 * server, loads the JEI and Jade plugins into their hosts and fills the main creative tab. It then
 * prints one count for each kind of thing the mod registered. Registry counts keep only keys in
 * the mod's namespace, while the screen, renderer, capability and config counts take whole
 * collections. Each line is a left-aligned label followed by its number, and each JEI category
 * gets its own indented line.
 */
package com.obnerel.voltium.example;

import com.obnerel.voltium.Config;
import com.obnerel.voltium.Voltium;
import com.obnerel.voltium.jadeintegration.VoltiumJadePlugin;
import com.obnerel.voltium.jeiintegration.VoltiumJeiPlugin;

import mezz.jei.api.standin.JeiHost;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import snownee.jade.api.standin.JadeHost;

/** Loads the mod as server and client in the stand-in host, runs the JEI and Jade plugins, and prints what came in. */
public class Example {
    public static void main(String[] args) {
        // Both sides are loaded, and server() is called, before anything is counted, so the screen
        // and renderer tables read below are filled by the time they are printed.
        StandInLoader.load(Dist.DEDICATED_SERVER);
        StandInLoader.load(Dist.CLIENT);
        StandInLoader.server();
        JeiHost jei = new JeiHost().load(new VoltiumJeiPlugin());
        JadeHost jade = new JadeHost().load(new VoltiumJadePlugin());
        CreativeModeTab tab = Voltium.MAIN_TAB.get();
        // buildContents must run before getDisplayItems is read at the end, or that count has
        // nothing to work from; it uses the default feature flags, false for the permission flag
        // and no lookup provider.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, false, null));

        print("blocks", ours(BuiltInRegistries.BLOCK));
        print("items", ours(BuiltInRegistries.ITEM));
        print("block entity types", ours(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        print("menus", ours(BuiltInRegistries.MENU));
        print("screens", MenuScreens.registered().size());
        print("renderers", BlockEntityRenderers.registered().size());
        print("capabilities", StandInLoader.capabilities().registrations());
        print("config values", Config.SPEC.values().size());
        print("JEI categories", jei.categories.size());
        // Recipes and catalysts are maps of lists, so each total adds up the sizes of the lists
        // for every recipe type.
        print("JEI recipes", jei.recipes.values().stream().mapToInt(java.util.List::size).sum());
        print("JEI catalysts", jei.catalysts.values().stream().mapToInt(java.util.List::size).sum());
        for (var category : jei.categories) {
            var type = category.getRecipeType();
            // Pads each recipe type's id to 28 characters, then gives that type's recipe and
            // catalyst counts.
            System.out.printf("  %-28s %d recipes, %d catalysts%n", type.getUid(), jei.recipes(type).size(), jei.catalysts(type).size());
        }
        // The Jade figure adds up four collections: data providers, energy providers, components
        // and energy clients.
        print("Jade providers", jade.dataProviders.values().stream().mapToInt(java.util.List::size).sum()
                + jade.energyProviders.values().stream().mapToInt(java.util.List::size).sum()
                + jade.components.values().stream().mapToInt(java.util.List::size).sum() + jade.energyClients.size());
        print("creative tab items", tab.getDisplayItems().size());
    }

    /**
     * Counts the registry keys whose namespace equals Voltium.MODID, so entries from vanilla and
     * other mods are left out; the count is a long, which print takes.
     */
    private static long ours(Registry<?> registry) {
        return registry.keySet().stream().filter(k -> k.getNamespace().equals(Voltium.MODID)).count();
    }

    /**
     * The label is left-aligned in 20 characters, so "blocks" is followed by 14 spaces and then
     * the count.
     */
    private static void print(String what, long count) {
        System.out.printf("%-20s %d%n", what, count);
    }
}
