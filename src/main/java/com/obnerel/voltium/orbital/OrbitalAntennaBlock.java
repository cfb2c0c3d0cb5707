package com.obnerel.voltium.orbital;

import com.obnerel.voltium.hall.GlowingFloorBlock;
import com.obnerel.voltium.multiblock.MultiblockPartBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** An antenna of the orbital dish; it glows while lit. */
public class OrbitalAntennaBlock extends MultiblockPartBlock {
    /** The glowing floor's property, since CellGlow lights these through it. */
    public static final BooleanProperty LIT = GlowingFloorBlock.LIT;

    public OrbitalAntennaBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }
}
