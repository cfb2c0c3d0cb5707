// Stand-in for the host (Mojang library), written from the mod's calls; not the library's code.
package com.mojang.datafixers.types;

/** Data-fixer type; only passed as null by the mod. */
public interface Type<A> {
}
