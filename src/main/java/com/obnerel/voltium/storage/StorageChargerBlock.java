/*
 * The charger variant of StorageBlock, built with kind CHARGER. Its block entity is a
 * StorageChargerBlockEntity that ticks only on the server, and chargePerBlock reads the per-tick
 * charge for this block's cable tier from config on each call. When the block is really broken on
 * the server, every stack in the entity's item handler drops before StorageBlock's own removal
 * runs.
 */
package com.obnerel.voltium.storage;

import com.obnerel.voltium.Config;
import com.obnerel.voltium.cable.CableTier;
import com.obnerel.voltium.machine.MachineBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The storage grid's charger: it charges the items in its slots from the network. */
public class StorageChargerBlock extends StorageBlock {

    public StorageChargerBlock(CableTier tier, BlockBehaviour.Properties properties) {
        super(StorageKind.CHARGER, tier, properties);
    }

    /** The charge per tick this block shares over its items, from the tier's config. */
    public int chargePerBlock() {
        // This is indexed by the tier's ordinal, so STORAGE_CHARGE needs one entry per CableTier
        // constant, in declaration order. Calling get() on each use lets a config change take
        // effect at once.
        return Config.STORAGE_CHARGE[tier().ordinal()].get();
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StorageChargerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker at all. The cast of world to ServerLevel holds because the lambda
        // is only built when the level is not on the client side.
        return level.isClientSide() ? null : (world, pos, current, entity) -> {
            if (entity instanceof StorageChargerBlockEntity charger) charger.serverTick((ServerLevel) world, pos, current);
        };
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // The items in its slots drop when the charger is really broken.
        if (!level.isClientSide() && !newState.is(this)
                && level.getBlockEntity(pos) instanceof StorageChargerBlockEntity charger) {
            // The drops come before super.onRemove, while the block entity and its items can still
            // be read. A state change within this same block drops nothing.
            for (int slot = 0; slot < charger.items().getSlots(); slot++) {
                MachineBlock.dropAlways(level, pos, charger.items().getStackInSlot(slot));
            }
        }
        super.onRemove(state, level, pos, newState, moving);
    }
}
