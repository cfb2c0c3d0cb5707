package com.obnerel.voltium.solar;

import com.obnerel.voltium.multiblock.MultiblockPartBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** The receiver block on top of the solar tower; its {@link #HEAT} sets how brightly it glows. */
public class SolarReceiverBlock extends MultiblockPartBlock {
    /**
     * Its range 0..3 matches what SolarPower.glow returns.
     */
    public static final IntegerProperty HEAT = IntegerProperty.create("heat", 0, 3);

    /** Light level for each {@link #HEAT} value. */
    private static final int[] LIGHT = {0, 7, 11, 15};

    public SolarReceiverBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(HEAT, 0));
    }

    /** The light level for the state's heat. */
    public static int light(BlockState state) {
        // LIGHT is indexed by HEAT, so it must hold one entry for each value, 0 to 3.
        return LIGHT[state.getValue(HEAT)];
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HEAT);
    }
}
