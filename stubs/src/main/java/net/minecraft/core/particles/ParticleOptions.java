// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.core.particles;

/** What a particle is drawn as; the stand-in level only records sent particles. */
public interface ParticleOptions {
}
