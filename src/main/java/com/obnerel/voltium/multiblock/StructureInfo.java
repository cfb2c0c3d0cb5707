/*
 * Answers two questions about a block from its registry path, and only for blocks in the "voltium"
 * namespace: which structure it belongs to, found by the first prefix in a fixed table that
 * matches, and whether it is a port, found by exact path. partOf and portLines turn those answers
 * into tooltip text.
 */
package com.obnerel.voltium.multiblock;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/** Maps a multiblock part block to its structure id and port type, by the block's registry path. */
public final class StructureInfo {
    /**
     * Checked in order and the first prefix that matches wins; the two solar entries without a
     * trailing underscore cover paths the "solar_tower_" prefix misses. Example: "geo_port"
     * matches "geo_" and yields "geothermal".
     */
    private static final String[][] STRUCTURES = {
            { "boiler_", "boiler" },
            { "gas_turbine_", "gas_turbine" },
            { "geo_", "geothermal" },
            { "solar_tower_", "solar_tower" },
            { "solar_salt_tank", "solar_tower" },
            { "solar_receiver", "solar_tower" },
            { "reactor_", "reactor" },
            { "breeder_", "breeder" },
            { "fusion_", "fusion" },
            { "orbital_", "orbital" },
            { "antimatter_", "antimatter" },
            { "singularity_", "singularity" },
            { "zpe_", "zpe" },
    };

    /**
     * Matched against the whole path, not as prefixes, so a path that only starts with one of
     * these is not a port.
     */
    private static final Set<String> PORTS = Set.of(
            "boiler_port", "gas_turbine_port", "geo_port", "solar_tower_port",
            "reactor_port", "breeder_port", "fusion_port", "orbital_port",
            "antimatter_port", "singularity_port", "zpe_port");

    private StructureInfo() {}

    @Nullable
    private static String path(Block block) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        // Blocks of any other namespace give null, so structure returns null and isPort returns
        // false for them.
        return "voltium".equals(id.getNamespace()) ? id.getPath() : null;
    }

    @Nullable
    public static String structure(Block block) {
        String path = path(block);
        if(path == null) return null;
        // With no prefix matched the block belongs to no structure, and partOf then returns null.
        for(String[] mapping : STRUCTURES) {
            if(path.startsWith(mapping[0])) return mapping[1];
        }
        return null;
    }

    public static boolean isPort(Block block) {
        String path = path(block);
        return path != null && PORTS.contains(path);
    }

    /** The "Part of" line, or null for blocks that belong to no structure. */
    @Nullable
    public static Component partOf(Block block) {
        String structure = structure(block);
        return structure == null ? null
                : Component.translatable("voltium.part_of",
                Component.translatable("voltium.structure." + structure));
    }

    /** The line(s) a port block shows about its flow: takes X / gives Y, each omitted when its text is empty. */
    public static List<Component> portLines(Block block) {
        List<Component> lines = new ArrayList<>(2);
        String path = path(block);
        if(path != null && PORTS.contains(path)) {
            // Keys are built from the full path, e.g. "boiler_port" gives
            // "voltium.port.boiler_port.in".
            String in = "voltium.port." + path + ".in";
            String out = "voltium.port." + path + ".out";
            // Each key is resolved to text first, so a translation that is an empty string leaves
            // that line out.
            if(!Component.translatable(in).getString().isEmpty())
                lines.add(Component.translatable("voltium.port.takes", Component.translatable(in)));
            if(!Component.translatable(out).getString().isEmpty())
                lines.add(Component.translatable("voltium.port.gives", Component.translatable(out)));
        }
        return lines;
    }
}
