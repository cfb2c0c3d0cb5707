package com.obnerel.voltium.reactor;

import com.obnerel.voltium.hall.GlowingFloorBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * A fuel cell in the reactor core; it gives off light while lit.
 */
public class ReactorFuelCellBlock extends GlowingFloorBlock {
    /**
     * The same property object as the glowing floor's, so the glow code and the core read see one
     * state.
     */
    public static final BooleanProperty LIT = GlowingFloorBlock.LIT;

    /** Light a burning cell gives off its own block. */
    public static final int LIGHT = 10;

    public ReactorFuelCellBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Light level 10 while lit, 0 while dark.
     */
    public static int light(BlockState state) {
        return state.getValue(LIT) ? LIGHT : 0;
    }
}
