// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** The client's own copy of a level; a caller fills it (the game fills it from the server's packets). */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, DimensionType type, RegistryAccess registryAccess) {
        super(true, dimension, type, registryAccess);
    }

    @Override
    public List<? extends Player> players() {
        return List.of();
    }

    /** One client tick: LevelTickEvent.Pre, time advances, the client tickers run, then LevelTickEvent.Post. */
    public void tick(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, this));
        gameTime++;
        if (!dimensionType().hasFixedTime()) dayTime++;
        tickBlockEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, this));
    }
}
