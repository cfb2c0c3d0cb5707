// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.network.chat;

/** Text that can be read as a plain string. */
public interface FormattedText {
    String getString();
}
