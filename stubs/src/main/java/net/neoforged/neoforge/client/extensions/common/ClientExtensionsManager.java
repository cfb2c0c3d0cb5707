// Stand-in for the host (NeoForge), written from the mod's calls; not the real thing.
package net.neoforged.neoforge.client.extensions.common;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.neoforge.fluids.FluidType;

/** Where the client extensions registered through RegisterClientExtensionsEvent are kept. */
public final class ClientExtensionsManager {
    public static final Map<FluidType, IClientFluidTypeExtensions> FLUID_TYPE_EXTENSIONS = new LinkedHashMap<>();

    private ClientExtensionsManager() {
    }
}
