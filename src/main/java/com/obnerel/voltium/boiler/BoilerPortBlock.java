/*
 * A boiler port block that owns a block entity of its own and, when used with an empty hand, opens
 * the menu of the controller that entity links to. newBlockEntity creates the port's entity, and
 * useWithoutItem reads it back and hands boiler() to openController, while the part block still
 * reports placement and removal to watching controllers.
 */
package com.obnerel.voltium.boiler;

import com.obnerel.voltium.multiblock.MultiblockPartBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** A port in the boiler's shell. Using it opens the controller's menu. */
public class BoilerPortBlock extends MultiblockPartBlock implements EntityBlock {

    public BoilerPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BoilerPortBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Any block entity other than a boiler port, or a null boiler(), gives null, so the server
        // passes without opening a menu; the client always answers SUCCESS.
        return openController(level, player, level.getBlockEntity(pos) instanceof BoilerPortBlockEntity port ? port.boiler() : null);
    }
}
