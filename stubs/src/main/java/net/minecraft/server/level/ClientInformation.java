// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.server.level;

/** The settings a client sends when it joins. */
public record ClientInformation(String language, int viewDistance) {
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us", 2);
    }
}
