package com.obnerel.voltium.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jetbrains.annotations.Nullable;

/**
 * Reads blocks only from chunks that are already loaded, never loading one.
 *
 * <p>The chunk last read is kept so that neighbouring lookups skip the chunk lookup.
 * Positions outside the build height read as void air.
 */
public final class LoadedBlocks {

    private final ServerLevel level;

    @Nullable
    private LevelChunk chunk;
    private int chunkX;
    private int chunkZ;

    public LoadedBlocks(ServerLevel level) {
        this.level = level;
    }

    /** Drops the cached chunk. */
    public void forget() {
        chunk = null;
    }

    /**
     * The block at {@code pos}, or {@code null} when its chunk is not loaded.
     */
    @Nullable
    public BlockState get(BlockPos pos) {
        // Checked before any chunk lookup, so positions above or below the world never return
        // null.
        if (level.isOutsideBuildHeight(pos))
            return Blocks.VOID_AIR.defaultBlockState();

        // Block to chunk coordinate, e.g. block x 17 is chunk 1 and block x -1 is chunk -1.
        int x = SectionPos.blockToSectionCoord(pos.getX());
        int z = SectionPos.blockToSectionCoord(pos.getZ());
        if (chunk == null || x != chunkX || z != chunkZ) {
            // getChunkNow never loads a chunk. On null the cached chunk is left as it was.
            var found = level.getChunkSource().getChunkNow(x, z);
            if (found == null)
                return null;

            chunk = found;
            chunkX = x;
            chunkZ = z;
        }
        return chunk.getBlockState(pos);
    }
}
