// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.core.particles;

/** A kind of particle, as registered. */
public abstract class ParticleType<T extends ParticleOptions> {
}
