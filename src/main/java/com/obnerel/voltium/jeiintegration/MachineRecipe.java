package com.obnerel.voltium.jeiintegration;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/**
 * A page: what goes in, what comes out, and a few lines describing how it runs.
 *
 * {@code lines} never produce slots, so they draw as text rather than ingredients. They take the
 * displayed input item.
 */
public record MachineRecipe(List<Part> inputs, List<Part> outputs, boolean energy, Function<ItemStack, List<Component>> lines) {
    public MachineRecipe(List<Part> inputs, List<Part> outputs, Function<ItemStack, List<Component>> lines) {
        this(inputs, outputs, outputs.isEmpty(), lines);
    }

    /** One slot. {@code note}, if present, is added to the slot's tooltip. */
    public sealed interface Part permits Items, Fluid {
        @Nullable Component note();
    }

    public record Items(List<ItemStack> stacks, @Nullable Component note) implements Part {
        @Override
        public @Nullable Component note() {
            return note;
        }
    }

    public record Fluid(FluidStack stack, @Nullable Component note) implements Part {
        @Override
        public @Nullable Component note() {
            return note;
        }
    }

    public static Items items(List<ItemStack> stacks) {
        return new Items(stacks, null);
    }

    public static Items items(ItemStack stack) {
        return new Items(List.of(stack), null);
    }

    public static Items items(ItemStack stack, Component note) {
        return new Items(List.of(stack), note);
    }

    public static Fluid fluid(net.minecraft.world.level.material.Fluid fluid, int amount, @Nullable Component note) {
        return new Fluid(new FluidStack(fluid, Math.max(1, amount)), note);
    }
}
