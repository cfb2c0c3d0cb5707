/*
 * A block entity for each storage grid block that holds its own stored energy while reading
 * totals, rates and status from a shared StorageNetwork. StorageNetworks assigns that network
 * through the package setter after load or removal, and materialize() is called before stored is
 * read, saved or copied so that this block's share is settled. Menu data is served through
 * dataValue, with each 64-bit value split into two ints. The inner Port lets INPUT blocks receive
 * into the network and OUTPUT blocks extract from it.
 */
package com.obnerel.voltium.storage;

import com.obnerel.voltium.machine.MachineBlockEntity;
import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.registry.ModBlockEntities;
import com.obnerel.voltium.registry.ModComponents;
import com.obnerel.voltium.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * Any part of the storage grid. The block entity points at its network and forwards the menu data
 * that network computed.
 */
public class StorageBlockEntity extends MachineBlockEntity {

    /** Energy as two words, capacity the same, so 64-bit values survive the sync. */
    public static final int DATA_ENERGY = 0;
    /**
     * Each long takes an even index for its low word and the next odd index for its high word, so
     * capacity uses 2 and 3 and the outgoing rate uses 6 and 7.
     */
    public static final int DATA_CAPACITY = 2;
    public static final int DATA_IN = 4;
    public static final int DATA_OUT = 6;
    public static final int DATA_IN_LIMIT = 8;
    public static final int DATA_OUT_LIMIT = 10;
    public static final int DATA_STATUS = 12;
    /** The network's counts start here. */
    public static final int DATA_COUNTS = 13;
    /**
     * 13 fixed slots plus 20 count slots at indices 13 to 32.
     */
    public static final int DATA_COUNT = 33;

    /** Energy this block holds itself; saved with the block and carried as an item component. */
    long stored;

    /** The network is transient and every load starts with none, so there is no need to persist it. */
    private @Nullable StorageNetwork network;
    /**
     * A single Port is reused for every energy() call.
     */
    private final IEnergyStorage port = new Port();

    public StorageBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.STORAGE.get(), pos, state, 0);
    }

    protected StorageBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int slots) {
        super(type, pos, state, slots);
        // The status stays NOT_FORMED until a network is assigned; status() below derives it from
        // the network.
        status = MachineStatus.NOT_FORMED;
    }

    public StorageKind kind() {
        // When the block here is not a StorageBlock, this falls back to CELL, the kind that
        // energy() never exposes.
        return getBlockState().getBlock() instanceof StorageBlock block ? block.kind() : StorageKind.CELL;
    }

    public long capacityPerBlock() {
        return getBlockState().getBlock() instanceof StorageBlock block ? block.capacityPerBlock() : 0;
    }

    public @Nullable StorageNetwork network() {
        return network;
    }

    /** Package-private setter for the network this block belongs to. */
    void network(@Nullable StorageNetwork network) {
        this.network = network;
    }

    /** The energy this block holds itself, settled up to now. */
    public long ownEnergy() {
        if (network != null) {
            // Settling the network first brings stored up to date.
            network.materialize();
        }
        return stored;
    }

    /** Only formed variants other than cells and chargers expose an energy container. */
    public @Nullable IEnergyStorage energy() {
        BlockState state = getBlockState();
        // A state without the FORMED property is treated as unformed.
        if (!state.hasProperty(StorageBlock.FORMED) || !state.getValue(StorageBlock.FORMED)) {
            return null;
        }
        // Any kind other than CELL and CHARGER gets the port once formed; Port itself still only
        // moves energy for INPUT and OUTPUT.
        return kind() == StorageKind.CELL || kind() == StorageKind.CHARGER ? null : port;
    }

    /** Members do nothing on their own tick. */
    @Override
    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
    }

    @Override
    public MachineStatus status() {
        StorageNetwork network = this.network;
        // The field is read once into a local variable for both the check and the call.
        return network != null ? network.status() : MachineStatus.NOT_FORMED;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.voltium.storage");
    }

    @Override
    public int dataCount() {
        return DATA_COUNT;
    }

    @Override
    public int dataValue(int index) {
        StorageNetwork network = this.network;
        // The status slot holds the enum ordinal rather than a split long.
        if (index == DATA_STATUS) {
            return status().ordinal();
        }
        if (index >= DATA_COUNTS) {
            // Index 13 maps to count(0) and index 32 to count(19); with no network every count is
            // zero.
            return network != null ? network.count(index - DATA_COUNTS) : 0;
        }
        // Rounding down to an even index makes both words of a value pick the same case: index 5
        // becomes 4, which selects DATA_IN.
        long value = switch (index / 2 * 2) {
            case DATA_ENERGY -> network == null ? 0 : network.total();
            case DATA_CAPACITY -> network == null ? 0 : network.capacity();
            case DATA_IN -> network == null ? 0 : network.averageIn();
            case DATA_OUT -> network == null ? 0 : network.averageOut();
            case DATA_IN_LIMIT -> network == null ? 0 : network.inLimit();
            case DATA_OUT_LIMIT -> network == null ? 0 : network.outLimit();
            default -> 0;
        };
        // An even index sends the low 32 bits and an odd index the high 32 bits via an unsigned
        // shift; 5,000,000,000 is sent as 705032704 and 1.
        return (index & 1) == 0 ? (int) value : (int) (value >>> 32);
    }

    /** Joins two synced words into one 64-bit value. */
    public static long joined(int low, int high) {
        // The low word is masked so a negative int does not sign-extend over the high bits;
        // joined(705032704, 1) gives 5,000,000,000 again.
        return ((long) high << 32) | (low & 0xFFFF_FFFFL);
    }

    @Override
    protected MenuType<MachineMenu> menuType() {
        return ModMenus.STORAGE.get();
    }

    @Override
    protected boolean playerInventory() {
        return false;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only the server notifies StorageNetworks, here when the block entity is loaded.
        if (level instanceof ServerLevel server) {
            StorageNetworks.changed(server, worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // The same notification follows removal, after super.setRemoved().
        if (level instanceof ServerLevel server) {
            StorageNetworks.changed(server, worldPosition);
        }
    }

    /** Settles the network first so the energy left here is saved with the block. */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Settle first so that stored holds this block's current share.
        if (network != null) {
            network.materialize();
        }
        super.saveAdditional(tag, registries);
        // Zero is not written; getLong reads a missing key as 0, so loading gives back the same
        // value.
        if (stored > 0) {
            tag.putLong("Energy", stored);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A negative saved value is clamped to zero.
        stored = Math.max(0, tag.getLong("Energy"));
    }

    /** Carries the stored energy over to the item as a component. */
    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Settle first so the item carries the current amount.
        if (network != null) {
            network.materialize();
        }
        if (stored > 0) {
            components.set(ModComponents.STORED_ENERGY.get(), stored);
        }
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput input) {
        super.applyImplicitComponents(input);
        Long value = input.get(ModComponents.STORED_ENERGY.get());
        // Only cells accept energy from an item, clamped to the range 0 to capacityPerBlock();
        // 1500 into a cell holding 1000 gives 1000.
        if (value != null && kind() == StorageKind.CELL) {
            stored = Math.max(0, Math.min(value, capacityPerBlock()));
            setChanged();
        }
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        super.removeComponentsFromTag(tag);
        // The energy travels as the STORED_ENERGY component, so the tag copy of it is dropped.
        tag.remove("Energy");
    }

    /** Energy access to the network: inputs receive, outputs extract. */
    private final class Port implements IEnergyStorage {
        @Override
        public int receiveEnergy(int amount, boolean simulate) {
            // Reads the outer block entity's current network on each call, so reassignment takes
            // effect at once.
            StorageNetwork network = StorageBlockEntity.this.network;
            // Only INPUT blocks receive, and the network is given the current game time along with
            // the amount.
            return network != null && level != null && kind() == StorageKind.INPUT
                    ? network.receive(level.getGameTime(), amount, simulate) : 0;
        }

        @Override
        public int extractEnergy(int amount, boolean simulate) {
            StorageNetwork network = StorageBlockEntity.this.network;
            // Only OUTPUT blocks extract, likewise given the game time.
            return network != null && level != null && kind() == StorageKind.OUTPUT
                    ? network.extract(level.getGameTime(), amount, simulate) : 0;
        }

        @Override
        public int getEnergyStored() {
            StorageNetwork network = StorageBlockEntity.this.network;
            // The network's long total is capped at Integer.MAX_VALUE to fit the int API.
            return network != null ? (int) Math.min(Integer.MAX_VALUE, network.total()) : 0;
        }

        @Override
        public int getMaxEnergyStored() {
            StorageNetwork network = StorageBlockEntity.this.network;
            // Capacity is capped the same way.
            return network != null ? (int) Math.min(Integer.MAX_VALUE, network.capacity()) : 0;
        }

        @Override
        public boolean canExtract() {
            return kind() == StorageKind.OUTPUT;
        }

        @Override
        public boolean canReceive() {
            return kind() == StorageKind.INPUT;
        }
    }
}
