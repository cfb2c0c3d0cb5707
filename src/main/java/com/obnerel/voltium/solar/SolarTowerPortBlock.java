/*
 * A hatch block of the solar tower that creates a port block entity and, when a player uses it
 * with an empty hand, opens the menu of the tower controller that the port is linked to.
 */
package com.obnerel.voltium.solar;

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

/** A hatch of the solar tower. Opening it opens the controller menu. */
public class SolarTowerPortBlock extends MultiblockPartBlock implements EntityBlock {

    public SolarTowerPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SolarTowerPortBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client only reports success so the hand swings; the server makes the real decision
        // below.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // port.tower() is null when the port has no controller or its controller is not a solar
        // tower controller, and the use then falls through to PASS.
        if (player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof SolarTowerPortBlockEntity port
                && port.tower() != null) {
            SolarTowerControllerBlockEntity controller = port.tower();
            // The menu provider is the controller, not the port, and the controller's position is
            // the extra data sent to the client, so every port of one tower shows the same screen.
            serverPlayer.openMenu(controller, controller.getBlockPos());
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }
}
