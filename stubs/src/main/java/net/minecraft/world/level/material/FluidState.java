// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/** A fluid in a place (no levels kept). */
public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) { this.fluid = fluid; }

    public Fluid getType() { return fluid; }
    public boolean isEmpty() { return fluid == Fluids.EMPTY; }
    public boolean isSource() { return fluid.isSource(this); }
    public boolean is(Fluid f) { return fluid == f; }
    public boolean is(TagKey<Fluid> tag) { return fluid.is(tag); }
    public int getAmount() { return isEmpty() ? 0 : isSource() ? 8 : 7; }
    @Override public String toString() { return fluid.toString(); }
}
