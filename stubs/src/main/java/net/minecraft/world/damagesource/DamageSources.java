// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.damagesource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;

/** Makes damage sources of damage type keys; a type's message id and exhaustion come from its data file when shipped. */
public class DamageSources {
    private static final Pattern MESSAGE_ID = Pattern.compile("\"message_id\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern EXHAUSTION = Pattern.compile("\"exhaustion\"\\s*:\\s*([0-9.eE+-]+)");
    private final Map<ResourceKey<DamageType>, DamageSource> sources = new HashMap<>();

    /**
     * The registries argument is ignored: the game looks each key up in the damage type registry,
     * but here types come from data files on the classpath.
     */
    public DamageSources(RegistryAccess registries) {
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return sources.computeIfAbsent(key, k -> new DamageSource(new Holder.Reference<>(k, read(k))));
    }

    public DamageSource inFire() {
        return source(DamageTypes.IN_FIRE);
    }

    private static DamageType read(ResourceKey<DamageType> key) {
        String path = "data/" + key.location().getNamespace() + "/damage_type/" + key.location().getPath() + ".json";
        try (InputStream in = DamageSources.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                // When no data file ships, this stub invents a type with the path as message id
                // and exhaustion 0.1, where the game's lookup of an unknown key throws.
                return new DamageType(key.location().getPath(), 0.1F);
            }
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Matcher id = MESSAGE_ID.matcher(json);
            Matcher exhaustion = EXHAUSTION.matcher(json);
            return new DamageType(id.find() ? id.group(1) : key.location().getPath(),
                    exhaustion.find() ? Float.parseFloat(exhaustion.group(1)) : 0.1F);
        } catch (IOException e) {
            throw new IllegalStateException("reading " + path, e);
        }
    }
}
