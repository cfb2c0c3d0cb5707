// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) { this.name = name; this.clazz = clazz; }

    public String getName() { return name; }
    public Class<T> getValueClass() { return clazz; }
    public abstract Collection<T> getPossibleValues();
    public abstract String getName(T value);
    public abstract Optional<T> getValue(String name);
    /**
     * This gives a list of bare values, whereas the game's version gives a stream of
     * property-value pairs.
     */
    public List<T> getAllValues() { return List.copyOf(getPossibleValues()); }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof Property<?> p && name.equals(p.name) && clazz == p.clazz && getPossibleValues().equals(p.getPossibleValues());
    }
    @Override public int hashCode() { return 31 * name.hashCode() + clazz.hashCode(); }
    @Override public String toString() { return getClass().getSimpleName() + "{name=" + name + ", clazz=" + clazz.getName() + ", values=" + getPossibleValues() + "}"; }
}
