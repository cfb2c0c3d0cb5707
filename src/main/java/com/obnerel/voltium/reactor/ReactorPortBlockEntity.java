package com.obnerel.voltium.reactor;

import com.obnerel.voltium.hall.HallPortBlockEntity;
import com.obnerel.voltium.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A reactor port — the reactor wiring around the shared hall port base.
 */
public class ReactorPortBlockEntity extends HallPortBlockEntity {

    public ReactorPortBlockEntity(BlockPos pos, BlockState state) {
        // The type holder is resolved at construction, so ports can only be created after block
        // entity registration has run.
        super(ModBlockEntities.REACTOR_PORT.get(), pos, state, ReactorControllerBlockEntity.SLOTS);
    }

    /** The linked reactor block entity, or {@code null} when not linked. */
    public @Nullable ReactorControllerBlockEntity reactor() {
        // Returns null both when no controller is linked and when the linked controller belongs to
        // another hall kind.
        return controller() instanceof ReactorControllerBlockEntity reactor ? reactor : null;
    }

    /**
     * Narrows the return type so shared hall port code gets the reactor controller directly.
     */
    @Override
    public @Nullable ReactorControllerBlockEntity hall() {
        return reactor();
    }
}
