// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** The advancements shipped as data/<ns>/advancement/<path>.json on the classpath. */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> known = new HashMap<>();

    public ServerAdvancementManager() {
    }

    @Nullable
    public AdvancementHolder get(ResourceLocation id) {
        return known.computeIfAbsent(id, key -> ServerAdvancementManager.class.getClassLoader()
                .getResource("data/" + key.getNamespace() + "/advancement/" + key.getPath() + ".json") == null
                ? null : new AdvancementHolder(key));
    }
}
