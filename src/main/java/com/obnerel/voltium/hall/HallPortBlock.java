/*
 * An abstract hall port. Subclasses supply the block entity through EntityBlock, and this class
 * reads it back on use and opens the linked hall's menu through openController.
 */
package com.obnerel.voltium.hall;

import com.obnerel.voltium.multiblock.MultiblockPartBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A port in a hall's shell; using it opens the linked controller's menu. */
public abstract class HallPortBlock extends MultiblockPartBlock implements EntityBlock {

    public HallPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Any block entity that is not a HallPortBlockEntity, or a null hall(), makes
        // openController pass on the server, while the client always answers SUCCESS.
        return openController(level, player, level.getBlockEntity(pos) instanceof HallPortBlockEntity port ? port.hall() : null);
    }
}
