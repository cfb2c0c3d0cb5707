// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** The server's level; make one through MinecraftServer (or this constructor) and drive it with tick(). */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final long seed;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, long seed) {
        super(false, dimension, type, server.registryAccess());
        this.server = server; this.seed = seed;
    }

    @Override public MinecraftServer getServer() { return server; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public long getSeed() { return seed; }

    @Override public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }
    /** Puts a player into this level and the server's player list. */
    public void addNewPlayer(ServerPlayer player) {
        if (!entities.contains(player)) entities.add(player);
        server.getPlayerList().add(player);
    }

    public void setDayTime(long time) { dayTime = time; }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return 0;
    }
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return false;
    }

    /** One game tick: LevelTickEvent.Pre, time advances, block entity tickers run, then LevelTickEvent.Post. */
    public void tick(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, this));
        gameTime++;
        if (!dimensionType().hasFixedTime()) dayTime++;
        tickBlockEntities();
        for (Entity entity : List.copyOf(entities))
            if (entity instanceof LivingEntity living && !living.isRemoved()) checkInsideBlocks(living);
        for (ServerPlayer player : players()) player.doTick(); // open menus: validity check and sync, as the connection would
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, this));
    }
    public void tick() { tick(() -> true); }

    /** Each block the entity's box overlaps hears entityInside, as in the game's entity tick. */
    private void checkInsideBlocks(Entity entity) {
        AABB box = entity.getBoundingBox();
        BlockPos from = BlockPos.containing(box.minX + 1.0E-7, box.minY + 1.0E-7, box.minZ + 1.0E-7);
        BlockPos to = BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7);
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) getBlockState(pos).entityInside(this, pos.immutable(), entity);
    }

    @Override public String toString() { return "ServerLevel[" + dimension().location() + "]"; }
}
