package com.obnerel.voltium.multiblock;

import org.jetbrains.annotations.Nullable;

/**
 * One scan in progress: {@link #advance} does a bounded amount of work and reports a {@link Result}.
 */
public interface StructureScan {

    enum Result {
        /** Still gathering; call again. */
        RUNNING,
        /** Passed; {@link #formation} is the body. */
        FORMED,
        /** The structure is not valid. */
        BROKEN,
        /** A block in reach is not loaded. */
        UNLOADED
    }

    /**
     * budget limits the work done in one call; keep calling while the result is RUNNING.
     */
    Result advance(int budget);

    /** The formed body; valid only after {@code FORMED}. */
    Formation formation();

    /** What is wrong, if the scan can tell; null by default. */
    @Nullable
    default Problem problem() {
        // A scan that cannot explain its result leaves this as null.
        return null;
    }
}
