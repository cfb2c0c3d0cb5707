/*
 * A free-standing block, not a structure part, whose block entity does all the work. The block
 * creates that entity, ticks it on the server only, and opens the well's own menu when used with
 * an empty hand. Unlike the port blocks it opens no controller's menu; the menu it opens is the
 * well's, and the well's position goes along with it.
 */
package com.obnerel.voltium.gas;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** A well drawing natural gas from the field below; its block entity does the work. */
public class GasWellBlock extends Block implements EntityBlock {

    public GasWellBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GasWellBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker at all, so serverTick runs only on the server, and the cast to
        // ServerLevel rests on that check.
        return level.isClientSide() ? null : (world, pos, current, entity) -> {
            // The instanceof test guards the call; a block entity of any other type at this
            // position is simply not ticked.
            if (entity instanceof GasWellBlockEntity well) well.serverTick((ServerLevel) world, pos, current);
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only the server opens the menu, and only when the block entity here is a well; otherwise
        // nothing opens.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof GasWellBlockEntity well) {
            serverPlayer.openMenu(well, pos);
        }
        // Both sides report the click as handled, SUCCESS on the client and CONSUME on the server,
        // even when no menu was opened.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
