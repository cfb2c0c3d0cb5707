// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.server;

import java.util.*;
import java.util.function.BooleanSupplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import org.jetbrains.annotations.Nullable;

/** Stand-in server: new MinecraftServer(seed) holds an overworld, a nether and an end, and a player list; tick() ticks them all. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final RegistryAccess.Frozen registryAccess;
    private final PlayerList playerList;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final long seed;
    private int tickCount;

    public MinecraftServer() { this(0L); }
    public MinecraftServer(long seed) {
        Bootstrap.bootStrap();
        this.seed = seed;
        this.registryAccess = RegistryAccess.builtIn();
        this.playerList = new PlayerList(this);
        createLevel(Level.OVERWORLD, DimensionType.OVERWORLD);
        createLevel(Level.NETHER, DimensionType.NETHER);
        createLevel(Level.END, DimensionType.END);
    }

    /** Stand-in: adds (or replaces) a level of the given dimension. */
    public ServerLevel createLevel(ResourceKey<Level> key, DimensionType type) {
        ServerLevel level = new ServerLevel(this, key, type, seed);
        levels.put(key, level);
        return level;
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public @Nullable ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public PlayerList getPlayerList() { return playerList; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public RegistryAccess.Frozen registryAccess() { return registryAccess; }
    public void execute(Runnable task) { task.run(); }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        for (ServerLevel level : List.copyOf(levels.values())) level.tick(hasTimeLeft);
    }
    /** Stand-in: one server tick. */
    public void tick() { tickServer(() -> true); }
}
