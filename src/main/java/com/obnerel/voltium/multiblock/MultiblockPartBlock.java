package com.obnerel.voltium.multiblock;

import com.obnerel.voltium.cable.WrenchItem;
import com.obnerel.voltium.machine.MachineBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A block built into a structure. Placing or breaking one tells the controllers watching it, so
 * a structure is checked at once.
 */
public class MultiblockPartBlock extends Block {

    public MultiblockPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.onPlace(state, level, pos, oldState, moving);
        // A change of state on the same block (LIT, FACING) is not a new part.
        if (!level.isClientSide() && !oldState.is(state.getBlock())) partChanged(level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        if (!level.isClientSide() && !newState.is(state.getBlock())) partChanged(level, pos);
        super.onRemove(state, level, pos, newState, moving);
    }

    /** This part came or went; parts in a structure's column also report the column. */
    protected void partChanged(Level level, BlockPos pos) {
        MultiblockIndex.changed(level, pos);
    }

    /** A wrench skips a port's menu, so WrenchItem reports through the linked controller. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (stack.getItem() instanceof WrenchItem) return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    /** Port pattern: opens the linked controller's menu at its position; passes when unlinked. */
    protected static InteractionResult openController(Level level, Player player, @Nullable MachineBlockEntity controller) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (controller != null && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(controller, controller.getBlockPos());
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        Component partOf = StructureInfo.partOf(this);
        if (partOf != null) tooltip.add(partOf.copy().withStyle(ChatFormatting.GRAY));
    }
}
