package com.obnerel.voltium.tank;

import com.obnerel.voltium.multiblock.Problem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/**
 * One runtime tank. Every field is computed from the level, nothing here is saved; the content
 * lives on the {@link #master} block entity.
 *
 * <p>Only a <b>valid</b> tank (formed, fully loaded and complete) exposes content: anything else
 * reads as empty and accepts nothing.
 */
public final class Tank {
    final TankTier tier;
    final List<TankBlockEntity> members;
    final BlockPos min;
    final BlockPos max;
    @Nullable
    final Problem problem;
    /** The walk touched an unloaded chunk, so {@link #problem} is not worth anything. */
    final boolean partial;
    /** Where the content lives. */
    @Nullable
    final TankBlockEntity master;
    long nextCheck;
    /** Set once this tank has been thrown away. */
    boolean retired;

    Tank(TankTier tier, List<TankBlockEntity> members, BlockPos min, BlockPos max,
            @Nullable Problem problem, boolean partial, @Nullable TankBlockEntity master) {
        this.tier = tier;
        this.members = members;
        this.min = min;
        this.max = max;
        this.problem = problem;
        this.partial = partial;
        this.master = master;
    }

    /** Formed, complete and loaded: the only state anyone else ever sees. */
    public boolean valid() {
        // A partial walk is never valid, even with no problem recorded.
        return !retired && problem == null && !partial && master != null && !master.isRemoved();
    }

    public TankTier tier() {
        return tier;
    }

    @Nullable
    public Problem problem() {
        return problem;
    }

    /** Extent per axis. */
    public int[] size() {
        return new int[] {max.getX() - min.getX() + 1, max.getY() - min.getY() + 1, max.getZ() - min.getZ() + 1};
    }

    public BlockPos min() {
        return min;
    }

    public BlockPos max() {
        return max;
    }

    boolean inside(BlockPos pos) {
        // Strict bounds leave out the outer shell, e.g. min X 0 and max X 4 give interior X 1 to
        // 3.
        return pos.getX() > min.getX() && pos.getX() < max.getX()
                && pos.getY() > min.getY() && pos.getY() < max.getY()
                && pos.getZ() > min.getZ() && pos.getZ() < max.getZ();
    }

    public int capacity() {
        return capacity(size(), tier);
    }

    static int capacity(int[] size, TankTier tier) {
        // Multiplied as long and clamped, so a huge tank caps at Integer.MAX_VALUE mB. Example:
        // 3x3x3 at 8 buckets per block is 27 * 8 * 1000 = 216000.
        long volume = (long) size[0] * size[1] * size[2];
        return (int) Math.min(Integer.MAX_VALUE, volume * tier.bucketsPerBlock() * 1000L);
    }

    /** Empty for any invalid tank. */
    public FluidStack content() {
        return valid() ? master.content() : FluidStack.EMPTY;
    }

    /** Whether {@code stack} may go in, without letting it in. */
    boolean accepts(FluidStack stack) {
        FluidStack current = content();
        return valid() && !stack.isEmpty()
                && (current.isEmpty() || FluidStack.isSameFluidSameComponents(current, stack));
    }

    /**
     * Fill up to {@link #capacity()}.
     */
    int fill(FluidStack resource, boolean execute) {
        if (!accepts(resource)) {
            return 0;
        }
        FluidStack current = master.content();
        // Room goes negative if stored content exceeds the current capacity; nothing is taken
        // then.
        int room = capacity() - current.getAmount();
        int taken = Math.min(room, resource.getAmount());
        if (taken <= 0) {
            return 0;
        }
        if (execute) {
            // An empty tank takes the fluid and components of the incoming stack.
            master.setContent(current.isEmpty()
                    ? resource.copyWithAmount(taken)
                    : current.copyWithAmount(current.getAmount() + taken));
            updateShown();
        }
        return taken;
    }

    FluidStack drain(int max, boolean execute) {
        if (!valid() || max <= 0) {
            return FluidStack.EMPTY;
        }
        FluidStack current = master.content();
        int given = Math.min(max, current.getAmount());
        if (given <= 0) {
            return FluidStack.EMPTY;
        }
        FluidStack out = current.copyWithAmount(given);
        if (execute) {
            // Draining everything stores EMPTY rather than a zero-amount stack.
            master.setContent(current.getAmount() == given ? FluidStack.EMPTY : current.copyWithAmount(current.getAmount() - given));
            updateShown();
        }
        return out;
    }

    /**
     * Repaint the shown level; called after anything that moved the content.
     */
    void updateShown() {
        if (master == null || master.isRemoved()) {
            return;
        }
        int[] size = size();
        // A tank that is not valid shows nothing
        if (!valid()) {
            master.show(FluidStack.EMPTY, 0, null);
            return;
        }
        FluidStack content = master.content();
        int steps = TankBlockEntity.steps(size[1]);
        int level = content.isEmpty() ? 0
                : (int) Math.max(1, Math.min(steps, Math.round((double) content.getAmount() * steps / capacity())));
        master.show(content, level, size);
    }
}
