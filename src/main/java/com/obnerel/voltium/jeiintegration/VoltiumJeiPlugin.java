/*
 * A JEI plugin turns each VoltiumRecipes entry into a category, that category's recipes and its
 * catalysts. It also keeps the current JEI runtime in a static field for other code. The recipe
 * and catalyst steps do not hold on to the category objects; they rebuild the recipe type from
 * each entry's machine id with MachineCategory.type.
 */
package com.obnerel.voltium.jeiintegration;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

/** Registers every {@link VoltiumRecipes} page as a JEI category. */
@JeiPlugin
public class VoltiumJeiPlugin implements IModPlugin {
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("voltium", "jei");

    /**
     * Static, so callers can reach the runtime without the plugin instance. JEI's start and stop
     * callbacks below set and clear it.
     */
    private static @Nullable IJeiRuntime runtime;

    /** Null while JEI is not running. */
    public static @Nullable IJeiRuntime runtime() {
        return runtime;
    }

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        for (VoltiumRecipes.Entry entry : VoltiumRecipes.all()) {
            // Each entry gets its own category object, which shares the one GUI helper.
            registration.addRecipeCategories(new MachineCategory(registration.getJeiHelpers().getGuiHelper(), entry.machine()));
        }
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        for (VoltiumRecipes.Entry entry : VoltiumRecipes.all()) {
            // The recipe supplier is called here, so the pages are built only when JEI registers
            // recipes.
            registration.addRecipes(MachineCategory.type(entry.machine().id()), entry.recipes().get());
        }
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        for (VoltiumRecipes.Entry entry : VoltiumRecipes.all()) {
            var type = MachineCategory.type(entry.machine().id());
            // The machine block is always a catalyst, followed by any extra items the entry lists.
            registration.addRecipeCatalyst(new ItemStack(entry.machine().block()), type);
            for (ItemLike item : entry.catalysts()) {
                registration.addRecipeCatalyst(new ItemStack(item), type);
            }
        }
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        runtime = jeiRuntime;
    }

    @Override
    public void onRuntimeUnavailable() {
        runtime = null;
    }

    /** The ids of all registered machine categories. */
    public static List<String> ids() {
        // Ids come in VoltiumRecipes.all() order as an unmodifiable list.
        return VoltiumRecipes.all().stream().map(entry -> entry.machine().id()).toList();
    }
}
