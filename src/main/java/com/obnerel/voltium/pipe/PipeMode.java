package com.obnerel.voltium.pipe;

import java.util.Locale;

/**
 * The mode of a pipe, as configured on one of its sides.
 *
 * <dl>
 *   <dt>{@link #NORMAL}</dt>
 *   <dd>Both draws and feeds.</dd>
 *   <dt>{@link #PULL}</dt>
 *   <dd>Only draws.</dd>
 *   <dt>{@link #PUSH}</dt>
 *   <dd>Only feeds.</dd>
 *   <dt>{@link #OFF}</dt>
 *   <dd>Neither.</dd>
 * </dl>
 */
public enum PipeMode {
    /**
     * byOrdinal maps ordinals to these constants, so changing their order changes which mode a
     * stored ordinal gives.
     */
    NORMAL,
    PULL,
    PUSH,
    OFF;

    /**
     * Cached, since values() returns a new array on each call.
     */
    private static final PipeMode[] VALUES = values();

    /** The mode for an ordinal, or {@link #NORMAL} if it is out of range. */
    public static PipeMode byOrdinal(int ordinal) {
        // For example, -1 or 4 gives NORMAL.
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : NORMAL;
    }

    /**
     * Cycles NORMAL, PULL, PUSH, OFF; four steps return to the start.
     */
    public PipeMode next() {
        return switch (this) {
            case NORMAL -> PULL;
            case PULL -> PUSH;
            case PUSH -> OFF;
            case OFF -> NORMAL;
        };
    }

    /** The lower-case name. */
    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Whether this side draws. */
    boolean draws() {
        return this == NORMAL || this == PULL;
    }

    /** Whether this side feeds. */
    boolean feeds() {
        return this == NORMAL || this == PUSH;
    }
}
