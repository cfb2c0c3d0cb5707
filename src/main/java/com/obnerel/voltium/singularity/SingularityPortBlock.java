/*
 * Cage port block: each port gets a SingularityPortBlockEntity, and using it with an empty hand on
 * the server opens the menu of the cage that entity reports.
 */
package com.obnerel.voltium.singularity;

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

/**
 * A port of the singularity cage, placed on the bottom edges among the frame.
 * Right-clicking it opens the menu of the cage it belongs to.
 */
public class SingularityPortBlock extends MultiblockPartBlock implements EntityBlock {

	public SingularityPortBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new SingularityPortBlockEntity(pos, state);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// The client answers SUCCESS right away; the menu is opened only on the server.
		if (level.isClientSide) {
			return InteractionResult.SUCCESS;
		}

		// Any failed check (no server player, no port entity, no cage) falls through to PASS.
		if (player instanceof ServerPlayer serverPlayer
				&& level.getBlockEntity(pos) instanceof SingularityPortBlockEntity port
				&& port.cage() != null) {
			SingularityControllerBlockEntity cage = port.cage();
			// The controller's position, not the port's, goes with the menu as its extra data.
			serverPlayer.openMenu(cage, cage.getBlockPos());
			return InteractionResult.CONSUME;
		}

		return InteractionResult.PASS;
	}
}
