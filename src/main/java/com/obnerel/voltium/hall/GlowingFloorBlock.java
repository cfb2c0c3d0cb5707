package com.obnerel.voltium.hall;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** A floor block that glows while {@link #LIT}; CellGlow lights and darkens it. */
public class GlowingFloorBlock extends HallFloorBlock {
    /** The one lit property CellGlow writes; every block it lights shares this object. */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public GlowingFloorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }
}
