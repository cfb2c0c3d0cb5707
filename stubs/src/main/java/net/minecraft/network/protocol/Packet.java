// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
