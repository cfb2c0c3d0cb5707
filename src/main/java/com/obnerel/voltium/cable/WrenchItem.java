/*
 * A right-click with this tool first sorts the block. Anything that is neither cable nor pipe goes
 * to diagnose, which only reports and never changes anything. For a cable or pipe, the player must
 * be present and allowed to use the item at that face. The client stops there with SUCCESS, and
 * the server either picks the block up when sneaking or toggles the clicked side. The toggle
 * result chooses both the message and the sound pitch.
 */
package com.obnerel.voltium.cable;

import com.obnerel.voltium.machine.HintItem;
import com.obnerel.voltium.multiblock.MultiblockControllerBlock;
import com.obnerel.voltium.multiblock.MultiblockControllerBlockEntity;
import com.obnerel.voltium.multiblock.MultiblockIndex;
import com.obnerel.voltium.multiblock.MultiblockPartBlock;
import com.obnerel.voltium.pipe.FluidPipeBlock;
import com.obnerel.voltium.pipe.PipeMode;
import com.obnerel.voltium.tank.TankBlock;
import com.obnerel.voltium.tank.TankNetworks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The cable and pipe multitool.
 *
 * <p>Right-click a cable to clamp or open the clicked side, or a pipe to cycle its side; shift-
 * right-click either to take it back.
 *
 * <p>On a tank or a multiblock it only reports, through the tank network or the assembly's
 * controller.
 */
public class WrenchItem extends HintItem {
    public WrenchItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        boolean cable = state.getBlock() instanceof CableBlock;
        boolean pipe = state.getBlock() instanceof FluidPipeBlock;
        // Reporting happens before the permission check, so diagnosing a tank or multiblock does
        // not need leave to build there.
        if (!cable && !pipe) {
            return diagnose(context, level, pos, state);
        }
        Player player = context.getPlayer();
        // With no player, or a player not allowed to use the item at this face, the use fails on
        // both sides.
        if (player == null || !player.mayUseItemAt(pos, context.getClickedFace(), context.getItemInHand())) {
            return InteractionResult.FAIL;
        }
        // The client returns SUCCESS after the same checks, so the hand swings, while only the
        // server changes the block.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }

        SoundType sound = state.getSoundType(level, pos, player);
        if (player.isShiftKeyDown()) {
            // Sneaking picks the cable or pipe back up.
            level.removeBlock(pos, false);
            level.playSound(null, pos, sound.getBreakSound(), SoundSource.BLOCKS, 1.0F, 1.0F);
            if (!player.getAbilities().instabuild) {
                // This is a fresh single stack of the block's item, so nothing of the placed
                // block's state is copied into it.
                ItemStack stack = new ItemStack(state.getBlock().asItem());
                if (!player.getInventory().add(stack)) {
                    player.drop(stack, false);
                }
            }
            return InteractionResult.CONSUME;
        }

        boolean open;
        Component message;
        if (state.getBlock() instanceof CableBlock cableBlock) {
            // sideAt chooses the side from the click location and the clicked face. toggle returns
            // whether that side ends up open, which picks the opened or clamped message.
            Direction side = cableBlock.sideAt(pos, context.getClickLocation(), context.getClickedFace());
            open = cableBlock.toggle(level, pos, side);
            message = Component.translatable(open ? "voltium.wrench.opened" : "voltium.wrench.clamped",
                    Component.translatable("voltium.side." + side.getName()));
        } else {
            FluidPipeBlock pipeBlock = (FluidPipeBlock) state.getBlock();
            Direction side = pipeBlock.sideAt(pos, context.getClickLocation(), context.getClickedFace());
            // atBlock is read before wrench changes the pipe. A side facing a block reports its
            // new mode, while any other side reports opened or clamped, where open means any mode
            // but OFF.
            boolean atBlock = pipeBlock.atBlock(level, pos, side);
            PipeMode mode = pipeBlock.wrench(level, pos, side);
            open = mode != PipeMode.OFF;
            message = atBlock
                    ? Component.translatable("voltium.wrench.pipe_mode",
                    Component.translatable("voltium.side." + side.getName()),
                    Component.translatable("voltium.pipe.mode." + mode.key()))
                    : Component.translatable(open ? "voltium.wrench.opened" : "voltium.wrench.clamped",
                    Component.translatable("voltium.side." + side.getName()));
        }
        // The hit sound plays at pitch 1.2 when the side ends up open and 0.8 when it ends clamped
        // or OFF.
        level.playSound(null, pos, sound.getHitSound(), SoundSource.BLOCKS, 1.0F, open ? 1.2F : 0.8F);
        // Passing true shows the message above the hotbar rather than in chat.
        player.displayClientMessage(message, true);
        return InteractionResult.CONSUME;
    }

    /**
     * Reports on a tank through its network, or on a multiblock through its controller. Never
     * changes anything.
     */
    private static InteractionResult diagnose(UseOnContext context, Level level, BlockPos pos, BlockState state) {
        // A tank reports through its network. The client returns SUCCESS, and a server-side use
        // without a ServerPlayer passes.
        if (state.getBlock() instanceof TankBlock) {
            if (level.isClientSide) {
                return InteractionResult.SUCCESS;
            }
            if (context.getPlayer() instanceof ServerPlayer player) {
                TankNetworks.diagnose(player, pos);
                return InteractionResult.CONSUME;
            }
            return InteractionResult.PASS;
        }
        boolean controller = state.getBlock() instanceof MultiblockControllerBlock;
        if (!controller && !(state.getBlock() instanceof MultiblockPartBlock)) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (!(context.getPlayer() instanceof ServerPlayer player)) {
            return InteractionResult.PASS;
        }
        // A controller reports on itself when its block entity is a controller entity. A part, or
        // a controller block without such an entity, looks for one nearby through
        // MultiblockIndex.near.
        MultiblockControllerBlockEntity found = controller
                && level.getBlockEntity(pos) instanceof MultiblockControllerBlockEntity own
                ? own
                : MultiblockIndex.near(level, pos);
        // The use is still consumed when no controller is found, so the player gets the message
        // and the click goes no further.
        if (found == null) {
            player.displayClientMessage(Component.translatable("voltium.wrench.no_controller"), true);
            return InteractionResult.CONSUME;
        }
        // The controller runs its own diagnosis, and the player is then told which controller
        // block is being checked.
        found.diagnose(player);
        player.displayClientMessage(Component.translatable("voltium.wrench.checking",
                found.getBlockState().getBlock().getName()), true);
        return InteractionResult.CONSUME;
    }
}
