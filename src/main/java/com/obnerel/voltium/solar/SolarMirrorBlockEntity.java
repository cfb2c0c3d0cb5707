package com.obnerel.voltium.solar;

import com.obnerel.voltium.registry.ModBlockEntities;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * One mirror of a solar tower's field.
 *
 * <p>It keeps the tower it is assigned to, the target its beam points at and its state, all by
 * position only; it holds no reference to a tower or another mirror.
 */
public class SolarMirrorBlockEntity extends BlockEntity {
    /** Not assigned to a tower. */
    public static final byte NONE = 0;
    /** Counted by its tower. */
    public static final byte COUNTS = 1;
    /** No open sky above the mirror. */
    public static final byte NO_SKY = 2;
    /** No clear line of sight to the target. */
    public static final byte NO_SIGHT = 3;

    @Nullable
    private BlockPos tower;

    @Nullable
    private BlockPos target;

    private byte state = NONE;

    public SolarMirrorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SOLAR_MIRROR.get(), pos, state);
    }

    @Nullable
    public BlockPos tower() {
        return tower;
    }

    @Nullable
    public BlockPos target() {
        return target;
    }

    public byte state() {
        return state;
    }

    /** Take an assignment from a tower. */
    void assign(BlockPos newTower, BlockPos newTarget, byte newState) {
        set(newTower.immutable(), newTarget.immutable(), newState);
    }

    /** Drop the assignment. */
    void release() {
        set(null, null, NONE);
    }

    /**
     * A call that changes nothing returns early, with no setChanged and no packet. Changes to
     * tower and state alone are only saved and are not sent to clients.
     */
    private void set(@Nullable BlockPos newTower, @Nullable BlockPos newTarget, byte newState) {
        boolean turned = !Objects.equals(target, newTarget);
        if (!turned && state == newState && Objects.equals(tower, newTower)) return;
        tower = newTower;
        target = newTarget;
        state = newState;
        setChanged();
        // A changed target is sent to clients so they can redraw the beam.
        if (turned && level != null && !level.isClientSide)
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // The index is server-side only, so a client copy neither checks its tower nor enters the
        // index.
        if (level == null || level.isClientSide) return;
        // Drop an assignment to a loaded position that no longer holds a tower controller.
        if (tower != null && level.isLoaded(tower)
                && !(level.getBlockEntity(tower) instanceof SolarTowerControllerBlockEntity)) release();
        // Let the towers near this mirror see it.
        SolarIndex.add(this);
    }

    @Override
    public void setRemoved() {
        // Only the index forgets the mirror here; towers are not told, since this may be an unload.
        if (level != null && !level.isClientSide) SolarIndex.unloaded(level, worldPosition);
        // The index entry is removed before the block entity is marked removed.
        super.setRemoved();
    }

    @Override
    public void clearRemoved() {
        super.clearRemoved();
        // The mirror is re-entered after clearRemoved. SolarIndex.add ignores a position it
        // already holds, so a mirror that is still indexed is not counted twice.
        SolarIndex.add(this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Tower and target are written only as a pair. State is always written but is read back
        // only with the pair.
        if (tower != null && target != null) {
            tag.putLong("Tower", tower.asLong());
            tag.putLong("Target", target.asLong());
        }
        tag.putByte("State", state);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Both keys are needed; one key alone loads as unassigned with state NONE.
        boolean known = tag.contains("Tower") && tag.contains("Target");
        tower = known ? BlockPos.of(tag.getLong("Tower")) : null;
        target = known ? BlockPos.of(tag.getLong("Target")) : null;
        // The state is kept only alongside an assignment.
        state = known ? tag.getByte("State") : NONE;
    }

    // A missing tower is sent as 0 so the target still reaches the client.

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // Without a target neither key is sent, so a client loading this tag clears tower and
        // target and resets state to NONE.
        if (target != null) {
            tag.putLong("Tower", tower == null ? 0 : tower.asLong());
            tag.putLong("Target", target.asLong());
        }
        tag.putByte("State", state);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
