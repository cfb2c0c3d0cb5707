package com.obnerel.voltium.cable;

import com.obnerel.voltium.Config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Blocks that connect to cables without ever being one, taken from a block tag and from the
 * config.
 */
public final class ForeignCables {
    /**
     * Blocks treated as cables without being any, from a datapack.
     */
    public static final TagKey<Block> TAG = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("voltium", "foreign_cables"));

    // Parsed from the config, re-parsed when the value changes under it.
    private static List<? extends String> parsedFrom;
    /**
     * Starts empty with parsedFrom null, so the first call always parses.
     */
    private static Set<Block> fromConfig = Set.of();

    private ForeignCables() {
    }

    /**
     * Whether {@code state} is a foreign cable. Our own cables never are.
     */
    public static boolean is(BlockState state) {
        // Our own cables are excluded first, so neither the tag nor the config can make them
        // foreign.
        if (state.getBlock() instanceof CableBlock) {
            return false;
        }
        return state.is(TAG) || configured().contains(state.getBlock());
    }

    /**
     * Synchronized so parsedFrom and fromConfig are always updated together.
     */
    private static synchronized Set<Block> configured() {
        List<? extends String> list = Config.CABLE_FOREIGN_BLOCKS.get();
        // Compared by identity: the list is reparsed only when the config hands back a different
        // instance.
        if (list != parsedFrom) {
            Set<Block> blocks = new HashSet<>();
            for (String id : list) {
                // Ids that do not parse or name no registered block are skipped.
                ResourceLocation key = ResourceLocation.tryParse(id.trim());
                if (key != null) {
                    BuiltInRegistries.BLOCK.getOptional(key).ifPresent(blocks::add);
                }
            }
            fromConfig = Set.copyOf(blocks);
            parsedFrom = list;
        }
        return fromConfig;
    }
}
