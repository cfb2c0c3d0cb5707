// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;

    public SimpleSoundInstance(ResourceLocation location, float volume) {
        this.location = location;
    }

    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float volume) {
        return new SimpleSoundInstance(sound.value().getLocation(), volume);
    }

    @Override
    public ResourceLocation getLocation() {
        return location;
    }
}
