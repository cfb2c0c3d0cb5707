// Stand-in for the host (NeoForge), written from the mod's calls; not the real thing.
package net.neoforged.fml.event;

/** Marks events that are posted on a mod's own bus. */
public interface IModBusEvent {}
