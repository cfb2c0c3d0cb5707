// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/** A 16x16 column of the level: the states put into it (air elsewhere) and its block entities. */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final Map<Long, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private boolean unsaved;
    private int highestY = Integer.MIN_VALUE;

    public LevelChunk(Level level, ChunkPos pos) { this.level = level; this.pos = pos; }

    public Level getLevel() { return level; }
    public ChunkPos getPos() { return pos; }
    public BlockState getBlockState(BlockPos p) {
        BlockState s = states.get(p.asLong());
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }
    public @Nullable BlockEntity getBlockEntity(BlockPos p) { return blockEntities.get(p); }
    public Map<BlockPos, BlockEntity> getBlockEntities() { return Collections.unmodifiableMap(blockEntities); }
    public void setUnsaved(boolean unsaved) { this.unsaved = unsaved; }

    /** Stand-in storage calls used by Level. */
    public void putBlockState(BlockPos p, BlockState s) {
        if (s.is(Blocks.AIR)) states.remove(p.asLong());
        else { states.put(p.asLong(), s); highestY = Math.max(highestY, p.getY()); }
    }
    public @Nullable BlockEntity putBlockEntity(BlockPos p, BlockEntity be) { return blockEntities.put(p.immutable(), be); }
    public @Nullable BlockEntity removeBlockEntityAt(BlockPos p) { return blockEntities.remove(p); }
    /** The highest y that ever held a non-air block (a bound for height scans). */
    public int highestY() { return highestY; }
}
