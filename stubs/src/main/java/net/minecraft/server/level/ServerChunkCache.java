// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;
import org.jetbrains.annotations.Nullable;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    public ServerLevel getLevel() { return level; }
    /** The chunk if it is loaded, without loading it. */
    public @Nullable LevelChunk getChunkNow(int x, int z) { return level.getChunkIfLoaded(x, z); }
    public LevelChunk getChunk(int x, int z, boolean load) { return load ? level.getChunk(x, z) : getChunkNow(x, z); }
    public boolean hasChunk(int x, int z) { return level.isChunkLoaded(x, z); }
}
