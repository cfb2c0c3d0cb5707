/*
 * Supplies the block for a multiblock port: each placed block gets a ZpePortBlockEntity, and using
 * it with an empty hand opens the menu of the tower controller the port belongs to. All of that
 * work happens on the server.
 */
package com.obnerel.voltium.zpe;

import com.obnerel.voltium.multiblock.MultiblockPartBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class ZpePortBlock extends MultiblockPartBlock implements EntityBlock {

  public ZpePortBlock(BlockBehaviour.Properties properties) {
    super(properties);
  }

  @Override
  public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
    return new ZpePortBlockEntity(pos, state);
  }

  @Override
  protected InteractionResult useWithoutItem(
      BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit
  ) {
    // The client reports success at once without acting, and the server makes the real decision.
    if (level.isClientSide) return InteractionResult.SUCCESS;

    // A port with no ZPE controller, such as one in an unformed structure, falls through to PASS.
    if (player instanceof ServerPlayer serverPlayer
        && level.getBlockEntity(pos) instanceof ZpePortBlockEntity port
        && port.tower() != null) {
      ZpeControllerBlockEntity tower = port.tower();
      // The controller's position goes along with the menu so the client side can find the same
      // tower.
      serverPlayer.openMenu(tower, tower.getBlockPos());
      return InteractionResult.CONSUME;
    }

    return InteractionResult.PASS;
  }
}
