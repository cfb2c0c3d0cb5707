package com.obnerel.voltium.fusion;

import com.obnerel.voltium.hall.GlowingFloorBlock;
import com.obnerel.voltium.multiblock.MultiblockPartBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** A coil of the fusion ring; it glows while lit. */
public class FusionCoilBlock extends MultiblockPartBlock {
    /** The glowing floor's property, since CellGlow lights these through it. */
    public static final BooleanProperty LIT = GlowingFloorBlock.LIT;

    public FusionCoilBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }
}
