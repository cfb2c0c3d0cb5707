// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.material;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.fluids.FluidType;

public final class Fluids {
    private static final FluidType EMPTY_TYPE = new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.air").density(0).viscosity(0));
    /**
     * Only a description id is set for water here, so flags such as canConvertToSource and
     * canExtinguish keep their defaults, which the game's water type turns on.
     */
    private static final FluidType WATER_TYPE = new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.water"));
    private static final FluidType LAVA_TYPE = new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.lava")
            .density(3000).viscosity(6000).temperature(1300).lightLevel(15));
    public static final Fluid EMPTY = register("empty", new Fluid() {
        @Override public FluidType getFluidType() { return EMPTY_TYPE; }
    });
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new Vanilla("water", false));
    public static final FlowingFluid WATER = register("water", new Vanilla("water", true));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new Vanilla("lava", false));
    public static final FlowingFluid LAVA = register("lava", new Vanilla("lava", true));

    static {
        MappedRegistry<Fluid> r = (MappedRegistry<Fluid>) BuiltInRegistries.FLUID;
        r.bindTag(ResourceLocation.withDefaultNamespace("water"), WATER, FLOWING_WATER);
        r.bindTag(ResourceLocation.withDefaultNamespace("lava"), LAVA, FLOWING_LAVA);
    }

    private Fluids() {}

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), fluid);
    }

    /** Water and lava, source or flowing. */
    private static final class Vanilla extends FlowingFluid {
        private final String kind;
        private final boolean source;
        Vanilla(String kind, boolean source) { this.kind = kind; this.source = source; }
        @Override public Fluid getFlowing() { return kind.equals("water") ? FLOWING_WATER : FLOWING_LAVA; }
        @Override public Fluid getSource() { return kind.equals("water") ? WATER : LAVA; }
        @Override public boolean isSource(FluidState state) { return source; }
        @Override public FluidType getFluidType() { return kind.equals("water") ? WATER_TYPE : LAVA_TYPE; }
        @Override public Item getBucket() { return kind.equals("water") ? Items.WATER_BUCKET : Items.LAVA_BUCKET; }
    }
}
