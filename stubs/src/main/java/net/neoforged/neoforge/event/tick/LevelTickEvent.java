// Stand-in for the host (NeoForge), written from the mod's calls; not the real thing.
package net.neoforged.neoforge.event.tick;

import java.util.function.BooleanSupplier;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class LevelTickEvent extends Event {
    private final BooleanSupplier haveTime;
    private final Level level;

    protected LevelTickEvent(BooleanSupplier haveTime, Level level) { this.haveTime = haveTime; this.level = level; }

    public Level getLevel() { return level; }

    /** Posted on NeoForge.EVENT_BUS before a level ticks. */
    public static class Pre extends LevelTickEvent {
        public Pre(BooleanSupplier haveTime, Level level) { super(haveTime, level); }
        /** Stand-in shortcut: a tick that always has time. */
        public Pre(Level level) { this(() -> true, level); }
    }

    /** Posted on NeoForge.EVENT_BUS after a level ticked (block entities included). */
    public static class Post extends LevelTickEvent {
        public Post(BooleanSupplier haveTime, Level level) { super(haveTime, level); }
        /** Stand-in shortcut: a tick that always has time. */
        public Post(Level level) { this(() -> true, level); }
    }
}
