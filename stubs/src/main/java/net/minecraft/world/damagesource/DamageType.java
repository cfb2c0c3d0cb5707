// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.damagesource;

/** A kind of damage, as a data file names it. */
public record DamageType(String msgId, float exhaustion) {
}
