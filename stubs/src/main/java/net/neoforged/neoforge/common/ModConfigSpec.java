// Stand-in for the host (NeoForge), written from the mod's calls; not the real thing.
package net.neoforged.neoforge.common;

import java.util.*;
import java.util.function.*;
import net.neoforged.fml.config.IConfigSpec;

/** A tree of config values by dotted path; each value reads its default until set or loaded. */
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = List.copyOf(values); }

    /** Stand-in: every value of this spec, in definition order. */
    public List<ConfigValue<?>> values() { return values; }

    /** Stand-in: sets each value whose dotted path is in the map and whose raw value is valid; the others keep their default. */
    public void load(Map<String, Object> raw) {
        for (ConfigValue<?> v : values) {
            Object o = raw.get(String.join(".", v.getPath()));
            if (o != null) v.accept(o);
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /** Comments only go to the file the real host writes; the stand-in writes none. */
        public Builder comment(String... comment) { return this; }
        public Builder push(String path) { this.path.addAll(Arrays.asList(path.split("\\."))); return this; }
        public Builder pop() {
            if (path.isEmpty()) throw new IllegalArgumentException("Attempted to pop when no section is open");
            path.remove(path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V v) { values.add(v); return v; }
        private List<String> path(String name) { List<String> p = new ArrayList<>(path); p.addAll(Arrays.asList(name.split("\\."))); return p; }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(new IntValue(path(name), def, o -> o instanceof Number n && n.longValue() >= min && n.longValue() <= max ? n.intValue() : null));
        }
        public LongValue defineInRange(String name, long def, long min, long max) {
            return add(new LongValue(path(name), def, o -> o instanceof Number n && n.longValue() >= min && n.longValue() <= max ? n.longValue() : null));
        }
        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(new DoubleValue(path(name), def, o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null));
        }
        @SuppressWarnings("unchecked")
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> def, Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return add(new ConfigValue<List<? extends T>>(path(name), def,
                    o -> o instanceof List<?> l && l.stream().allMatch(elementValidator) ? List.copyOf((List<T>) l) : null));
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Function<Object, T> convert;
        private T value;

        ConfigValue(List<String> path, T defaultValue, Function<Object, T> convert) {
            this.path = List.copyOf(path); this.defaultValue = defaultValue; this.convert = convert; this.value = defaultValue;
        }

        public List<String> getPath() { return path; }
        @Override public T get() { return value; }
        public T getDefault() { return defaultValue; }
        public void set(T value) { this.value = value; }
        /** Stand-in: takes a raw loaded value when it is valid for this entry, else keeps the current one. */
        void accept(Object raw) { T t = convert.apply(raw); if (t != null) value = t; }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(List<String> path, int def, Function<Object, Integer> convert) { super(path, def, convert); }
        @Override public int getAsInt() { return get(); }
    }

    public static class LongValue extends ConfigValue<Long> implements LongSupplier {
        LongValue(List<String> path, long def, Function<Object, Long> convert) { super(path, def, convert); }
        @Override public long getAsLong() { return get(); }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(List<String> path, double def, Function<Object, Double> convert) { super(path, def, convert); }
        @Override public double getAsDouble() { return get(); }
    }
}
