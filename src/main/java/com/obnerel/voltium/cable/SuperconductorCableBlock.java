package com.obnerel.voltium.cable;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** An insulated superconducting cable; {@link #COOLED} shows when its network is cold enough. */
public class SuperconductorCableBlock extends CableBlock {
    /** Painted by CableNetwork once the cooled state has held a while. */
    public static final BooleanProperty COOLED = BooleanProperty.create("cooled");

    public SuperconductorCableBlock(CableTier tier, int widthPixels, BlockBehaviour.Properties properties) {
        super(tier, true, widthPixels, properties);
        registerDefaultState(defaultBlockState().setValue(COOLED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(COOLED);
    }
}
