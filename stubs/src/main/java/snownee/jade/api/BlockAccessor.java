// Stand-in for the host (Jade), written from the mod's calls; not Jade's code.
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import org.jetbrains.annotations.Nullable;

public interface BlockAccessor extends Accessor<BlockHitResult> {
    Block getBlock();

    @Nullable BlockEntity getBlockEntity();

    BlockPos getPosition();
}
