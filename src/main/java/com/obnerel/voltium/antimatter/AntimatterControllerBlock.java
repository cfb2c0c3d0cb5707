/*
 * Antimatter ring controller block: the multiblock controller base supplies its behaviour, and
 * this class only chooses which block entity to create.
 */
package com.obnerel.voltium.antimatter;

import com.obnerel.voltium.multiblock.MultiblockControllerBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The antimatter ring's controller block.
 */
public class AntimatterControllerBlock extends MultiblockControllerBlock {

    public AntimatterControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed controller gets a new AntimatterControllerBlockEntity at its own position
        // and state.
        return new AntimatterControllerBlockEntity(pos, state);
    }
}
