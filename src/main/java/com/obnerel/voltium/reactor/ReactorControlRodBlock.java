package com.obnerel.voltium.reactor;

import com.obnerel.voltium.hall.HallFloorBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A control rod in the reactor's core floor. */
public class ReactorControlRodBlock extends HallFloorBlock {

    public ReactorControlRodBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
