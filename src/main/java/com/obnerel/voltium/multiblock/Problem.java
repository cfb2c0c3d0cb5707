package com.obnerel.voltium.multiblock;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * What is wrong with an assembly, as data.
 *
 * <p>Encoded as plain integers: block registry ids are resolved by the receiving end.
 */
public record Problem(
        /** What went wrong. See the kind constants. */
        int kind,

        /** Where it was seen, or null when no single block is at fault. */
        @Nullable BlockPos pos,

        /** What the slot would have accepted, or the port type for {@link #PORTS}. */
        @Nullable Predicate<BlockState> expected,

        /** What was found, if anything. */
        @Nullable BlockState found,

        /** Kind-specific: measured size or ports found. */
        int value,

        /** Kind-specific: the lower size bound, or the ports needed. */
        int min,

        /** Kind-specific: the upper size bound. */
        int max,

        /** Which measure a size problem is about, or {@link #UNSAID}. */
        int measure) {

    /** Nothing to report. */
    public static final int NONE = 0;
    /** The controller is still checking. */
    public static final int CHECKING = 1;
    public static final int BLOCK = 2;
    public static final int UNLOADED = 3;
    /** A size out of bounds. */
    public static final int SIZE = 4;
    /** A size out of bounds for a shape that only allows odd sizes. */
    public static final int SIZE_ODD = 5;
    public static final int CONTROLLER = 6;
    public static final int PORTS = 7;
    public static final int RIVAL = 8;
    public static final int PORT_TAKEN = 9;
    /** The controller's shape is unknown. */
    public static final int SHAPE = 10;
    /** {@code measure}: no particular measure. */
    public static final int UNSAID = 0;
    /** {@code measure}: the side. */
    public static final int SIDE = 1;
    /** {@code measure}: the length. */
    public static final int LENGTH = 2;
    /** {@code measure}: the height. */
    public static final int HEIGHT = 3;
    /** {@code value} of a size past what could be measured. */
    public static final int OVER = -1;
    /** Length of the encoded array. */
    public static final int VALUES = 11;

    /** How many block names a mismatch names before it gives up. */
    private static final int NAMED = 3;
    /** Encoded id saying that more blocks would fit than are named. */
    private static final int MORE = -2;
    /**
     * Registry ids are never negative, so NO_BLOCK and MORE cannot collide with a real id.
     */
    private static final int NO_BLOCK = -1;
    /** How many states of a block are tested against the expectation. */
    private static final int STATES_TRIED = 64;

    /**
     * Filled on the first call and then kept, so it reflects the block registry as it was at that
     * moment.
     */
    @Nullable private static List<Block> candidates;

    /** Presented while the controller is checking. */
    public static final Problem CHECK = new Problem(CHECKING, null, null, null, 0, 0, 0, 0);

    /** For a controller whose shape is unknown. */
    public static final Problem UNKNOWN_SHAPE = new Problem(SHAPE, null, null, null, 0, 0, 0, 0);

    public static Problem block(BlockPos pos, Predicate<BlockState> expected,
                                @Nullable BlockState found) {
        return new Problem(BLOCK, pos.immutable(), expected, found, 0, 0, 0, 0);
    }

    public static Problem unloaded(BlockPos pos) {
        return new Problem(UNLOADED, pos.immutable(), null, null, 0, 0, 0, 0);
    }

    /** A size outside {@code min}..{@code max}; {@code measure} names the dimension, or is {@link #UNSAID}. */
    public static Problem size(BlockPos pos, int size, int min, int max, boolean odd, int measure) {
        return new Problem(odd ? SIZE_ODD : SIZE, pos.immutable(), null, null, size, min, max,
                measure);
    }

    /** A size past what could be measured. */
    public static Problem tooLarge(BlockPos pos, int min, int max, boolean odd, int measure) {
        return size(pos, OVER, min, max, odd, measure);
    }

    public static Problem controller(BlockPos pos) {
        return new Problem(CONTROLLER, pos.immutable(), null, null, 0, 0, 0, 0);
    }

    /** Fewer ports of the expected type than needed. */
    public static Problem ports(int found, int needed, Predicate<BlockState> expected) {
        return new Problem(PORTS, null, expected, null, found, needed, 0, 0);
    }

    public static Problem rival(BlockPos pos) {
        return new Problem(RIVAL, pos.immutable(), null, null, 0, 0, 0, 0);
    }

    public static Problem portTaken(BlockPos pos) {
        return new Problem(PORT_TAKEN, pos.immutable(), null, null, 0, 0, 0, 0);
    }

    /** Every candidate block that could fill the slot, in candidate order. */
    public List<Block> expectedBlocks() {
        // A problem with no expectation names no blocks.
        if(expected == null) return List.of();
        List<Block> fitting = new ArrayList<>();
        for(Block candidate : candidates()) {
            // The default state is tried first; only when it fails are other states tested.
            if(expected.test(candidate.defaultBlockState())) {
                fitting.add(candidate);
                continue;
            }
            ImmutableList<BlockState> states = candidate.getStateDefinition().getPossibleStates();
            // Only the first STATES_TRIED states are tested, so a block whose only matching states
            // lie beyond them is not listed.
            for(int i = 0; i < states.size() && i < STATES_TRIED; i++) {
                if(expected.test(states.get(i))) {
                    fitting.add(candidate);
                    break;
                }
            }
        }
        return fitting;
    }

    /** Air, water, and every block registered by this mod. */
    private static synchronized List<Block> candidates() {
        if(candidates == null) {
            List<Block> blocks = new ArrayList<>();
            blocks.add(Blocks.AIR);
            blocks.add(Blocks.WATER);
            for(Map.Entry<ResourceKey<Block>, Block> block : BuiltInRegistries.BLOCK.entrySet()) {
                if(block.getKey().location().getNamespace().equals("voltium"))
                    blocks.add(block.getValue());
            }
            candidates = List.copyOf(blocks);
        }
        return candidates;
    }

    /** The wire array. */
    public int[] encode() {
        // The layout is [0] kind, [1..3] x y z (0 0 0 when there is no position), [4..6] expected
        // block ids, [7] found block id, [8] value, [9] min, [10] max.
        int[] data = new int[VALUES];
        data[0] = kind;
        if(pos != null) {
            data[1] = pos.getX();
            data[2] = pos.getY();
            data[3] = pos.getZ();
        }
        List<Block> expected = expectedBlocks();
        // Five fitting blocks encode as id, id, MORE; exactly three encode as three ids; one
        // encodes as id, NO_BLOCK, NO_BLOCK.
        for(int i = 0; i < NAMED; i++) {
            data[4 + i] = i < expected.size()
                          ? i == NAMED - 1 && expected.size() > NAMED ? MORE
                                    : BuiltInRegistries.BLOCK.getId(expected.get(i))
                          : NO_BLOCK;
        }
        // For PORTS, slot 4 keeps the first expected id, and describe() reads it there as the port
        // type.
        if(kind == SIZE || kind == SIZE_ODD) {
            // Sizes name no blocks; the first name slot carries the measure instead.
            data[4] = measure;
        }
        // Only the found block travels, not its state.
        data[7] = found == null ? NO_BLOCK : BuiltInRegistries.BLOCK.getId(found.getBlock());
        data[8] = value;
        data[9] = min;
        data[10] = max;
        return data;
    }

    /** A problem off its wire array; null for {@link #NONE} or an unknown kind. */
    @Nullable
    public static Component describe(int[] data) {
        int kind = data[0];
        // The position is formatted for every kind; it reads 0 0 0 when there is none.
        Component at = Component.literal(data[1] + " " + data[2] + " " + data[3]);
        return switch(kind) {
            case NONE -> null;
            case CHECKING -> Component.translatable("voltium.problem.checking");
            case UNLOADED -> Component.translatable("voltium.problem.unloaded", at);
            case BLOCK -> {
                List<Block> expected = new ArrayList<>();
                boolean more = false;
                for(int i = 0; i < NAMED; i++) {
                    int id = data[4 + i];
                    if(id == MORE) more = true;
                    else if(id >= 0) expected.add(BuiltInRegistries.BLOCK.byId(id));
                }
                Block found = data[7] >= 0 ? BuiltInRegistries.BLOCK.byId(data[7]) : null;
                // An id that is absent counts the same as air: nothing is named as found.
                boolean nothingThere = found == null || found.defaultBlockState().isAir();
                // When the only thing that fits is air, the slot must be empty, and the text names
                // whatever is occupying it.
                if(expected.size() == 1 && expected.get(0) == Blocks.AIR)
                    yield Component.translatable("voltium.problem.free", at,
                            found == null ? Blocks.AIR.getName() : found.getName());
                MutableComponent names = Component.empty();
                for(int i = 0; i < expected.size(); i++) {
                    if(i > 0) names.append(Component.translatable("voltium.problem.or"));
                    names.append(expected.get(i).getName());
                }
                if(more) names.append(Component.translatable("voltium.problem.more"));
                // When no candidate fits, a generic name replaces the list.
                if(expected.isEmpty()) names = Component.translatable("voltium.problem.other");
                // Air is not named as what was found.
                yield nothingThere
                      ? Component.translatable("voltium.problem.block", at, names)
                      : Component.translatable("voltium.problem.block_found", at, names, found.getName());
            }
            case SIZE, SIZE_ODD -> {
                yield size(kind == SIZE_ODD, data[4], data[8], data[9], data[10], at);
            }
            case CONTROLLER ->
                    Component.translatable("voltium.problem.controller", at);
            case PORT_TAKEN ->
                    Component.translatable("voltium.problem.port_taken", at);
            case SHAPE ->
                    Component.translatable("voltium.problem.shape");
            case RIVAL ->
                    Component.translatable("voltium.problem.rival", at);
            case PORTS -> {
                int blockId = data[4];
                // When no candidate block fits the port predicate, a generic name is used.
                Component name = blockId >= 0
                                 ? BuiltInRegistries.BLOCK.byId(blockId).getName()
                                 : Component.translatable("voltium.problem.other");
                yield Component.translatable("voltium.problem.ports", data[8], data[9], name);
            }
            default -> null;
        };
    }

    /**
     * A size out of bounds: the number, the bounds, and the measure when there is one.
     */
    private static Component size(boolean odd, int measure, int found, int min, int max, Component at) {
        // UNSAID, or any value outside SIDE..HEIGHT, gets the wording that names no measure.
        if(measure < SIDE || measure > HEIGHT) {
            return found == OVER
                   ? Component.translatable("voltium.problem.size_over", max, at)
                   : min == max
                     ? Component.translatable("voltium.problem.size_exact", found, min, at)
                     : Component.translatable(odd ? "voltium.problem.size_odd" : "voltium.problem.size",
                            found, min, max, at);
        }
        // The axis name becomes the suffix of the translation key.
        String axis = measure == SIDE ? "side" : measure == LENGTH ? "length" : "height";
        if(found == OVER)
            return Component.translatable("voltium.problem.over." + axis, max, at);
        Component measured = Component.translatable("voltium.problem.measure." + axis, found);
        Component wanted = min == max
                           ? Component.translatable("voltium.problem.allowed_exact", measured, min)
                           : Component.translatable(odd ? "voltium.problem.allowed_odd" : "voltium.problem.allowed",
                                  measured, min, max);
        // A side size is shown without its position.
        return measure == SIDE ? wanted
                                 : Component.translatable("voltium.problem.measured", wanted, at);
    }

    @Nullable
    public Component describe() {
        // Goes through encode(), so the local text matches what the receiving end would show.
        return describe(encode());
    }

    @Nullable
    public BlockPos pos() {
        return pos;
    }

    @Nullable
    public Predicate<BlockState> expected() {
        return expected;
    }

    @Nullable
    public BlockState found() {
        return found;
    }
}
