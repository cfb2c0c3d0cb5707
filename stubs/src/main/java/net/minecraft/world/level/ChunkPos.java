// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

public class ChunkPos {
    public final int x, z;

    public ChunkPos(int x, int z) { this.x = x; this.z = z; }
    public ChunkPos(BlockPos p) { this(SectionPos.blockToSectionCoord(p.getX()), SectionPos.blockToSectionCoord(p.getZ())); }
    public ChunkPos(long packed) { this((int) packed, (int) (packed >> 32)); }

    public static long asLong(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }
    public static long asLong(BlockPos p) { return asLong(p.getX() >> 4, p.getZ() >> 4); }
    public long toLong() { return asLong(x, z); }

    @Override public boolean equals(Object o) { return o instanceof ChunkPos c && c.x == x && c.z == z; }
    /**
     * This hash formula is not the game's. The only thing it keeps is that equal positions give
     * equal hashes.
     */
    @Override public int hashCode() { return 31 * x + z * 1664525; }
    @Override public String toString() { return "[" + x + ", " + z + "]"; }
}
