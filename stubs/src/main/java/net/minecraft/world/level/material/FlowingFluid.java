// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.material;

public abstract class FlowingFluid extends Fluid {
    public abstract Fluid getFlowing();
    public abstract Fluid getSource();

    @Override public boolean isSource(FluidState state) { return getSource() == this; }
    @Override public boolean isSame(Fluid other) { return other == getSource() || other == getFlowing(); }
}
