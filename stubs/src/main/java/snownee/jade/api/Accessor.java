// Stand-in for the host (Jade), written from the mod's calls; not Jade's code.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/** What the player looks at; T is the kind of hit. */
public interface Accessor<T> {
    Level getLevel();

    CompoundTag getServerData();
}
