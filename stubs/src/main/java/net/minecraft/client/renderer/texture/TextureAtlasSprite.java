// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** One sprite's square in its atlas, in 0..1 atlas coordinates. */
public class TextureAtlasSprite {
    private final ResourceLocation name;
    private final float u0, v0, size;

    TextureAtlasSprite(ResourceLocation name, float u0, float v0, float size) {
        this.name = name;
        this.u0 = u0;
        this.v0 = v0;
        this.size = size;
    }

    /** Stand-in: the sprite's id (the game reads it through the sprite contents). */
    public ResourceLocation name() {
        return name;
    }

    public float getU(float fraction) {
        return u0 + size * fraction;
    }

    public float getV(float fraction) {
        return v0 + size * fraction;
    }
}
