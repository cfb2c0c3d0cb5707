package com.obnerel.voltium.tank;

import com.obnerel.voltium.registry.ModBlockEntities;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

/**
 * A tank block and, for {@link TankPart#VALVE}, the external fluid interface of an assembled
 * tank.
 *
 * <p>The shown fluid, level and size are what the client renders; they are sent through the
 * update tag.
 */
public class TankBlockEntity extends BlockEntity {
    /** The stored content when this block is the tank's master. */
    private FluidStack content = FluidStack.EMPTY;
    /** The formed tank all of this is read through, or {@code null}. */
    @Nullable
    private Tank tank;
    /** What the block renders. */
    private FluidStack shownFluid = FluidStack.EMPTY;
    private int shownLevel;
    /** The tank size it was published for, as {x, y, z}. */
    private int @Nullable [] shownSize;
    /** Never invalidated: every read re-validates through {@link #tank}. */
    private final IFluidHandler valve = new Valve();

    public TankBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TANK.get(), pos, state);
    }

    public FluidStack content() {
        return content;
    }

    void setContent(FluidStack stack) {
        // Every empty stack is stored as FluidStack.EMPTY.
        this.content = stack.isEmpty() ? FluidStack.EMPTY : stack;
        setChanged();
    }

    @Nullable
    public Tank tank() {
        return tank;
    }

    void tank(@Nullable Tank tank) {
        this.tank = tank;
    }

    @Nullable
    public IFluidHandler fluids() {
        BlockState state = getBlockState();
        // Only a valve block whose state is FORMED exposes a handler; everything else yields null.
        return state.getBlock() instanceof TankBlock block
                && block.part() == TankPart.VALVE && state.getValue(TankBlock.FORMED)
                ? valve : null;
    }

    public FluidStack shownFluid() {
        return shownFluid;
    }

    public int shownLevel() {
        return shownLevel;
    }

    /** The size of the tank this shows, or {@code null} when it shows nothing. */
    public int @Nullable [] shownSize() {
        return shownSize;
    }

    /** How finely the surface of a tank of the given height is stepped. */
    public static int steps(int height) {
        // 16 steps per block of height minus 2, at least 1. Example: height 5 gives 48; height 2
        // or less gives 1.
        return Math.max(1, (height - 2) * 16);
    }

    /** Server-only. Sends a block update so clients see it through the update tag. */
    void show(FluidStack fluid, int level, int @Nullable [] size) {
        // Without a size, nothing is shown whatever fluid or level is given.
        if (size == null) {
            fluid = FluidStack.EMPTY;
            level = 0;
        }
        if (fluid.isEmpty() || level <= 0) {
            fluid = FluidStack.EMPTY;
            level = 0;
        }
        // Unchanged display sends no block update.
        if (level == shownLevel && FluidStack.isSameFluidSameComponents(fluid, shownFluid)
                && Arrays.equals(size, shownSize)) {
            return;
        }
        // Amount is fixed at 1; the level is held separately in shownLevel.
        this.shownFluid = fluid.isEmpty() ? FluidStack.EMPTY : fluid.copyWithAmount(1);
        this.shownLevel = level;
        // Cloned so later changes to the caller's array do not alter what is shown.
        this.shownSize = size == null ? null : size.clone();
        if (this.level != null && !this.level.isClientSide) {
            this.level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Both load and removal re-queue the position on the server, so the tank around it is
        // re-formed.
        if (level instanceof ServerLevel server) {
            TankNetworks.changed(server, worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level instanceof ServerLevel server) {
            TankNetworks.changed(server, worldPosition);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (!content.isEmpty()) {
            tag.put("Fluid", content.save(registries));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // No "Fluid" entry means empty, matching saveAdditional, which writes none for empty
        // content.
        content = tag.contains("Fluid") ? FluidStack.parseOptional(registries, tag.getCompound("Fluid")) : FluidStack.EMPTY;
        // The shown level travels in the amount of the "Shown" stack; on the client a tag
        // without a size means the tank shows nothing.
        if (tag.contains("Size")) {
            int[] size = tag.getIntArray("Size");
            // An array of any length other than 3 is treated as no size.
            shownSize = size.length == 3 ? size : null;
            shownFluid = tag.contains("Shown") ? FluidStack.parseOptional(registries, tag.getCompound("Shown")) : FluidStack.EMPTY;
            // The level is carried as the amount; the stored fluid goes back to amount 1.
            shownLevel = shownFluid.getAmount();
            if (!shownFluid.isEmpty()) {
                shownFluid = shownFluid.copyWithAmount(1);
            }
        } else if (level != null && level.isClientSide) {
            shownSize = null;
            shownFluid = FluidStack.EMPTY;
            shownLevel = 0;
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        if (shownSize != null) {
            tag.putIntArray("Size", shownSize.clone());
            // An empty fluid or level 0 sends only the size, which the client reads as nothing
            // shown.
            if (!shownFluid.isEmpty() && shownLevel > 0) {
                tag.put("Shown", shownFluid.copyWithAmount(shownLevel).save(registries));
            }
        }
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * The valve's fluid interface, acting on the contents of the formed tank.
     */
    private final class Valve implements IFluidHandler {
        /** The formed tank, or nothing at all. Checked live rather than cached. */
        @Nullable
        private Tank standing() {
            Tank found = TankBlockEntity.this.tank;
            // A removed block entity or an invalid tank acts exactly like having no tank.
            return found == null || TankBlockEntity.this.isRemoved() || !found.valid() ? null : found;
        }

        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int index) {
            Tank found = standing();
            // Returned as a copy, so callers cannot alter the master's stored stack.
            return index != 0 || found == null ? FluidStack.EMPTY : found.content().copy();
        }

        @Override
        public int getTankCapacity(int index) {
            Tank found = standing();
            return index != 0 || found == null ? 0 : found.capacity();
        }

        @Override
        public boolean isFluidValid(int index, FluidStack stack) {
            Tank found = standing();
            return index == 0 && found != null && found.accepts(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            Tank found = standing();
            // A simulated action reports the amount without changing content.
            return found == null ? 0 : found.fill(resource, action.execute());
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            Tank found = standing();
            if (found == null || resource.isEmpty()
                    || !FluidStack.isSameFluidSameComponents(resource, found.content())) {
                return FluidStack.EMPTY;
            }
            return found.drain(resource.getAmount(), action.execute());
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            Tank found = standing();
            return found == null ? FluidStack.EMPTY : found.drain(maxDrain, action.execute());
        }
    }
}
