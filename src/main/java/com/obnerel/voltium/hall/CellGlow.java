package com.obnerel.voltium.hall;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Drives one scan's floor cells alight.
 *
 * <p>The controller keeps a "wanted" state here and this moves the real lights toward it a limited number of blocks
 * per step.
 */
public final class CellGlow {
    private final Predicate<BlockState> cell;

    /**
     * pos, lit and wanted are parallel arrays. The same index means the same cell, and all three
     * have the same length.
     */
    private BlockPos[] pos = new BlockPos[0];

    /** Whether each light is actually on, as last known. */
    private boolean[] lit = new boolean[0];

    private boolean[] wanted = new boolean[0];
    private boolean pending;

    /** Next slot to look at, so successive steps are not spent re-checking the head of the list. */
    private int cursor;

    public CellGlow(Predicate<BlockState> cell) {
        this.cell = cell;
    }

    public int size() {
        return pos.length;
    }

    public boolean pending() {
        return pending;
    }

    /**
     * Swap in a new set of cells whose lit state is {@code glowing}; cells dropped from the set go out at once.
     */
    public void replace(@Nullable Level level, BlockPos[] positions, boolean[] glowing) {
        // Cells in both the old and new sets are not touched here; their state is taken from
        // `glowing`.
        Set<BlockPos> kept = new HashSet<>(Arrays.asList(positions));
        for (int i = 0; i < pos.length; i++) {
            if (!kept.contains(pos[i])) {
                light(level, i, false);
            }
        }
        // Both arrays are kept as given, not copied. `glowing` needs at least as many entries as
        // `positions`.
        pos = positions;
        lit = glowing;
        // Every cell is wanted off until wantFirst or want is called, so a step before then puts
        // lit cells out.
        wanted = new boolean[positions.length];
        pending = true;
        cursor = 0;
    }

    /** Light the first {@code count} cells. */
    public void wantFirst(int count) {
        for (int i = 0; i < wanted.length; i++) {
            wanted[i] = i < count;
        }
        pending = true;
        cursor = 0;
    }

    public void want(boolean[] glowing) {
        for (int i = 0; i < wanted.length; i++) {
            // Cells past the end of `glowing` are wanted off.
            wanted[i] = i < glowing.length && glowing[i];
        }
        pending = true;
        cursor = 0;
    }

    /** Toggle up to {@code budget} lights toward the target. */
    public void step(@Nullable Level level, int budget) {
        if (!pending) {
            return;
        }
        for (int index = cursor; index < pos.length; index++) {
            if (lit[index] == wanted[index]) {
                continue;
            }
            // The budget counts only toggles. With budget 2 and five mismatches, two are changed
            // and cursor stops at the third.
            if (budget-- <= 0) {
                cursor = index;
                return;
            }
            light(level, index, wanted[index]);
        }
        cursor = 0;
        pending = false;
    }

    /** Put every light out at once. */
    public void darken(@Nullable Level level) {
        for (int i = 0; i < pos.length; i++) {
            light(level, i, false);
        }
        Arrays.fill(wanted, false);
        pending = false;
        cursor = 0;
    }

    /** Forget the cells without touching the world. */
    public void clear() {
        pos = new BlockPos[0];
        lit = new boolean[0];
        wanted = new boolean[0];
        pending = false;
        cursor = 0;
    }

    private void light(@Nullable Level level, int index, boolean on) {
        // The record changes even when the block is unloaded, so that cell is not retried.
        lit[index] = on;
        BlockPos at = pos[index];
        if (level == null || !level.isLoaded(at)) {
            return; // not loaded; only the record changes
        }
        BlockState state = level.getBlockState(at);
        // A block that is no longer a cell is left alone.
        if (cell.test(state) && state.getValue(GlowingFloorBlock.LIT) != on) {
            level.setBlock(at, state.setValue(GlowingFloorBlock.LIT, on), Block.UPDATE_CLIENTS);
        }
    }
}
