/*
 * Loads VoltiumJeiPlugin into a JeiHost and checks its categories, recipes and catalysts. It then
 * lays out and draws the boiler's first recipe and reads one line from the singularity recipes.
 * Slots from the layout are picked by ingredient role, and drawn text is caught by overriding
 * drawString on a GuiGraphics sized to the category.
 */
package com.obnerel.voltium.jeiintegration;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import com.obnerel.voltium.Config;
import com.obnerel.voltium.ModTest;
import com.obnerel.voltium.registry.ModBlocks;
import com.obnerel.voltium.registry.ModFluids;

import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.standin.JeiHost;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

import org.junit.jupiter.api.Test;

/** JEI loads the plugin: its machine categories, their recipes and catalysts, and one recipe laid out and drawn. */
class JeiTest extends ModTest {

    @Test
    void machineCategoriesWithRecipesAndCatalysts() {
        JeiHost jei = new JeiHost().load(new VoltiumJeiPlugin());
        // Nineteen categories are expected, each with at least one recipe and one catalyst; four
        // ids are spot-checked by their namespaced uid.
        assertEquals(19, jei.categories.size());
        List<String> ids = jei.categories.stream().map(c -> c.getRecipeType().getUid().toString()).toList();
        assertTrue(ids.containsAll(List.of("voltium:coal_generator", "voltium:gas_turbine", "voltium:zpe", "voltium:cryo_station")), ids.toString());
        for (var category : jei.categories) {
            assertFalse(jei.recipes(category.getRecipeType()).isEmpty(), category.getRecipeType().getUid() + " has recipes");
            assertFalse(jei.catalysts(category.getRecipeType()).isEmpty(), category.getRecipeType().getUid() + " has catalysts");
        }
        // The boiler lists exactly two catalysts, the controller item before the port item.
        assertEquals(List.of(ModBlocks.BOILER_CONTROLLER_ITEM.get(), ModBlocks.BOILER_PORT_ITEM.get()),
                jei.catalysts(MachineCategory.type("boiler")).stream().map(ItemStack::getItem).toList());

        // The boiler's page: fuels and water in, the controller (a multiblock), steam out per second.
        MachineCategory boiler = (MachineCategory) jei.categories.stream()
                .filter(c -> c.getRecipeType().equals(MachineCategory.type("boiler"))).findFirst().orElseThrow();
        MachineRecipe recipe = jei.recipes(boiler.getRecipeType()).get(0);
        JeiHost.Layout layout = jei.layout(boiler, recipe);
        var inputs = layout.slots.stream().filter(s -> s.role == RecipeIngredientRole.INPUT).toList();
        // The first input slot lists several fuels, so coal only needs to be among them; the
        // second slot holds water first.
        assertTrue(inputs.get(0).ingredients.stream().anyMatch(o -> o instanceof ItemStack s && s.is(Items.COAL)), "coal is a fuel");
        assertTrue(inputs.get(1).ingredients.get(0) instanceof FluidStack water && water.is(Fluids.WATER));
        var output = layout.slots.stream().filter(s -> s.role == RecipeIngredientRole.OUTPUT).findFirst().orElseThrow();
        FluidStack steam = (FluidStack) output.ingredients.get(0);
        assertTrue(steam.is(ModFluids.STEAM.get()));
        // The output shows steam per second: the per-tick config value times 20 ticks, so 50 mB
        // per tick would show as 1,000 mB.
        assertEquals(Config.BOILER_STEAM_PER_TICK.get() * 20, steam.getAmount());
        assertEquals("per second", output.tooltip().get(0).getString());
        var machine = layout.slots.stream().filter(s -> s.role == RecipeIngredientRole.CATALYST).findFirst().orElseThrow();
        assertEquals("A multiblock: build it as the controller's preview shows.", machine.tooltip().get(0).getString());

        List<String> drawn = new ArrayList<>();
        // Sized to the category, these graphics record each string in drawing order, so the first
        // and last lines can be checked.
        GuiGraphics g = new GuiGraphics(boiler.getWidth(), boiler.getHeight()) {
            @Override
            public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
                drawn.add(text);
                return super.drawString(font, text, x, y, color, dropShadow);
            }
        };
        layout.draw(boiler, recipe, g);
        // The first drawn line gives the per-tick rate from the config, while the output slot
        // shows the per-second amount.
        assertTrue(drawn.get(0).startsWith("Makes " + Config.BOILER_STEAM_PER_TICK.get() + " mB/t of steam"), drawn.toString());
        assertTrue(drawn.get(drawn.size() - 1).startsWith("A multiblock"), drawn.toString());

        // A singularity page gives the mass evaporated per second, not thousands of it.
        List<String> side41 = jei.recipes(MachineCategory.type("singularity")).stream()
                .map(r -> r.lines().apply(ItemStack.EMPTY).get(0).getString()).filter(l -> l.startsWith("Side 41:")).toList();
        assertEquals(List.of("Side 41: 60,000,000 FE/t while 20 mass per second evaporates"), side41);
    }
}
