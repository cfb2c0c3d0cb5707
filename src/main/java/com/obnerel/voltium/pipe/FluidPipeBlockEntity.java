package com.obnerel.voltium.pipe;

import com.obnerel.voltium.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

/** Connection memory and tank faces for one pipe. */
public class FluidPipeBlockEntity extends BlockEntity {

    /** Number of steps of the pipe render meter. */
    public static final int LEVELS = 8;

    /** One relative connection mode per side, indexed by face ordinal. */
    private final byte[] modes = new byte[6];

    /** This pipe's saved share of the network fluid; empty if none. */
    private FluidStack share = FluidStack.EMPTY;
    /** The fluid type shown for rendering (amount fixed at 1) and its meter level. */
    private FluidStack shownFluid = FluidStack.EMPTY;
    private int shownLevel;

    /** Lazy capability caches for each neighbour; never saved. */
    @SuppressWarnings("unchecked")
    private final BlockCapabilityCache<IFluidHandler, Direction>[] neighbours =
            new BlockCapabilityCache[6];
    /** One handler per side; the unsided handler serves a null side. */
    private final IFluidHandler[] sides = new IFluidHandler[6];
    private final IFluidHandler unsided = new Side(null);

    public FluidPipeBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FLUID_PIPE.get(), pos, state);
        // Every face handler exists before fluids() can be asked for one, so the sides array never
        // holds null.
        for (Direction side : Direction.values()) sides[side.ordinal()] = new Side(side);
    }

    /** This side's current relative connection. */
    public PipeMode mode(Direction side) {
        return PipeMode.byOrdinal(modes[side.ordinal()]);
    }

    /** True where any fluid flow is excluded, i.e. the side's mode is OFF. */
    public boolean clamped(Direction side) {
        return mode(side) == PipeMode.OFF;
    }

    /** Sets one side, marks the pipe dirty and syncs it to clients. */
    void setMode(Direction side, PipeMode mode) {
        modes[side.ordinal()] = (byte) mode.ordinal();
        setChanged();
        // Only the server pushes the change to clients; a client-side call just updates its local
        // array.
        if (level != null && !level.isClientSide) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    /** The pipe block's throughput, 1 for any other block. */
    int throughput() {
        // A block entity whose state is no longer a FluidPipeBlock falls back to a throughput of
        // 1.
        return getBlockState().getBlock() instanceof FluidPipeBlock fluidPipe ? fluidPipe.throughput() : 1;
    }

    private boolean anyMode() {
        for (byte mode : modes) if (mode != 0) return true;
        return false;
    }

    private void readModes(CompoundTag tag) {
        // A missing or short array reads the remaining sides as mode 0, never as an exception.
        byte[] saved = tag.getByteArray("Modes");
        for (int i = 0; i < modes.length; i++) modes[i] = (byte) PipeMode.byOrdinal(i < saved.length ? saved[i] : 0).ordinal();
    }

    /** This pipe's share of the network fluid, empty if none. */
    FluidStack share() {
        return share;
    }

    /** Sets or clears this pipe's share. */
    void setShare(FluidStack held) {
        // Every empty stack is stored as FluidStack.EMPTY, so save writes no "Fluid" entry for it.
        share = held.isEmpty() ? FluidStack.EMPTY : held;
    }

    /** The fluid and level currently mirrored for rendering and the look probe. */
    public FluidStack shownFluid() {
        return shownFluid;
    }

    public int shownLevel() {
        return shownLevel;
    }

    /** Shows one effective-fluid update and publishes only an actual render change. */
    void show(FluidStack fluid, int level) {
        // An empty fluid and a level of zero or below both collapse to the same empty display.
        if (fluid.isEmpty() || level <= 0) { fluid = FluidStack.EMPTY; level = 0; }
        // isSameFluidSameComponents ignores amounts, so the stored amount of 1 still matches an
        // incoming stack of any size; an unchanged render sends no packet.
        if (level == shownLevel && FluidStack.isSameFluidSameComponents(fluid, shownFluid)) return;
        shownFluid = fluid.isEmpty() ? FluidStack.EMPTY : fluid.copyWithAmount(1); // type only; level kept separately
        shownLevel = level;
        if (this.level != null && !this.level.isClientSide) this.level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    /** The fluid handler for this pipe on the given side. A null side gets the unsided
        handler; an OFF side gets none. */
    @Nullable
    public IFluidHandler fluids(@Nullable Direction side) {
        if (side == null) return unsided;
        // An OFF side exposes no handler at all, so a neighbour sees no tank on that face.
        return clamped(side) ? null : sides[side.ordinal()];
    }

    /** The tank the neighbour offers on `side`, or null for none (or off the server). Lazy links
        read the capability off the adjacent block on first use. */
    @Nullable
    IFluidHandler neighbour(Direction side) {
        BlockCapabilityCache<IFluidHandler, Direction> cache = cache(side);
        return cache != null ? cache.getCapability() : null;
    }

    /** The one lazy link to `side`'s neighbour, created on first use and never holding the
        neighbour block entity itself. Null off the server. Its invalidation listener
        rechecks the network at this pipe. */
    @Nullable
    private BlockCapabilityCache<IFluidHandler, Direction> cache(Direction side) {
        if (!(level instanceof ServerLevel server)) return null;
        BlockCapabilityCache<IFluidHandler, Direction> cache = neighbours[side.ordinal()];
        if (cache == null) {
            cache = BlockCapabilityCache.create(Capabilities.FluidHandler.BLOCK, server,
                    worldPosition.relative(side), side.getOpposite(),
                    () -> !isRemoved(),
                    () -> { if (!isRemoved()) FluidPipeNetworks.recheck(server, worldPosition); });
            neighbours[side.ordinal()] = cache;
            cache.getCapability(); // query once so invalidations are reported
        }
        return cache;
    }

    /** Creates and queries every neighbour cache so invalidations are reported. Does
        nothing off the server. */
    void listen() {
        for (Direction side : Direction.values()) {
            BlockCapabilityCache<IFluidHandler, Direction> cache = cache(side);
            if (cache != null) cache.getCapability();
        }
    }

    /** Links are set up when the pipe loads, then the network is rechecked and told of the change. */
    @Override
    public void onLoad() {
        super.onLoad();
        // Links are created before the recheck, so invalidations that follow the recheck are
        // already reported.
        if (level instanceof ServerLevel server) {
            listen();
            FluidPipeNetworks.recheck(server, worldPosition);
            FluidPipeNetworks.changed(server, worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Called after super.setRemoved, so isRemoved() is already true and the cache listeners
        // and Side handlers stop acting on this pipe while the network drops it.
        if (level instanceof ServerLevel server) FluidPipeNetworks.removed(server, worldPosition, this);
    }

    /** One handler per pipe face, backed by the network this pipe belongs to. */
    private final class Side implements IFluidHandler {

        @Nullable
        private final Direction side;

        Side(@Nullable Direction side) {
            this.side = side;
        }

        /** Looked up on every call; null off the server or once the pipe is removed. */
        @Nullable
        private FluidPipeNetwork network() {
            return level instanceof ServerLevel server && !isRemoved() ? FluidPipeNetworks.network(server, worldPosition) : null;
        }

        @Override
        public int getTanks() { return 1; } // a network is a tank when asked
        @Override
        public FluidStack getFluidInTank(int tank) {
            FluidPipeNetwork network = network();
            // Only tank 0 exists; any other index reads as empty.
            return tank == 0 && network != null ? network.content(level.getGameTime()) : FluidStack.EMPTY;
        }
        @Override
        public int getTankCapacity(int tank) {
            FluidPipeNetwork network = network();
            // The network capacity may exceed an int, so it is capped at Integer.MAX_VALUE rather
            // than wrapping to a negative value.
            return tank == 0 && network != null ? (int) Math.min(Integer.MAX_VALUE, network.capacity()) : 0;
        }
        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            FluidPipeNetwork network = network();
            return tank == 0 && network != null && network.accepts(stack, level.getGameTime());
        }

        /** The side takes fluid into the network unless it is PUSH or OFF; the unsided handler takes none. */
        @Nullable
        private FluidPipeNetwork intake() {
            return side != null && mode(side) != PipeMode.PUSH && mode(side) != PipeMode.OFF ? network() : null;
        }

        /** The side gives fluid out unless it is PULL or OFF; the unsided handler gives none. */
        @Nullable
        private FluidPipeNetwork outlet() {
            return side != null && mode(side) != PipeMode.PULL && mode(side) != PipeMode.OFF ? network() : null;
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            FluidPipeNetwork network = intake();
            // intake() is null for the unsided handler, so side is never null here and
            // relative(side) always names a real neighbour.
            return network != null ? network.fill(level.getGameTime(), FluidPipeBlockEntity.this,
                    FluidPipeNetwork.owner(level, worldPosition.relative(side)), resource, action.simulate()) : 0;
        }
        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            FluidPipeNetwork network = outlet();
            return network != null ? network.drain(level.getGameTime(), FluidPipeBlockEntity.this, resource, resource.getAmount(), action.simulate()) : FluidStack.EMPTY;
        }
        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            FluidPipeNetwork network = outlet();
            return network != null ? network.drain(level.getGameTime(), FluidPipeBlockEntity.this, null, maxDrain, action.simulate()) : FluidStack.EMPTY;
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The network is told before this pipe's share is written.
        if (level instanceof ServerLevel server) FluidPipeNetworks.saving(server, worldPosition);
        // All-zero modes are not written; readModes reads a missing array back as all mode 0, so
        // the round trip is exact. The clone keeps later setMode calls from altering the tag.
        if (anyMode()) tag.putByteArray("Modes", modes.clone());
        if (!share.isEmpty()) tag.put("Fluid", share.save(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        readModes(tag);
        if (tag.contains("Fluid")) share = FluidStack.parseOptional(registries, tag.getCompound("Fluid"));
        // Only client update tags contain "Shown"; on the client its absence means nothing is
        // shown, while the server keeps its current display since it never saves one.
        if (tag.contains("Shown")) {
            shownFluid = FluidStack.parseOptional(registries, tag.getCompound("Shown"));
            // The update tag carries the meter level in the fluid amount, so a tag holding 5 units
            // restores level 5; amounts above LEVELS are capped at 8 before the amount is reset to
            // 1.
            shownLevel = Math.min(LEVELS, shownFluid.getAmount());
            if (!shownFluid.isEmpty()) shownFluid = shownFluid.copyWithAmount(1);
        } else if (level != null && level.isClientSide) { shownFluid = FluidStack.EMPTY; shownLevel = 0; }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // Clients get the modes and the shown fluid, its amount carrying the meter level.
        tag.putByteArray("Modes", modes.clone());
        if (!shownFluid.isEmpty() && shownLevel > 0) tag.put("Shown", shownFluid.copyWithAmount(shownLevel).save(registries));
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
