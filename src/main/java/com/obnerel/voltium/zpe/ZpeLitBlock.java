package com.obnerel.voltium.zpe;

import com.obnerel.voltium.hall.GlowingFloorBlock;
import com.obnerel.voltium.multiblock.MultiblockPartBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** A plate or core block of the ZPE tower; it glows while lit. */
public class ZpeLitBlock extends MultiblockPartBlock {
    /** The glowing floor's property, since CellGlow lights these through it. */
    public static final BooleanProperty LIT = GlowingFloorBlock.LIT;
    /** The variants. */
    public static final int PLATE = 0;
    public static final int CORE = 1;

    /** The variant names which of the two the block is; both behave alike. */
    public ZpeLitBlock(BlockBehaviour.Properties properties, int variant) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }
}
