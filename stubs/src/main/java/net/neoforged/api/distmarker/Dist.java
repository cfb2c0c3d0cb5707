// Stand-in for the host (NeoForge), written from the mod's calls; not the real thing.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() { return this == CLIENT; }
}
