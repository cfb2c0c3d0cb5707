package com.obnerel.voltium.rotor;

import com.obnerel.voltium.Config;
import com.obnerel.voltium.machine.MachineBlock;
import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.multiblock.LoadedBlocks;
import com.obnerel.voltium.registry.ModBlockEntities;
import com.obnerel.voltium.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.jetbrains.annotations.Nullable;

/**
 * The water wheel. Its survey reads the ring of {@value #RING} spots around
 * it in the plane across its facing and counts the ones holding flowing
 * water; the more of them flow, the more it makes.
 */
public class WaterWheelBlockEntity extends RotorBlockEntity {

    /** The ring: the eight spots around the wheel in the plane across its facing. */
    public static final int RING = 8;

    /** The last surveyed count of flowing spots; 0..{@link #RING}. */
    private int flowing;

    public WaterWheelBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WATER_WHEEL.get(), pos, state);
    }

    /**
     * Full output times the flowing share of the ring, rounded down. Example: full 80 with 3 spots
     * flowing gives 80 * 3 / 8 = 30. flowing is clamped to 0..RING, and the long product avoids
     * overflow.
     */
    public static int power(int flowing, int full) {
        return (int) ((long) full * Math.max(0, Math.min(RING, flowing)) / RING);
    }

    @Override
    public int capacity() {
        return Config.WHEEL_BUFFER.get();
    }

    @Override
    protected int checkInterval() {
        return Config.WHEEL_CHECK_INTERVAL.get();
    }

    @Override
    protected int maxPower() {
        return Config.WHEEL_FE_PER_TICK.get();
    }

    @Override
    protected float fullSpeed() {
        return 6f;
    }

    @Override
    protected int potential(ServerLevel level) {
        return power(flowing, maxPower());
    }

    @Override
    public int strength() {
        return flowing;
    }

    /**
     * Gives energy only along the facing axis (front and back), or to
     * unsided queries.
     */
    @Override
    public boolean gives(@Nullable Direction direction) {
        BlockState state = getBlockState();
        // A state without FACING gives on every side.
        return direction == null || !state.hasProperty(MachineBlock.FACING)
                || direction.getAxis() == state.getValue(MachineBlock.FACING).getAxis();
    }

    @Override
    @Nullable
    protected MachineStatus survey(ServerLevel level, BlockPos pos, BlockState self) {
        if (!self.hasProperty(MachineBlock.FACING)) return MachineStatus.BLOCKED;
        LoadedBlocks blocks = new LoadedBlocks(level);
        // Horizontal direction across the facing. With dy, the loops cover the vertical plane
        // through the wheel, eight spots around the hub.
        Direction flat = self.getValue(MachineBlock.FACING).getClockWise();
        BlockPos.MutableBlockPos cursor = pos.mutable();
        int flowing = 0;
        boolean blocked = false; // any occupied spot stops the wheel
        for (int dy = -1; dy <= 1; dy++) {
            for (int dc = -1; dc <= 1; dc++) {
                if (dy == 0 && dc == 0) continue; // the hub: the wheel itself
                cursor.setWithOffset(pos, flat.getStepX() * dc, dy, flat.getStepZ() * dc);
                BlockState state = blocks.get(cursor);
                // An unloaded spot leaves both the site and flowing as they were.
                if (state == null) return null; // not loaded; keep the last answer
                FluidState fluid = state.getFluidState();
                // A spot is clear only if it is replaceable and holds no fluid or water. Water
                // source blocks are clear but add nothing.
                if (!state.canBeReplaced() || !(fluid.isEmpty() || fluid.is(FluidTags.WATER))) {
                    blocked = true; // something solid or another fluid in the ring
                } else if (!fluid.isEmpty() && !fluid.isSource()) {
                    flowing++; // only flowing water turns the wheel
                }
            }
        }
        // A blocked ring reads zero flowing, so the strength shown is 0.
        this.flowing = blocked ? 0 : flowing;
        return blocked ? MachineStatus.BLOCKED : MachineStatus.RUNNING;
    }

    @Override
    protected MenuType<MachineMenu> menuType() {
        return ModMenus.WATER_WHEEL.get();
    }
}
