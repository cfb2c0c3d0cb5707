// Stand-in for the host (NeoForge), written from the mod's calls; not the real thing.
package net.neoforged.fml;

public interface IExtensionPoint {}
