/*
 * Ties heliostat blocks to towers through SolarIndex. When a mirror is placed on the server, the
 * nearest tower is found and has it look at the mirror's new block entity. When one is broken,
 * SolarIndex is told about its position. Each block gets a SolarMirrorBlockEntity, which
 * setPlacedBy reads back from the level.
 */
package com.obnerel.voltium.solar;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** A heliostat; its block entity keeps which tower it serves. */
public class SolarMirrorBlock extends Block implements EntityBlock {

    public SolarMirrorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SolarMirrorBlockEntity(pos, state);
    }

    /** A placed mirror is judged by the nearest tower at once. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Clients return here, and so does a position whose block entity is not a
        // SolarMirrorBlockEntity.
        if (level.isClientSide() || !(level.getBlockEntity(pos) instanceof SolarMirrorBlockEntity mirror)) return;
        SolarTowerControllerBlockEntity tower = SolarIndex.nearestTower(level, pos);
        // When nearestTower finds no tower it returns null, and the mirror is then left alone.
        if (tower != null) tower.lookAt(mirror);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Broken, not unloaded: the towers covering it forget it now.
        if (!level.isClientSide() && !newState.is(this)) SolarIndex.broken(level, pos);
        // A change to another state of this same block counts as neither breaking nor unloading,
        // so SolarIndex is not told.
        super.onRemove(state, level, pos, newState, moving);
    }
}
