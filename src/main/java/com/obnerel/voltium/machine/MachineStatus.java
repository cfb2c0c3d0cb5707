package com.obnerel.voltium.machine;

/**
 * What a machine is doing right now, set each tick by the code that moved or refused to move
 * energy. One enum instead of a column of flags, because exactly one reason applies at a time.
 *
 * Fixed order on purpose. The ordinal crosses the wire, so new states go at the end.
 */
public enum MachineStatus {
    NO_FUEL,          // waiting for fuel to ignite
    RUNNING,          // doing a job
    FULL,             // output has nowhere to go
    NO_WATER,
    NO_STEAM,
    NOT_FORMED,
    MAST_TOO_SHORT,
    MAST_TOO_TALL,
    BLOCKED,
    NO_SKY,
    NO_FLOW,
    NO_GAS,
    STARTING,
    IDLE,
    CHUNK_OCCUPIED,
    NO_BOREHOLE,
    TOO_COLD,
    NO_MIRRORS,
    NIGHT,
    RAIN,
    ON_STORAGE,
    SCRAMMED,
    OVERHEATING,
    /** Nowhere to put the spent fuel. */
    SPENT_FULL,
    /** Power is flowing but the coolant is the limit. */
    COOLING_LIMITED,
    CHARGING,
    IGNITING,
    NO_DEUTERIUM,
    NO_POWER,
    NO_SATELLITES,
    LAUNCHING,
    TRAP_CHARGING,
    TRAP_DECAYING,
    COLLAPSING,
    FIELD_CHARGING,
    DETUNED,
    DRIFTING,
    NO_NITROGEN,
    NO_CABLE,
    DISCHARGING,
    TOO_LARGE;

    /** Cached values for byOrdinal, which falls back to NO_FUEL for any ordinal out of range. */
    private static final MachineStatus[] VALUES = values();

    /**
     * Turns a synced ordinal back into a status; reordering the constants would change how every
     * saved or sent number reads.
     */
    public static MachineStatus byOrdinal(int ordinal) {
        return ordinal >= 0 && ordinal < VALUES.length
                ? VALUES[ordinal] : NO_FUEL;
    }

    public String translationKey() {
        // The ROOT locale keeps the lower-casing independent of the player's locale:
        // MAST_TOO_SHORT gives voltium.status.mast_too_short. Renaming a constant changes its key.
        return "voltium.status." + name().toLowerCase(java.util.Locale.ROOT);
    }

    /** Translation key of the hint shown with this status. */
    public String hintKey() {
        // FULL gives voltium.status.full.hint.
        return translationKey() + ".hint";
    }
}
