// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
