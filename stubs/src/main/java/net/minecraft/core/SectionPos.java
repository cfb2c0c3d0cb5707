// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {}
    public static int blockToSectionCoord(int c) { return c >> 4; }
    public static int blockToSectionCoord(double c) { return (int) Math.floor(c) >> 4; }
}
