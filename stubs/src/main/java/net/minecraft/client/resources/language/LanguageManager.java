// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.resources.language;

public class LanguageManager {
    public String getSelected() {
        return "en_us";
    }
}
