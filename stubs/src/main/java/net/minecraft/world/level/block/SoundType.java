// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    /**
     * Every sound here is named block.<word>.<action>, whereas Minecraft's EMPTY uses an
     * intentionally empty event and its AMETHYST uses amethyst_block names.
     */
    public static final SoundType STONE = of("stone"), WOOD = of("wood"), METAL = of("metal"), GLASS = of("glass"),
            COPPER = of("copper"), WOOL = of("wool"), AMETHYST = of("amethyst"), GRAVEL = of("gravel"), GRASS = of("grass"),
            SAND = of("sand"), EMPTY = of("empty");

    private final float volume, pitch;
    private final SoundEvent breakSound, stepSound, placeSound, hitSound, fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound, SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume; this.pitch = pitch; this.breakSound = breakSound; this.stepSound = stepSound;
        this.placeSound = placeSound; this.hitSound = hitSound; this.fallSound = fallSound;
    }
    private static SoundType of(String name) {
        return new SoundType(1f, 1f, ev(name, "break"), ev(name, "step"), ev(name, "place"), ev(name, "hit"), ev(name, "fall"));
    }
    private static SoundEvent ev(String name, String what) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + name + "." + what));
    }

    public SoundEvent getBreakSound() { return breakSound; }
    public SoundEvent getHitSound() { return hitSound; }
}
