package com.obnerel.voltium.rotor;

import com.obnerel.voltium.Config;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A mast segment under a wind nacelle; placing or breaking one has the nacelle above survey again. */
public class WindMastBlock extends Block {

    public WindMastBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.onPlace(state, level, pos, oldState, moving);
        if (!level.isClientSide() && !oldState.is(this)) tellNacelle(level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        if (!level.isClientSide() && !newState.is(this)) tellNacelle(level, pos);
        super.onRemove(state, level, pos, newState, moving);
    }

    /** Climbs the mast above to the first other block and asks a rotor there to check. */
    private void tellNacelle(Level level, BlockPos pos) {
        BlockPos.MutableBlockPos cursor = pos.mutable();
        // One past the tallest mast allowed is as far as a nacelle could still see this block.
        for (int i = 0; i <= Config.WIND_MAX_MAST.get(); i++) {
            if (!level.isLoaded(cursor.move(Direction.UP))) return;
            if (level.getBlockState(cursor).is(this)) continue;
            if (level.getBlockEntity(cursor) instanceof RotorBlockEntity rotor) rotor.requestCheck();
            return;
        }
    }
}
