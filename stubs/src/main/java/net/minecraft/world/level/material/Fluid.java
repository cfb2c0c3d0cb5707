// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.material;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public abstract class Fluid {
    private FluidState defaultState;

    protected Fluid() {}

    public FluidState defaultFluidState() {
        if (defaultState == null) defaultState = new FluidState(this);
        return defaultState;
    }
    public boolean isSource(FluidState state) { return false; }
    public boolean isSame(Fluid other) { return other == this; }
    /** The bucket that holds this fluid; air when there is none. */
    public net.minecraft.world.item.Item getBucket() { return net.minecraft.world.item.Items.AIR; }
    /** NeoForge: the fluid's type; every fluid class names its own. */
    public net.neoforged.neoforge.fluids.FluidType getFluidType() {
        throw new IllegalStateException(this + " names no fluid type");
    }
    public boolean is(TagKey<Fluid> tag) { return ((MappedRegistry<Fluid>) BuiltInRegistries.FLUID).isInTag(tag.location(), this); }

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.FLUID.getKey(this);
        return "Fluid{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
