// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

/** A bucket holding one fluid. */
public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }
}
