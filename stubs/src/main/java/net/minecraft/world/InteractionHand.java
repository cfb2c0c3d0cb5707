// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
