// Stand-in for the host (NeoForge), written from the mod's calls; not the real thing.
package net.neoforged.neoforge.fluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import org.jetbrains.annotations.Nullable;

/** Moving fluid between a held container and a block. */
public final class FluidUtil {
    private FluidUtil() {}

    /**
     * Fills the held container from the block's fluid handler on that face, or else empties it
     * into the block, one container's worth. The new container goes to the hand, or to the
     * inventory when the hand held more than one. True when fluid moved.
     */
    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, Level level, BlockPos pos, @Nullable Direction side) {
        ItemStack held = player.getItemInHand(hand);
        IFluidHandler block = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, side);
        IFluidHandlerItem item = held.copyWithCount(1).getCapability(Capabilities.FluidHandler.ITEM);
        if (block == null || item == null) return false;
        int worth = item.getTankCapacity(0);
        if (!move(block, item, worth) && !move(item, block, worth)) return false;
        ItemStack result = item.getContainer();
        if (held.getCount() == 1) {
            player.setItemInHand(hand, result);
        } else {
            held.shrink(1);
            if (!player.getInventory().add(result)) player.drop(result, false);
        }
        return true;
    }

    private static boolean move(IFluidHandler from, IFluidHandler to, int max) {
        FluidStack offered = from.drain(max, FluidAction.SIMULATE);
        if (offered.isEmpty()) return false;
        int taken = to.fill(offered, FluidAction.SIMULATE);
        if (taken <= 0 || from.drain(offered.copyWithAmount(taken), FluidAction.SIMULATE).getAmount() != taken) return false;
        to.fill(from.drain(offered.copyWithAmount(taken), FluidAction.EXECUTE), FluidAction.EXECUTE);
        return true;
    }
}
