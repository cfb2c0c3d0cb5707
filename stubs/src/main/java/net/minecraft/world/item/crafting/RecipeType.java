// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.item.crafting;

/** A kind of recipe; the mod only passes null (meaning any) to getBurnTime. */
public interface RecipeType<T> {
}
