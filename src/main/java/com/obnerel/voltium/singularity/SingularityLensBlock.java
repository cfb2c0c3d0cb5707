package com.obnerel.voltium.singularity;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** One of the eight blocks around the emitter in a face's 3x3 emitter cross. */
public class SingularityLensBlock extends SingularityEmitterBlock {

	/**
	 * Shares the emitter block's behaviour, but the shape still tells lenses and emitters apart by
	 * exact block.
	 */
	public SingularityLensBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}
}
