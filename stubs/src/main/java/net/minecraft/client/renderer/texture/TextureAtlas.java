// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Answers sprites by id, each in its own square of a 64 x 64 grid. An id whose texture
 * (assets/<ns>/textures/<path>.png) is not on the classpath gets the missing sprite.
 */
public class TextureAtlas {
    private static final ResourceLocation MISSING = ResourceLocation.withDefaultNamespace("missingno");
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlas(ResourceLocation location) {
    }

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        ResourceLocation found = name != null && TextureAtlas.class.getClassLoader().getResource(
                "assets/" + name.getNamespace() + "/textures/" + name.getPath() + ".png") != null ? name : MISSING;
        return sprites.computeIfAbsent(found, id -> {
            int slot = sprites.size();
            return new TextureAtlasSprite(id, (slot % 64) / 64f, (slot / 64 % 64) / 64f, 1 / 64f);
        });
    }
}
