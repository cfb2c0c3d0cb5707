// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

/** An advancement the server knows, by id. */
public record AdvancementHolder(ResourceLocation id) {
}
