package com.obnerel.voltium.client.preview;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.obnerel.voltium.multiblock.BuildPlan;
import com.obnerel.voltium.multiblock.MultiblockControllerBlock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.OptionalDouble;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * The ghost blueprint shown over an unformed machine. It renders whatever {@link BuildPlan} the
 * controller's block entity hands over through {@link BuildPlan.Source}.
 *
 * <p>The block handed to {@link #show} only picks which blueprint to draw. Every few ticks the world
 * is read and each plan slot sorted: missing slots are drawn as faded ghost blocks under a translucent
 * veil, wrong blocks as red boxes with a pin and an outline. The preview hides itself once the machine
 * forms, stops offering a plan, or the player leaves the dimension.
 */
@EventBusSubscriber(modid = "voltium", value = Dist.CLIENT)
public final class BuildPreview {
    /**
     * Ticks between world reads.
     */
    private static final int RECHECK = 5;
    /**
     * Distance in blocks from the camera to a block centre beyond which markers are not drawn.
     */
    private static final double RANGE = 64;

    // General ghost of the whole blueprint: slightly shrunk, so the finished block reads first.
    private static final float GHOST_ALPHA = 0.45f;
    private static final float GHOST_SCALE = 0.96f;

    // The construction veil over a buildable gap: a cool blue mask. Key gaps stand out brighter,
    // tinted orange; wrong blocks are red.
    private static final float VEIL_SCALE = 0.98f;
    private static final int VEIL_COLOR = 0xD8ECFF;
    private static final float VEIL_ALPHA = 0.38f;
    private static final float KEY_TEXTURE_ALPHA = 0.8f;
    private static final float KEY_SCALE = 0.80f;
    private static final int KEY_COLOR = 0xFFB020;
    private static final float KEY_ALPHA = 0.70f;
    private static final float WRONG_SCALE = 1.04f;
    private static final int WRONG_COLOR = 0xE01010;
    private static final float WRONG_ALPHA = 0.40f;
    private static final float WRONG_GLOW_SCALE = 1.50f;
    private static final float WRONG_GLOW_ALPHA = 0.28f;
    private static final float PIN_POST = 0.35f;
    private static final float PIN_HEIGHT = 3f;
    private static final float PIN_HEAD = 1f;
    private static final float PIN_ALPHA = 0.85f;
    private static final double OUTLINE_INFLATE = 0.06;
    private static final double OUTLINE_WIDTH = 8;
    private static final float OUTLINE_RED = 1;
    private static final float OUTLINE_GREEN = 0.3f;
    private static final float OUTLINE_BLUE = 0.3f;

    /** The layer slice meaning "every layer", and the initial value. */
    public static final int ALL_LAYERS = -1;

    private static @Nullable BlockPos controller;
    private static @Nullable ResourceKey<Level> dimension;
    private static @Nullable BuildPlan plan;
    /**
     * Both lists are rebuilt on every check and cleared on show and hide. Rendering reads them
     * between checks.
     */
    private static final List<BuildPlan.Slot> missing = new ArrayList<>();
    private static final List<BlockPos> wrong = new ArrayList<>();
    private static int untilCheck;
    private static int layer = ALL_LAYERS;

    private static final RandomSource RANDOM = RandomSource.create();
    /**
     * The trailing null asks getQuads for the quads not tied to any face.
     */
    private static final Direction[] FACES_AND_NONE = {Direction.DOWN, Direction.UP, Direction.NORTH,
            Direction.SOUTH, Direction.WEST, Direction.EAST, null};

    private BuildPreview() {
    }

    /** Whether {@code pos} is the machine currently being previewed. */
    public static boolean showing(BlockPos pos) {
        // Comparing with a null controller is false, so nothing counts as previewed while hidden.
        return pos.equals(controller);
    }

    /** Toggle the preview for {@code pos}. */
    public static void toggle(BlockPos pos) {
        if (showing(pos)) {
            hide();
        } else {
            show(pos);
        }
    }

    /** The visible layer: {@link #ALL_LAYERS} (-1) for everything, else a 0-based ground-up slice. */
    public static int layer() {
        return layer;
    }

    /**
     * Step the visible layer up or down by {@code step}, cycling through {@link #ALL_LAYERS} and
     * {@code 0..height-1}. Wraps past either end.
     */
    public static void stepLayer(int height, int step) {
        // Map up to [0, height]: -1 (all) -> 0, 0 -> 1, ..., height-1 -> height; wrap; map back.
        int cycle = height + 1;
        // Clamping to height - 1 pulls a layer left over from a taller plan back into range before
        // stepping. With height 3 (cycle 4): all (-1) plus 1 gives slot 1, layer 0; layer 2 plus 1
        // gives slot 4, which wraps to 0, back to all; all minus 1 gives slot -1, which floorMod
        // wraps to 3, layer 2.
        int slot = Math.min(layer, height - 1) + 1 + step;
        layer = Math.floorMod(slot, cycle) - 1;
    }

    /** Show one {@code layer} slice, or pass {@link #ALL_LAYERS} for the whole build. */
    public static void showLayer(int chosen) {
        layer = chosen;
    }

    /** Show the preview beaconed at {@code pos} and start reading the world for what's missing. */
    public static void show(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        // A mutable position passed in could change later, so a fixed copy is kept.
        controller = pos.immutable();
        dimension = mc.level.dimension();
        // plan stays null until the first tick reads it, so nothing renders in between.
        plan = null;
        untilCheck = 0;
        missing.clear();
        wrong.clear();
    }

    /** Stop the preview and forget the ghost list. */
    public static void hide() {
        // The layer slice is left untouched, so it carries over to the next preview.
        controller = null;
        dimension = null;
        plan = null;
        missing.clear();
        wrong.clear();
    }

    @SubscribeEvent
    static void onTick(ClientTickEvent.Post event) {
        BlockPos at = controller;
        if (at == null) {
            return;
        }
        Level level = Minecraft.getInstance().level;
        // Losing the level or leaving the dimension ends the preview.
        if (level == null || level.dimension() != dimension) {
            hide();
            return;
        }
        // show sets untilCheck to 0, so the first tick after it decrements to -1 and reads the
        // world at once. After that the world is reread every RECHECK (5) ticks.
        if (--untilCheck > 0) {
            return;
        }
        untilCheck = RECHECK;
        // An unloaded controller keeps the last plan and lists, and is retried at the next check
        // rather than hidden.
        if (!level.isLoaded(at)) {
            return;
        }
        BlockState self = level.getBlockState(at);
        // A controller state without the FORMED property counts as unformed.
        boolean unformed = !(self.hasProperty(MultiblockControllerBlock.FORMED)
                && self.getValue(MultiblockControllerBlock.FORMED));
        BuildPlan found = unformed && level.getBlockEntity(at) instanceof BuildPlan.Source source
                ? source.buildPlan() : null;
        if (found != null) {
            plan = found; // refresh every read
            compare(level, found);
        } else {
            hide(); // the machine formed, or no longer advertises a plan
        }
    }

    /**
     * Read each loaded plan slot straight from the world and sort what's off: {@link #missing} gets
     * slots with a ghost whose spot is air or replaceable, {@link #wrong} gets everything else that
     * doesn't fit (the red marker).
     */
    private static void compare(Level level, BuildPlan plan) {
        missing.clear();
        wrong.clear();
        for (BuildPlan.Slot slot : plan.slots()) {
            if (!level.isLoaded(slot.pos())) {
                continue;
            }
            BlockState state = level.getBlockState(slot.pos());
            // Slots in unloaded chunks are skipped above, so they count as neither missing nor
            // wrong.
            if (slot.fits().test(state)) {
                continue;
            }
            // A slot with no ghost state always lands in wrong, even over air.
            if (slot.ghost() != null && (state.isAir() || state.canBeReplaced())) {
                missing.add(slot); // buildable gap or replaceable obstruction: show the real ghost
            } else {
                wrong.add(slot.pos()); // the wrong block
            }
        }
    }

    /** Per-marker clutter control: skip ghosts/markers outside the visible layer. */
    private static boolean visible(BuildPlan plan, BlockPos pos) {
        // A negative layer shows every position.
        return layer < 0 || plan.layer(pos) == layer;
    }

    @SubscribeEvent
    static void onRender(RenderLevelStageEvent event) {
        // Read once into a local, so the whole frame draws from one plan.
        BuildPlan plan = BuildPreview.plan;
        // This handler runs for every render stage. Drawing only after particles keeps the preview
        // to one draw per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || controller == null
                || plan == null || missing.isEmpty() && wrong.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        Vec3 camera = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();

        // Squared, so it compares directly with distToCenterSqr without a square root.
        double range = RANGE * RANGE;

        // Collect the missing slots in range and on the visible layer. The positions of non-key gaps
        // are kept too, so the veil can leave out faces shared between neighbouring gaps.
        List<BuildPlan.Slot> shown = new ArrayList<>();
        Set<BlockPos> shownAt = new HashSet<>();
        for (BuildPlan.Slot slot : missing) {
            if (slot.pos().distToCenterSqr(camera) > range || !visible(plan, slot.pos())) {
                continue;
            }
            shown.add(slot);
            // Key gaps stay out of shownAt because they get their own smaller box. A plain gap
            // next to a key gap therefore still draws the face they share.
            if (!slot.key()) {
                shownAt.add(slot.pos());
            }
        }

        // Ghosts: each missing slot draws as the real block model, faded, translucent, depth-tested.
        // Key positions read more solid.
        RenderType ghostType = Sheets.translucentCullBlockSheet();
        VertexConsumer ghosts = buffer.getBuffer(ghostType);
        for (BuildPlan.Slot ghost : shown) {
            BlockPos at = ghost.pos();
            BlockState state = ghost.ghost();
            BakedModel model = mc.getBlockRenderer().getBlockModel(state);
            pose.pushPose();
            // Translate to the block centre, scale, then translate back, so the model shrinks
            // about its centre. At 0.96 that leaves a 0.02 inset on each side.
            pose.translate(at.getX() - camera.x + 0.5, at.getY() - camera.y + 0.5, at.getZ() - camera.z + 0.5);
            pose.scale(GHOST_SCALE, GHOST_SCALE, GHOST_SCALE);
            pose.translate(-0.5, -0.5, -0.5);
            PoseStack.Pose entry = pose.last();
            float ghostAlpha = ghost.key() ? KEY_TEXTURE_ALPHA : GHOST_ALPHA;
            for (Direction face : FACES_AND_NONE) {
                // Reseeded before every face, so models with random variants pick the same quads
                // each frame instead of flickering.
                RANDOM.setSeed(42L);
                for (BakedQuad quad : model.getQuads(state, face, RANDOM, ModelData.EMPTY, null)) {
                    // A white tint keeps the model's own colours. Full-bright light keeps the
                    // ghost from taking on the darkness of the spot it fills.
                    ghosts.putBulkData(entry, quad, 1, 1, 1, ghostAlpha, LightTexture.FULL_BRIGHT,
                            OverlayTexture.NO_OVERLAY);
                }
            }
            pose.popPose();
        }
        // Flushed before the veil, so the veil blends over ghosts already drawn.
        buffer.endBatch(ghostType);

        // Taken after every push has been popped. All vertices below are already camera-relative,
        // so this matrix carries only the view.
        Matrix4f matrix = pose.last().pose();
        // Construction veil: translucent boxes (no face culling), depth-tested.
        VertexConsumer veil = buffer.getBuffer(PreviewTypes.VEIL);
        for (BuildPlan.Slot gap : shown) {
            if (!gap.key()) {
                box(veil, matrix, gap.pos(), camera, VEIL_SCALE, VEIL_COLOR, VEIL_ALPHA, shownAt);
            }
        }
        buffer.endBatch(PreviewTypes.VEIL);
        // Key gaps: a brighter orange veil in a pass that draws through blocks, so an obstructed gap reads.
        VertexConsumer keys = buffer.getBuffer(PreviewTypes.THROUGH);
        for (BuildPlan.Slot gap : shown) {
            if (gap.key()) {
                box(keys, matrix, gap.pos(), camera, KEY_SCALE, KEY_COLOR, KEY_ALPHA, null);
            }
        }
        buffer.endBatch(PreviewTypes.THROUGH);

        // Wrong blocks: a red veil, then a larger glow plus a red pin (a post topped with a head)
        // in a pass that draws through blocks, so a buried wrong block still reads.
        List<BlockPos> wrongShown = new ArrayList<>();
        VertexConsumer fill = buffer.getBuffer(PreviewTypes.VEIL);
        for (BlockPos bad : wrong) {
            if (bad.distToCenterSqr(camera) > range || !visible(plan, bad)) {
                continue;
            }
            wrongShown.add(bad);
            // At 1.04 the red box sits 0.02 past each face, so it covers the wrong block rather
            // than fighting with it.
            box(fill, matrix, bad, camera, WRONG_SCALE, WRONG_COLOR, WRONG_ALPHA, null);
        }
        buffer.endBatch(PreviewTypes.VEIL);
        VertexConsumer glow = buffer.getBuffer(PreviewTypes.THROUGH);
        for (BlockPos bad : wrongShown) {
            box(glow, matrix, bad, camera, WRONG_GLOW_SCALE, WRONG_COLOR, WRONG_GLOW_ALPHA, null);
            pin(glow, matrix, bad, camera);
        }
        buffer.endBatch(PreviewTypes.THROUGH);

        // Finally the wrong-block outlines as thick lines.
        VertexConsumer lines = buffer.getBuffer(PreviewTypes.THICK_LINES);
        for (BlockPos bad : wrongShown) {
            // The unit block box grows by 0.06 on every side (edge 1.12) and is shifted
            // camera-relative, since the pose holds no camera offset.
            AABB box = new AABB(bad).inflate(OUTLINE_INFLATE).move(-camera.x, -camera.y, -camera.z);
            LevelRenderer.renderLineBox(pose, lines, box, OUTLINE_RED, OUTLINE_GREEN, OUTLINE_BLUE, 1);
        }
        buffer.endBatch(PreviewTypes.THICK_LINES);
    }

    /**
     * A filled box centred on {@code pos}: {@code scale} is the edge length (1 = the block, below 1 a
     * smaller cube, above 1 a swell past it), each face shaded a little so it reads as a solid, while
     * the whole cube stays one color+alpha. Faces facing a position in {@code skip} are left out.
     */
    private static void box(VertexConsumer out, Matrix4f matrix, BlockPos pos, Vec3 camera, float scale,
            int rgb, float alpha, @Nullable Set<BlockPos> skip) {
        // Scale is the full edge, so half goes each way. At 0.98 the box sits 0.01 inside each
        // face; the 1.5 glow reaches 0.25 past each face.
        float half = scale / 2;
        float cx = (float) (pos.getX() + 0.5 - camera.x);
        float cy = (float) (pos.getY() + 0.5 - camera.y);
        float cz = (float) (pos.getZ() + 0.5 - camera.z);
        cuboid(out, matrix, pos, skip, cx - half, cy - half, cz - half, cx + half, cy + half, cz + half, rgb,
                alpha);
    }

    /** A red pin over a block: a tall thin post rising from the block's top, topped with a cube head,
     *  so a wrong block stands out even from afar. */
    private static void pin(VertexConsumer out, Matrix4f matrix, BlockPos pos, Vec3 camera) {
        float cx = (float) (pos.getX() + 0.5 - camera.x);
        float top = (float) (pos.getY() + 1 - camera.y);
        float cz = (float) (pos.getZ() + 0.5 - camera.z);
        float post = PIN_POST / 2;
        float head = PIN_HEAD / 2;
        // Thin post rising from the block, topped with the head.
        cuboid(out, matrix, pos, null, cx - post, top, cz - post, cx + post, top + PIN_HEIGHT,
                cz + post, WRONG_COLOR, PIN_ALPHA);
        cuboid(out, matrix, pos, null, cx - head, top + PIN_HEIGHT, cz - head, cx + head,
                top + PIN_HEIGHT + PIN_HEAD, cz + head, WRONG_COLOR, PIN_ALPHA);
    }

    /** One solid cuboid of {@code rgb}+{@code alpha} over the given bounds, each face shaded, omitting
     *  any face whose neighbor (in world space) is in the {@code skip} set. */
    private static void cuboid(VertexConsumer out, Matrix4f matrix, BlockPos pos, @Nullable Set<BlockPos> skip,
            float x0, float y0, float z0, float x1, float y1, float z1, int rgb, float alpha) {
        float baseRed = ((rgb >> 16) & 0xFF) / 255f;
        float baseGreen = ((rgb >> 8) & 0xFF) / 255f;
        float baseBlue = (rgb & 0xFF) / 255f;
        for (Direction face : Direction.values()) {
            // The neighbour is taken from pos in world space, not from the cuboid bounds, so skip
            // only fits boxes centred on pos.
            if (skip != null && skip.contains(pos.relative(face))) {
                continue; // a face shared with a neighbouring gap
            }
            // Down faces are darkest, up faces brightest and sides in between, so a flat-coloured
            // cube still shows its form.
            float shade = face == Direction.DOWN ? 0.8f : face == Direction.UP ? 1f : 0.92f;
            float r = baseRed * shade, g = baseGreen * shade, b = baseBlue * shade;
            switch (face) {
                case DOWN -> quad(out, matrix, r, g, b, alpha, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
                case UP -> quad(out, matrix, r, g, b, alpha, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0);
                case NORTH -> quad(out, matrix, r, g, b, alpha, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0);
                case SOUTH -> quad(out, matrix, r, g, b, alpha, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
                case WEST -> quad(out, matrix, r, g, b, alpha, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
                case EAST -> quad(out, matrix, r, g, b, alpha, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1);
            }
        }
    }

    private static void quad(VertexConsumer out, Matrix4f m, float r, float g, float b, float a, float... v) {
        // Each call takes exactly four vertices as 12 floats. Winding does not matter, because
        // every preview type disables culling.
        for (int i = 0; i < 12; i += 3) {
            out.addVertex(m, v[i], v[i + 1], v[i + 2]).setColor(r, g, b, a);
        }
    }

    /**
     * Preview RenderTypes. All of them use {@code COLOR_WRITE}, so they write no depth themselves;
     * the veil and line passes still keep the depth test, so they respect walls.
     */
    private static final class PreviewTypes extends RenderType {
        /**
         * Required because RenderType declares no no-arg constructor. No instances are created
         * here.
         */
        private PreviewTypes(String name, VertexFormat format, VertexFormat.Mode mode, int size, boolean crumbling,
                boolean sort, Runnable setup, Runnable finish) {
            super(name, format, mode, size, crumbling, sort, setup, finish);
        }

        /** The construction veil: depth-tested, no depth write, offset toward the view so it reads
         *  over the gap. */
        static final RenderType VEIL = create("voltium_preview_veil", DefaultVertexFormat.POSITION_COLOR,
                VertexFormat.Mode.QUADS, 65536, false, true, RenderType.CompositeState.builder()
                        .setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
                        .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                        .setCullState(RenderStateShard.NO_CULL)
                        .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                        .setLayeringState(RenderStateShard.VIEW_OFFSET_Z_LAYERING)
                        .createCompositeState(false));

        /** The through pass for key gaps and wrong-block beacons: like {@link #VEIL}, but without a
         *  depth test, so it draws through blocks. */
        static final RenderType THROUGH = create("voltium_preview_through", DefaultVertexFormat.POSITION_COLOR,
                VertexFormat.Mode.QUADS, 16384, false, true, RenderType.CompositeState.builder()
                        .setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
                        .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                        .setCullState(RenderStateShard.NO_CULL)
                        .setDepthTestState(RenderStateShard.NO_DEPTH_TEST)
                        .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                        .createCompositeState(false));

        /** Wrong-block outlines: wide lines, depth-tested, no depth write. */
        static final RenderType THICK_LINES = create("voltium_preview_lines", DefaultVertexFormat.POSITION_COLOR_NORMAL,
                VertexFormat.Mode.LINES,
                4096, false, false, RenderType.CompositeState.builder()
                        .setShaderState(RenderStateShard.RENDERTYPE_LINES_SHADER)
                        .setLineState(new RenderStateShard.LineStateShard(OptionalDouble.of(OUTLINE_WIDTH)))
                        .setLayeringState(RenderStateShard.VIEW_OFFSET_Z_LAYERING)
                        .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                        .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                        .setCullState(RenderStateShard.NO_CULL)
                        .createCompositeState(false));
    }
}
