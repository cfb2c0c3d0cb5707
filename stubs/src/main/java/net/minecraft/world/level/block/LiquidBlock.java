// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

/** A block holding a still fluid source. */
public class LiquidBlock extends Block {
    protected final FlowingFluid fluid;

    public LiquidBlock(FlowingFluid fluid, Properties properties) { super(properties); this.fluid = fluid; }

    public FlowingFluid getFluid() { return fluid; }
    @Override protected FluidState getFluidState(BlockState state) { return fluid.getSource().defaultFluidState(); }
}
