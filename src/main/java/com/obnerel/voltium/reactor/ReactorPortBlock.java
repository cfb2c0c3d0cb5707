package com.obnerel.voltium.reactor;

import com.obnerel.voltium.hall.HallPortBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A reactor wall connection port. Reactor-specific only as its block-entity
 * subclass; the interaction logic lives in {@link HallPortBlock}.
 */
public class ReactorPortBlock extends HallPortBlock {

    public ReactorPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Must match ModBlockEntities.REACTOR_PORT, whose type is built only for
     * ModBlocks.REACTOR_PORT. A port block registered under another block would not fit the entity
     * type created here.
     */
    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ReactorPortBlockEntity(pos, state);
    }
}
