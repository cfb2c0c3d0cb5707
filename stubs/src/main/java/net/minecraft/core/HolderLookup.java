// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/**
 * Provider here answers every lookup from the built-in registries, unlike the game's, whose
 * providers hold their own registries.
 */
public interface HolderLookup<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    interface RegistryLookup<T> extends HolderLookup<T> {
        ResourceKey<? extends Registry<? extends T>> key();
    }

    /** Looks registries up among the game's own ones. */
    interface Provider {
        @SuppressWarnings("unchecked")
        default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
            Registry<T> r = (Registry<T>) BuiltInRegistries.REGISTRY.get(key.location());
            if (r == null) return Optional.empty();
            return Optional.of(new RegistryLookup<T>() {
                public ResourceKey<? extends Registry<? extends T>> key() { return key; }
                public Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return r.getHolder(k); }
            });
        }
        default <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            return this.<T>lookup(key).orElseThrow(() -> new IllegalStateException("Registry " + key.location() + " not found"));
        }
    }
}
