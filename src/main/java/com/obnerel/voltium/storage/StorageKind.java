package com.obnerel.voltium.storage;

/**
 * What a {@link StorageBlock} does in the storage network.
 */
public enum StorageKind {
    /** Holds energy; the network's capacity is the sum of its cells. */
    CELL,

    /** Receives energy into the network. */
    INPUT,

    /** Pushes energy from the network into neighbouring blocks. */
    OUTPUT,

    /**
     * Charges the items in its own slots from the network it belongs to, at up to
     * {@link StorageChargerBlock#chargePerBlock()} per tick.
     *
     * <p>Every charger draws at its own limit, up to what the network holds.
     */
    CHARGER
}
