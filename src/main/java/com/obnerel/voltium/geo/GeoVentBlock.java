/*
 * A geothermal part with a single boolean state, lit, which starts false. Everything else,
 * including reporting placement and removal to watching controllers, comes from the part block.
 */
package com.obnerel.voltium.geo;

import com.obnerel.voltium.machine.MachineBlock;
import com.obnerel.voltium.multiblock.MultiblockPartBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** The vent at the top of the geothermal plant, lit while the plant runs. */
public class GeoVentBlock extends MultiblockPartBlock {
    /** The machines' lit property. */
    public static final BooleanProperty LIT = MachineBlock.LIT;

    public GeoVentBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The super constructor has already built the state definition through
        // createBlockStateDefinition, so LIT exists by this point and the default can be set.
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // LIT is the same object as MachineBlock.LIT, so code that sets the machines' lit property
        // on a state works on this block too.
        builder.add(LIT);
    }
}
