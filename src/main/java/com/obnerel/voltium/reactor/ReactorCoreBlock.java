/*
 * Adds no behaviour to HallFloorBlock, only a separate block type built from the properties passed
 * in.
 */
package com.obnerel.voltium.reactor;

import com.obnerel.voltium.hall.HallFloorBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Reactor core floor block.
 */
public class ReactorCoreBlock extends HallFloorBlock {
    public ReactorCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
