package com.obnerel.voltium.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Base for the blocks built into a structure; all it carries is which controller owns it. */
public class MultiblockPartBlockEntity extends BlockEntity {
    /** Which controller owns this block; null while it is loose. */
    @Nullable
    private BlockPos controllerPos;

    public MultiblockPartBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Free to be claimed by {@code controller}: loose, or already its own. */
    boolean freeFor(BlockPos controller) {
        // controller() is null when the stored owner is unloaded, gone, or no longer owns this
        // block, so a stale stored position does not block a new claim.
        return controller.equals(controllerPos) || controller() == null;
    }

    void attach(BlockPos controller) {
        if(!freeFor(controller)) return;
        // Re-attaching to the same controller does not mark the block changed, but it still
        // refreshes capabilities.
        if(!controller.equals(controllerPos)) {
            controllerPos = controller.immutable();
            setChanged();
        }
        ownerChanged();
    }

    void detach(BlockPos controller) {
        // Only the recorded owner can detach; a call from any other controller is ignored.
        if(!controller.equals(controllerPos)) return;
        controllerPos = null;
        setChanged();
        ownerChanged();
    }

    /** Capabilities may answer differently once the owner changes. */
    private void ownerChanged() {
        // Capability invalidation runs on the server only.
        if(level != null && !level.isClientSide)
            level.invalidateCapabilities(worldPosition);
    }

    /**
     * The controller that owns this block, only while it is loaded and still claims this
     * position; null otherwise.
     */
    @Nullable
    public MultiblockControllerBlockEntity controller() {
        // Checking isLoaded first avoids looking up a block entity at a position that is not
        // loaded.
        if(controllerPos == null || level == null || !level.isLoaded(controllerPos)) return null;
        return level.getBlockEntity(controllerPos) instanceof MultiblockControllerBlockEntity controller
                && controller.owns(worldPosition) ? controller : null;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.saveAdditional(tag, lookup);
        if(controllerPos != null) tag.putLong("Controller", controllerPos.asLong());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.loadAdditional(tag, lookup);
        // With no tag the block loads as loose; the position is stored as a packed long.
        controllerPos = tag.contains("Controller") ? BlockPos.of(tag.getLong("Controller")) : null;
    }
}
