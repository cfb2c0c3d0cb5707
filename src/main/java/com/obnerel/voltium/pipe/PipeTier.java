package com.obnerel.voltium.pipe;

import com.obnerel.voltium.Config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The variants of the pipe: the tier decides throughput, capacity and model sizes. */
public enum PipeTier {
    /**
     * Throughput and capacity are read from the config on each call, so config changes apply to
     * existing pipes.
     */
    COPPER(Config.PIPE_COPPER_THROUGHPUT, Config.PIPE_COPPER_CAPACITY, 4, 5, 4.5F, 5.5F),
    STEEL(Config.PIPE_STEEL_THROUGHPUT, Config.PIPE_STEEL_CAPACITY, 4, 5, 4.5F, 5.5F),
    MAIN(Config.PIPE_MAIN_THROUGHPUT, Config.PIPE_MAIN_CAPACITY, 3, 4, 3.5F, 4.5F);

    private final ModConfigSpec.IntValue throughput;
    private final ModConfigSpec.IntValue capacityPerPipe;
    /** Sizes of the core and the arms of the model. */
    private final int core;
    private final int arm;
    /** Sizes of the fluid inside the core and the arms. */
    private final float coreFluid;
    private final float armFluid;

    PipeTier(
            ModConfigSpec.IntValue throughput,
            ModConfigSpec.IntValue capacityPerPipe,
            int core,
            int arm,
            float coreFluid,
            float armFluid
    ) {
        this.throughput = throughput;
        this.capacityPerPipe = capacityPerPipe;
        this.core = core;
        this.arm = arm;
        this.coreFluid = coreFluid;
        this.armFluid = armFluid;
    }

    /** The configured throughput of this tier. At least one. */
    public int throughput() {
        // A config of zero or below gives 1, so a pipe always moves something.
        return Math.max(1, this.throughput.get());
    }

    /** The buffer that comes with every pipe of this tier. At least one. */
    public int capacityPerPipe() {
        // A config of zero or below gives 1, so every pipe adds buffer to its network.
        return Math.max(1, this.capacityPerPipe.get());
    }

    public int core() {
        return this.core;
    }

    public int arm() {
        return this.arm;
    }

    public float coreFluid() {
        return this.coreFluid;
    }

    public float armFluid() {
        return this.armFluid;
    }
}
