/*
 * A machine block whose only added behaviour is creating the deuterium extractor's block entity
 * when it is placed; everything else comes from MachineBlock.
 */
package com.obnerel.voltium.fusion;

import com.obnerel.voltium.machine.MachineBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Turns water into deuterium with energy. */
public class DeuteriumExtractorBlock extends MachineBlock {
    public DeuteriumExtractorBlock(BlockBehaviour.Properties properties) { super(properties); }

    /**
     * Always returns a fresh entity, even though the signature allows null.
     */
    @Nullable @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new DeuteriumExtractorBlockEntity(pos, state); }
}
