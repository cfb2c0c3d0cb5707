/*
 * Adds no behaviour to HallGlassBlock, only a separate block type built from the properties passed
 * in.
 */
package com.obnerel.voltium.reactor;

import com.obnerel.voltium.hall.HallGlassBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Glass for the reactor hall.
 */
public class ReactorGlassBlock extends HallGlassBlock {
    public ReactorGlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
