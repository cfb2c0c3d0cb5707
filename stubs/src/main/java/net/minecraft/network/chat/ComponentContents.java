// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.network.chat;

/** What a component holds before its siblings: literal text or a translation. */
public interface ComponentContents {
    /** Stand-in: this part's text, resolved through the language. */
    String text();
}
