package com.obnerel.voltium.cable;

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
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * A single cable block.
 *
 * <p>Storage does nothing here. {@link #energy(Direction)} hands out
 * capability views that forward into the cable's network, which decides how
 * much to accept and where it lands.
 */
public class CableBlockEntity extends BlockEntity {

    /**
     * Bit {@code i} set means side {@code Direction.values()[i]} is clamped:
     * no energy capability is offered on that side.
     */
    private byte clamped;

    /** One capability cache per face, made on first use on the server. */
    private final BlockCapabilityCache<IEnergyStorage, Direction>[] neighbours = new BlockCapabilityCache[6];
    /** The capability views handed to the blocks around this cable. */
    private final IEnergyStorage[] sides = new IEnergyStorage[Direction.values().length];
    /** The view for queries that name no side. */
    private final IEnergyStorage unsided = new Side(null);

    public CableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CABLE.get(), pos, state);
        for (Direction side : Direction.values()) {
            sides[side.ordinal()] = new Side(side);
        }
    }

    /** Whether energy is blocked on this side. */
    public boolean clamped(Direction side) {
        // Side ordinals run 0 to 5, so all six clamp bits fit in the byte.
        return (clamped & (1 << side.ordinal())) != 0;
    }

    /** Flips clamp on {@code side}. Returns the now-open state. */
    boolean toggle(Direction side) {
        // XOR flips only this side's bit and leaves the other five as they were.
        clamped ^= (byte) (1 << side.ordinal());
        setChanged();
        if (level != null && !level.isClientSide) {
            // Without this the client keeps drawing the old clamp state until the chunk is resent.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
        return !clamped(side);
    }

    /** The view handed to whatever touches this block. */
    @Nullable
    public IEnergyStorage energy(@Nullable Direction side) {
        // A query with no side gets the unsided view even when every side is clamped.
        if (side == null) return unsided;
        if (clamped(side)) return null;

        // A foreign cable on that side gets no view.
        BlockPos other = worldPosition.relative(side);
        // The isLoaded check keeps a capability query from reading or loading the neighbouring
        // chunk.
        if (level != null && level.isLoaded(other)
                && ForeignCables.is(level.getBlockState(other))) {
            return null;
        }
        return sides[side.ordinal()];
    }

    /** The energy capability on the other side of a face, if any. */
    @Nullable
    IEnergyStorage neighbour(Direction side) {
        BlockCapabilityCache<IEnergyStorage, Direction> cache = cache(side);
        return cache != null ? cache.getCapability() : null;
    }

    /** The cache for one face, made on first use; null off the server. */
    @Nullable
    private BlockCapabilityCache<IEnergyStorage, Direction> cache(Direction side) {
        // The client never builds caches, so neighbour() returns null there.
        if (!(level instanceof ServerLevel server)) return null;
        BlockCapabilityCache<IEnergyStorage, Direction> cache = neighbours[side.ordinal()];
        if (cache == null) {
            // The capability is looked up on the neighbour's face that points back at this cable.
            // The cache stays valid only while this block entity is not removed.
            cache = BlockCapabilityCache.create(
                    Capabilities.EnergyStorage.BLOCK, server, worldPosition.relative(side),
                    side.getOpposite(),
                    () -> !isRemoved(),
                    // The neighbour's capability changed: the network has to be
                    // checked again.
                    () -> {
                        // The listener can still fire after removal, so a removed cable does not
                        // trigger a recheck.
                        if (!isRemoved()) CableNetworks.recheck(server, worldPosition);
                    });
            neighbours[side.ordinal()] = cache;
            // Resolve once right away.
            cache.getCapability();
        }
        return cache;
    }

    /** Makes sure the caches on all six faces exist and are resolved. */
    void listen() {
        for (Direction side : Direction.values()) {
            // cache() already resolves a cache it creates, so this extra call only matters for
            // caches made earlier.
            BlockCapabilityCache<IEnergyStorage, Direction> cache = cache(side);
            if (cache != null) cache.getCapability();
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel server) {
            // Caches are built before the networks hear of this cable, so neighbours can be
            // resolved when the network is rebuilt.
            listen();
            CableNetworks.changed(server, worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // The networks are told about a removal too, so a cable that is gone drops out of its
        // network.
        if (level instanceof ServerLevel server) CableNetworks.changed(server, worldPosition);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // A cable with no clamped sides writes no tag, and getByte reads a missing tag as 0 on
        // load.
        if (clamped != 0) tag.putByte("Clamped", clamped);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Always sent, so the client knows which sides are clamped.
        tag.putByte("Clamped", clamped);
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet carries the tag from getUpdateTag, so clamp changes reach the client.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        int bits = Direction.values().length;
        // Only the low six bits are kept: (1 << 6) - 1 = 63, so stray high bits in saved data are
        // dropped.
        clamped = (byte) (tag.getByte("Clamped") & ((1 << bits) - 1));
    }

    /**
     * One face of the cable. Receiving only: what it receives is forwarded to
     * the cable's network.
     */
    private final class Side implements IEnergyStorage {
        @Nullable private final Direction side;

        Side(@Nullable Direction side) {
            this.side = side;
        }

        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            // Non-positive offers, client-side calls and removed cables accept nothing.
            if (toReceive <= 0 || !(level instanceof ServerLevel server) || isRemoved()) return 0;

            // The sender is the block on this face. The unsided view has no sender, so no target
            // is excluded as the sender.
            BlockPos sender = side != null ? worldPosition.relative(side) : null;
            return CableNetworks.receive(server, worldPosition, sender, toReceive, simulate);
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            return 0;
        }

        @Override
        public int getEnergyStored() {
            return 0;
        }

        @Override
        public int getMaxEnergyStored() {
            // The reported capacity is the tier limit even though the stored amount is always 0.
            return getBlockState().getBlock() instanceof CableBlock b ? b.tier().limit() : 0;
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    }
}
