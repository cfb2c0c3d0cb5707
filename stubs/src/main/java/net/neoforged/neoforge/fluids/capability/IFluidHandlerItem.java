// Stand-in for the host (NeoForge), written from the mod's calls; not the real thing.
package net.neoforged.neoforge.fluids.capability;

import net.minecraft.world.item.ItemStack;

/** A fluid handler on an item stack; the container may change when fluid goes in or out. */
public interface IFluidHandlerItem extends IFluidHandler {
    ItemStack getContainer();
}
