// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Plays nothing; records what was played so a caller can read it. */
public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
    }

    /** Stand-in: the sounds played so far. */
    public List<SoundInstance> played() {
        return played;
    }
}
