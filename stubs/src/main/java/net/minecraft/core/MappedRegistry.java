// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.core;

import java.util.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/** Keeps values by id, key and number in registration order; also keeps the tags bound to it. */
public class MappedRegistry<T> implements Registry<T> {
    /**
     * register fills all these maps together, so a value's id, key and holder stay in step.
     */
    private final ResourceKey<? extends Registry<T>> key;
    private final List<T> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, T> byKey = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<ResourceLocation, Set<T>> tags = new HashMap<>(), fileTags = new HashMap<>();
    private int fileTagsSize = -1;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public Holder.Reference<T> register(ResourceKey<T> k, T value) {
        Objects.requireNonNull(value, "value");
        // Only a repeated location is refused; the game also throws on a value registered twice or
        // on registering into a frozen registry.
        if (byLocation.containsKey(k.location())) throw new IllegalStateException("Adding duplicate key '" + k + "' to registry");
        Holder.Reference<T> ref = new Holder.Reference<>(k, value);
        toId.put(value, byId.size());
        byId.add(value);
        byLocation.put(k.location(), ref);
        byKey.put(k, value);
        byValue.put(value, ref);
        return ref;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override public @Nullable T get(@Nullable ResourceLocation id) { Holder.Reference<T> r = byLocation.get(id); return r == null ? null : r.value(); }
    @Override public @Nullable T get(@Nullable ResourceKey<T> k) { return byKey.get(k); }
    @Override public @Nullable ResourceLocation getKey(T value) { Holder.Reference<T> r = byValue.get(value); return r == null ? null : r.key().location(); }
    @Override public Optional<ResourceKey<T>> getResourceKey(T value) { return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key); }
    @Override public int getId(@Nullable T value) { Integer i = toId.get(value); return i == null ? -1 : i; }
    @Override public @Nullable T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id) : null; }
    @Override public boolean containsKey(ResourceLocation id) { return byLocation.containsKey(id); }
    @Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byLocation.keySet()); }
    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() { return Collections.unmodifiableMap(byKey).entrySet(); }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> k) { return Optional.ofNullable(byLocation.get(k.location())); }
    @Override public Holder<T> wrapAsHolder(T value) { Holder.Reference<T> r = byValue.get(value); return r != null ? r : Holder.direct(value); }
    @Override public int size() { return byId.size(); }
    @Override public Iterator<T> iterator() { return Collections.unmodifiableList(byId).iterator(); }

    /** Stand-in: puts values into the tag with the given id. */
    @SafeVarargs public final void bindTag(ResourceLocation tag, T... values) {
        tags.computeIfAbsent(tag, t -> new LinkedHashSet<>()).addAll(Arrays.asList(values));
    }
    /** Stand-in: whether the value is in the tag (bound here, or listed in data/<ns>/tags/<registry path>/<path>.json on the classpath). */
    public boolean isInTag(ResourceLocation tag, T value) {
        Set<T> bound = tags.get(tag);
        if (bound != null && bound.contains(value)) return true;
        // File tags are read on first use and cached until the registry grows. A tag is cached
        // before its file is read, so tags that name each other stop recursing.
        if (fileTagsSize != byId.size()) { fileTags.clear(); fileTagsSize = byId.size(); }
        Set<T> set = fileTags.get(tag);
        if (set == null) {
            set = new LinkedHashSet<>();
            fileTags.put(tag, set);
            String file = "data/" + tag.getNamespace() + "/tags/" + key.location().getPath() + "/" + tag.getPath() + ".json";
            try (var in = MappedRegistry.class.getClassLoader().getResourceAsStream(file)) {
                if (in != null) {
                    String json = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                    var m = java.util.regex.Pattern.compile("\"(#?[a-z0-9_.\\-]+:[a-z0-9_./\\-]+)\"").matcher(json);
                    while (m.find()) {
                        String id = m.group(1);
                        if (id.startsWith("#")) { for (T t : this) if (isInTag(ResourceLocation.parse(id.substring(1)), t)) set.add(t); }
                        else { T t = get(ResourceLocation.parse(id)); if (t != null) set.add(t); }
                    }
                }
            } catch (java.io.IOException ignored) { }
        }
        return set.contains(value);
    }
}
