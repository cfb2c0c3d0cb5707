package com.obnerel.voltium.pipe;

import net.minecraft.util.StringRepresentable;

/**
 * What a side of a pipe is connected to: nothing, another pipe, or a block
 * as an endpoint in one of the modes {@link #NORMAL}, {@link #PULL} or {@link #PUSH}.
 */
public enum PipeConnection implements StringRepresentable {
    NONE("none"),
    PIPE("pipe"),
    /** A block endpoint in normal mode. */
    NORMAL("normal"),
    /** A pull endpoint. */
    PULL("pull"),
    /** A push endpoint. */
    PUSH("push");

    private final String name;

    PipeConnection(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return this.name;
    }

    /** Whether anything is connected on this side. */
    public boolean connected() {
        return this != NONE;
    }

    /** Whether this is an endpoint at a block. */
    public boolean block() {
        // NONE and PIPE are never endpoints; only these three make find add one.
        return this == NORMAL || this == PULL || this == PUSH;
    }

    /** The state corresponding to a configured mode. */
    public static PipeConnection toBlock(PipeMode mode) {
        return switch (mode) {
            case NORMAL -> NORMAL;
            case PULL -> PULL;
            case PUSH -> PUSH;
            // A side switched off shows as unconnected and forms no endpoint.
            case OFF -> NONE;
        };
    }
}
