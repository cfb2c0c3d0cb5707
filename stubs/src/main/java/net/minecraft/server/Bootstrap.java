// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.server;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

/** Fills the game's own registries (fluids, blocks, items) once, in that order. */
public final class Bootstrap {
    private static volatile boolean done;
    private Bootstrap() {}

    public static void bootStrap() {
        if (done) return;
        done = true;
        Object[] touch = {Fluids.EMPTY, Blocks.AIR, Items.AIR};
    }
}
