package com.obnerel.voltium.cable;

import com.obnerel.voltium.Config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Limits and shock are read from the config on every call, so config changes apply without
 * rebuilding anything. A null shock value means no shock damage.
 */
public enum CableTier {
    COPPER(Config.CABLE_COPPER_LIMIT, Config.CABLE_COPPER_SHOCK),
    MEDIUM(Config.CABLE_MEDIUM_LIMIT, Config.CABLE_MEDIUM_SHOCK),
    HIGH(Config.CABLE_HIGH_LIMIT, Config.CABLE_HIGH_SHOCK),
    SUPERCONDUCTOR(Config.CABLE_SUPERCONDUCTOR_LIMIT, null),
    FIELD(Config.CABLE_FIELD_LIMIT, null);

    private final ModConfigSpec.IntValue limit;
    private final ModConfigSpec.DoubleValue shock;

    CableTier(ModConfigSpec.IntValue limit, ModConfigSpec.DoubleValue shock) {
        this.limit = limit;
        this.shock = shock;
    }

    public int limit() {
        return limit.get();
    }

    /**
     * Configured shock damage of this tier. The superconductor and the field line have none.
     */
    public float shockDamage() {
        return shock != null ? shock.get().floatValue() : 0.0F;
    }

    /**
     * True for the tiers that draw cooling from cryo stations; only the superconductor does.
     */
    public boolean cooled() {
        return this == SUPERCONDUCTOR;
    }

    /**
     * What a cooled tier carries while it is going uncooled, never more than its limit. Every
     * uncooled tier simply carries its limit.
     */
    public int uncooledLimit() {
        if (!cooled()) {
            return limit();
        }
        // Capped by the tier's own limit, e.g. limit 1000 with an uncooled setting of 4000 gives
        // 1000.
        return Math.min(limit(), Config.CABLE_SUPERCONDUCTOR_UNCOOLED_LIMIT.get());
    }

    /**
     * Upkeep per cable of a network of this tier; only the field line has any.
     */
    public int upkeep() {
        return this == FIELD ? Config.CABLE_FIELD_UPKEEP.get() : 0;
    }
}
