// Stand-in for the host (Jade), written from the mod's calls; not Jade's code.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

public interface IJadeProvider {
    ResourceLocation getUid();
}
