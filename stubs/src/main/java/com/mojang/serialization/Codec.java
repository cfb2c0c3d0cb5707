// Stand-in for the host (Mojang library), written from the mod's calls; not the library's code.
package com.mojang.serialization;

/** A named value kind; the stand-in keeps only the value class (item NBT saving reads it). */
public interface Codec<A> {
    Codec<Long> LONG = () -> Long.class;

    Class<A> valueClass();
}
