/*
 * Provides a port block in the array's frame. Each port gets an OrbitalPortBlockEntity, and using
 * the port without an item opens the menu of the controller that port is linked to.
 */
package com.obnerel.voltium.orbital;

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

/** A port on the array; using it opens the menu of the controller it belongs to. */
public class OrbitalPortBlock extends MultiblockPartBlock implements EntityBlock {

    public OrbitalPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OrbitalPortBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client reports success at once; the server alone decides whether a menu opens.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }

        // The menu opens only for a server player on a port entity linked to a controller, and it
        // is opened at the controller's position.
        if (player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof OrbitalPortBlockEntity port
                && port.field() != null) {
            OrbitalControllerBlockEntity field = port.field();
            serverPlayer.openMenu(field, field.getBlockPos());
            return InteractionResult.CONSUME;
        }

        // With no linked controller, other interactions may still handle the use.
        return InteractionResult.PASS;
    }
}
