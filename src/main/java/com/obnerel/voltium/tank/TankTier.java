package com.obnerel.voltium.tank;

import com.obnerel.voltium.Config;

/** Fluid tank material tiers. */
public enum TankTier {
    COPPER("copper"),
    STEEL("steel"),
    REINFORCED("reinforced");

    private final String key;

    TankTier(String key) {
        this.key = key;
    }

    /** Used in translation keys: {@code "voltium.tank." + key}. */
    public String key() {
        return key;
    }

    /** Configured fluid capacity of one block, in buckets. */
    public int bucketsPerBlock() {
        // Indexed by ordinal, so reordering the constants changes which config entry each tier
        // reads.
        return Config.TANK_BUCKETS_PER_BLOCK[ordinal()].get();
    }
}
