package com.obnerel.voltium.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.obnerel.voltium.antimatter.AntimatterControllerBlockEntity;
import com.obnerel.voltium.antimatter.AntimatterShape;
import com.obnerel.voltium.multiblock.Frame;
import com.obnerel.voltium.multiblock.MultiblockControllerBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Vector3f;

/**
 * Draws the antimatter collider: the beam ring around the vault, the feed
 * pipes running to the core, the glow of the windows and the orb of
 * antimatter growing with the charge.
 *
 * <p>All of it is parametric — vertex strips and camera-facing quads — and is
 * driven by two inputs: the beam state and the charge.
 */
public class AntimatterRingRenderer implements BlockEntityRenderer<AntimatterControllerBlockEntity> {

    /** The orb model. */
    public static final ModelResourceLocation ORB = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("voltium", "block/antimatter_orb"));

    /** The beam sprite in the block atlas. */
    private static final ResourceLocation BEAM = ResourceLocation.fromNamespaceAndPath(
            "voltium", "block/machine/antimatter_beam/beam");
    /**
     * A plain texture, not an atlas sprite: the aura draws it through RenderType.eyes with raw
     * 0..1 UVs, so billboard passes no sprite.
     */
    private static final ResourceLocation GLOW = ResourceLocation.fromNamespaceAndPath(
            "voltium", "textures/block/machine/antimatter_beam/glow.png");

    /** The windows' glow sprite in the block atlas. */
    private static final ResourceLocation BAND = ResourceLocation.fromNamespaceAndPath(
            "voltium", "block/machine/antimatter_band/glow");

    /** How far the windows' glow sits out from the window face, in blocks. */
    private static final float BAND_LIFT = 0.003f;

    /**
     * Window faces derived once per side from {@link AntimatterShape#part}, so
     * the band glows exactly where the shape has windows.
     */
    private static final int[][][] BAND_FACES = new int[34][][];

    /** The orb's size when nearly empty, also the pipes' end distance from the core. */
    private static final float SMALLEST = 0.45f;

    /** The orb's size when full. */
    private static final float LARGEST = 1.4f;

    /** How high the beam sits within its block. */
    private static final float BEAM_Y = 0.5f;

    /** How many strips the ring is drawn in. */
    private static final int SEGMENTS = 96;
    /**
     * A multiple of 4 puts a point exactly at t = 0.75 (i = 18), so the bend into the drop is
     * sharp.
     */
    private static final int PIPE_SEGMENTS = 24;

    /** The orb and its aura: a violet #9A3CFF with a lilac #E6C8FF core. */
    private static final int VIOLET = 0x9A3CFF;
    private static final int LILAC = 0xE6C8FF;

    private final ModelBlockRenderer renderer;

    public AntimatterRingRenderer(BlockEntityRendererProvider.Context context) {
        this.renderer = context.getBlockRenderDispatcher().getModelRenderer();
    }

    /**
     * A beam's motion: base brightness, pulse strength and count, and the
     * speed of the pulses around the ring and along the pipes.
     */
    private record Look(
            float base,
            float amplitude,
            int pulses,
            float speed,
            float pipeSpeed
    ) {
    }

    @Override
    public void render(AntimatterControllerBlockEntity be, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        int side = be.side();
        // Capped at 1000 so the charge stays within 0..1.
        int fill = Math.min(1000, be.fill());
        BlockState state = be.getBlockState();
        Level level = be.getLevel();
        // An empty collider, a missing level, an invalid side or an unformed machine draws
        // nothing, not even the orb.
        if (fill <= 0 || level == null || !AntimatterShape.isSide(side)
                || !state.hasProperty(MultiblockControllerBlock.FORMED)
                || !state.getValue(MultiblockControllerBlock.FORMED)) {
            return;
        }

        BlockPos controller = be.getBlockPos();
        Frame frame = AntimatterShape.frame(controller, be.facing(), side);
        BlockPos center = AntimatterShape.core(frame);
        // Wrapping at 24000 ticks keeps the float small enough for partialTick to still count. The
        // pulses and flicker restart at each wrap.
        float time = level.getGameTime() % 24000L + partialTick;
        float charge = fill / 1000.0f;

        // Coordinates are relative to the controller block, where the pose starts, plus 0.5 to
        // reach block centers.
        float cx = center.getX() - controller.getX() + 0.5f;
        float cz = center.getZ() - controller.getZ() + 0.5f;
        float centerY = center.getY() - controller.getY() + 0.5f;

        // Only beam states 1 to 3 draw the ring, pipes and windows. Any other gives no look, and
        // only the orb is drawn.
        Look look = look(be.beam(), charge, time);
        if (look != null) {
            // Integer division first: side 9 gives 8 / 2 − 1 = 3, one block inside the half-width.
            float half = (side - 1) / 2 - 1;
            TextureAtlasSprite beamSprite = Minecraft.getInstance()
                    .getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(BEAM);
            VertexConsumer buffer = buffers.getBuffer(Sheets.translucentCullBlockSheet());
            PoseStack.Pose pose = poseStack.last();
            ring(pose, buffer, beamSprite, look, time, cx, cz, half);
            pipes(pose, buffer, beamSprite, look, time, cx, cz, centerY, half);
            TextureAtlasSprite band = Minecraft.getInstance()
                    .getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(BAND);
            windows(level, frame, controller, pose, buffer, band, look, time, cx, cz);
        }
        orb(be, poseStack, buffers, time, charge, cx, centerY, cz, look);
    }

    private static Look look(int beam, float charge, float time) {
        return switch (beam) {
            // Brightness, pulse count and speed grow with the charge.
            case 1 -> new Look(0.18f + 0.30f * charge, 0.55f + 0.45f * charge,
                    1 + (int) (charge * 3.99f), 0.006f + 0.030f * charge, 0.012f + 0.030f * charge);
            case 2 -> new Look(1.0f, 0.3f, 6, 0.02f, 0.035f);
            // Dim and flickering.
            case 3 -> new Look(0.12f * flicker(time), 0.1f, 1, 0.003f, 0.006f);
            default -> null;
        };
    }

    /**
     * Uneven, sputtering light for the unstable ring: mixed sines, no
     * single period to set a pattern against.
     */
    private static float flicker(float time) {
        float slow = Mth.sin(time * 1.9f) * Mth.sin(time * 0.53f + 1.3f);
        float fast = Mth.sin(time * 4.7f + 0.4f);
        // The raw mix spans 0.05 to 1.15. The clamp keeps a faint light and caps it at full.
        return Mth.clamp(0.6f + 0.35f * slow + 0.2f * fast, 0.15f, 1.0f);
    }

    /**
     * Brightness at a fraction {@code t} of the way along: the base, plus each
     * pulse with a short rise ahead of it and a longer tail behind. With
     * {@code wrap} the path is a closed loop.
     */
    private static float brightness(Look look, float t, float flow, boolean wrap) {
        float brightness = look.base;
        for (int i = 0; i < look.pulses; i++) {
            // Pulses are spaced evenly: four pulses sit a quarter of the path apart.
            float traveled = Mth.frac(flow + i / (float) look.pulses) - t;
            if (wrap) {
                // On a closed loop frac carries the distance across the 0/1 seam, so a pulse just
                // past the start still lights the end.
                traveled = Mth.frac(traveled + 0.5f) - 0.5f;
            }
            // traveled is how far the pulse has passed t. The tail fades linearly over 0.12 of the
            // path: amplitude 0.5 at traveled 0.06 adds 0.25.
            if (traveled >= 0 && traveled < 0.12f) {
                brightness += look.amplitude * (1 - traveled / 0.12f);
            } else if (traveled < 0 && traveled > -0.015f) {
                brightness += look.amplitude * (1 + traveled / 0.015f);
            }
        }
        // 1.6 is the top of shade's range, where whitening is strongest.
        return Math.min(1.6f, brightness);
    }

    /**
     * The ring, drawn as a chain of band segments, each shaded at its two ends.
     */
    private static void ring(PoseStack.Pose pose, VertexConsumer buffer, TextureAtlasSprite sprite,
                             Look look, float time, float cx, float cz, float half) {
        float flow = time * look.speed;
        // One shade per segment end. With wrap, t = 1 gives the same value as t = 0, so the loop
        // closes without a seam.
        float[] shade = new float[SEGMENTS + 1];
        for (int i = 0; i <= SEGMENTS; i++) {
            shade[i] = brightness(look, i / (float) SEGMENTS, flow, true);
        }
        for (int i = 0; i < SEGMENTS; i++) {
            double a0 = i * Math.PI * 2 / SEGMENTS;
            double a1 = (i + 1) * Math.PI * 2 / SEGMENTS;
            Vector3f p0 = new Vector3f(cx + half * (float) Math.cos(a0),
                    BEAM_Y, cz + half * (float) Math.sin(a0));
            Vector3f p1 = new Vector3f(cx + half * (float) Math.cos(a1),
                    BEAM_Y, cz + half * (float) Math.sin(a1));
            band(pose, buffer, sprite, p0, p1, shade[i], shade[i + 1]);
        }
    }

    /**
     * The four feed pipes: level from just inside the ring toward the core,
     * then dropping to it. Each stream is offset by a quarter of the cycle.
     */
    private static void pipes(PoseStack.Pose pose, VertexConsumer buffer, TextureAtlasSprite sprite,
                              Look look, float time, float cx, float cz, float centerY, float half) {
        // The pipes start one block inside the ring and turn down 2.5 blocks from the core.
        float beamDistance = half - 1.0f;
        float pipeDistance = 2.5f;
        // The tube look's zero speeds go unused: brightness reads only base, amplitude and pulses,
        // and the flow comes from pipeSpeed here. Its pulse count is half plus one, never below
        // one.
        float flow = time * look.pipeSpeed;
        // The tube dims a little so the main beam stays the brighter one.
        Look tube = new Look(look.base * 0.9f, look.amplitude,
                Math.max(1, look.pulses / 2 + 1), 0, 0);
        int[][] directions = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int d = 0; d < directions.length; d++) {
            int dx = directions[d][0];
            int dz = directions[d][1];
            float offset = d * 0.25f;
            // The first three quarters run level, the last quarter drops to the core.
            Vector3f prev = null;
            float prevShade = 0;
            for (int i = 0; i <= PIPE_SEGMENTS; i++) {
                float t = i / (float) PIPE_SEGMENTS;
                float dist;
                float y;
                if (t <= 0.75f) {
                    dist = Mth.lerp(t / 0.75f, beamDistance, pipeDistance);
                    y = BEAM_Y;
                } else {
                    float fall = (t - 0.75f) / 0.25f;
                    dist = Mth.lerp(fall, pipeDistance, SMALLEST);
                    y = Mth.lerp(fall, BEAM_Y, centerY);
                }
                Vector3f p = new Vector3f(cx - dx * dist, y, cz - dz * dist);
                // No wrap: a pipe is an open path, so its pulses don't spill from the core end
                // back to the ring end.
                float shade = brightness(tube, t, flow + offset, false);
                // The first point only opens the chain: 25 points give 24 strips.
                if (prev != null) {
                    band(pose, buffer, sprite, prev, p, prevShade, shade);
                }
                prev = p;
                prevShade = shade;
            }
        }
    }

    /**
     * The windows' glow: a two-sided quad on each window face that opens onto
     * free space, shaded with the ring's {@link #brightness} at its angle.
     */
    private static void windows(Level level, Frame frame, BlockPos controller, PoseStack.Pose pose,
                                VertexConsumer buffer, TextureAtlasSprite sprite, Look look,
                                float time, float cx, float cz) {
        float flow = time * look.speed;
        // bandFaces is indexed by frame.length(), which must stay below 34.
        for (int[] face : bandFaces(frame.length())) {
            BlockPos position = frame.at(face[0], face[1], face[2]);
            // Window positions whose block is not shell get no glow.
            if (!AntimatterShape.isShell(level.getBlockState(position))) {
                continue;
            }
            // The neighbor in open space gives the face's normal.
            BlockPos beyond = frame.at(face[0] + face[3], face[1] + face[4], face[2] + face[5]);
            // The step is in frame coordinates. The world difference turns it into a normal for
            // any facing.
            int nx = beyond.getX() - position.getX();
            int ny = beyond.getY() - position.getY();
            int nz = beyond.getZ() - position.getZ();
            float x = position.getX() - controller.getX() + 0.5f;
            float y = position.getY() - controller.getY() + 0.5f;
            float z = position.getZ() - controller.getZ() + 0.5f;

            // Sample the ring's brightness at this window's angle, so the glow
            // rides the pulses.
            double angle = Math.atan2(z - cz, x - cx) / (Math.PI * 2);
            // atan2 over 2π gives turns in −0.5..0.5. Subtracting the floor moves them to 0..1,
            // the same parameter the ring uses with x = cos and z = sin.
            float bright = brightness(look, (float) (angle - Math.floor(angle)), flow, true);
            // Never fully dark: a window keeps a faint glow.
            int color = shade(VIOLET, 0.25f + 0.60f * bright);

            // Half a block reaches the block face. BAND_LIFT keeps the quad off it so the two
            // don't z-fight.
            float push = 0.5f + BAND_LIFT;
            float px = x + nx * push;
            float py = y + ny * push;
            float pz = z + nz * push;
            // The quad's half-axes: a vertical normal spans x and z, and a horizontal one spans y
            // and (nz, −nx). Normal +x gives aa 0 and ac −0.5, a face across z and y.
            float aa = ny != 0 ? 0.5f : nz * 0.5f;
            float ac = ny != 0 ? 0 : -nx * 0.5f;
            float au = ny != 0 ? 0 : 0.5f;
            float av = ny != 0 ? 0.5f : 0;
            vertex(pose, buffer, sprite, px - aa, py - au, pz - ac - av, color, 0, 1);
            vertex(pose, buffer, sprite, px + aa, py - au, pz + ac - av, color, 1, 1);
            vertex(pose, buffer, sprite, px + aa, py + au, pz + ac + av, color, 1, 0);
            vertex(pose, buffer, sprite, px - aa, py + au, pz - ac + av, color, 0, 0);
            // The same corners in reverse, so the face shows from both sides.
            vertex(pose, buffer, sprite, px - aa, py + au, pz - ac + av, color, 0, 0);
            vertex(pose, buffer, sprite, px + aa, py + au, pz + ac + av, color, 1, 0);
            vertex(pose, buffer, sprite, px + aa, py - au, pz + ac - av, color, 1, 1);
            vertex(pose, buffer, sprite, px - aa, py - au, pz - ac - av, color, 0, 1);
        }
    }

    /**
     * The window faces for a side, cached: each is a window block together
     * with the unit step from it into a free part of the shape.
     */
    private static int[][] bandFaces(int side) {
        // Built once per side and kept. The table holds sides below 34.
        int[][] faces = BAND_FACES[side];
        if (faces != null) {
            return faces;
        }
        List<int[]> collected = new ArrayList<>();
        // Steps go both ways in a and c but only up in u, so a free part below a window gives no
        // face.
        int[][] out = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}};
        for (int u = 0; u < 5; u++) {
            for (int a = 0; a < side; a++) {
                for (int c = 0; c < side; c++) {
                    if (AntimatterShape.part(side, a, c, u) != AntimatterShape.Part.WINDOW) {
                        continue;
                    }
                    for (int[] o : out) {
                        if (AntimatterShape.part(side, a + o[0], c + o[1], u + o[2])
                                == AntimatterShape.Part.FREE) {
                            // Layout read by windows(): position a, c, u, then the step. A window
                            // with several free neighbors gives several faces.
                            collected.add(new int[]{a, c, u, o[0], o[1], o[2]});
                        }
                    }
                }
            }
        }
        faces = collected.toArray(new int[0][]);
        BAND_FACES[side] = faces;
        return faces;
    }

    /**
     * A tube of light between two points, drawn as two strips crossing at
     * right angles so it has thickness from any angle of view. Two layers: a
     * wide violet glow and a thin lilac core.
     */
    private static void band(PoseStack.Pose pose, VertexConsumer buffer, TextureAtlasSprite sprite,
                             Vector3f p0, Vector3f p1, float bright0, float bright1) {
        float dx = p1.x - p0.x;
        float dz = p1.z - p0.z;
        // Horizontal length only. A purely vertical segment falls back to crossing along x instead
        // of dividing by zero.
        float len = Mth.sqrt(dx * dx + dz * dz);
        // Horizontal direction across the segment.
        float nx = len < 1.0e-4f ? 1 : -dz / len;
        float nz = len < 1.0e-4f ? 0 : dx / len;

        for (int pass = 0; pass < 2; pass++) {
            // The offset goes both ways, so the glow is 0.40 wide and the core 0.14.
            float tube = pass == 0 ? 0.20f : 0.07f;
            int color0 = pass == 0 ? shade(VIOLET, 0.6f * bright0) : shade(LILAC, bright0);
            int color1 = pass == 0 ? shade(VIOLET, 0.6f * bright1) : shade(LILAC, bright1);
            // Across the path, horizontally.
            strip(pose, buffer, sprite,
                    p0.x - nx * tube, p0.y, p0.z - nz * tube,
                    p0.x + nx * tube, p0.y, p0.z + nz * tube,
                    p1.x + nx * tube, p1.y, p1.z + nz * tube,
                    p1.x - nx * tube, p1.y, p1.z - nz * tube,
                    color0, color1);
            // Vertically.
            strip(pose, buffer, sprite,
                    p0.x, p0.y - tube, p0.z,
                    p0.x, p0.y + tube, p0.z,
                    p1.x, p1.y + tube, p1.z,
                    p1.x, p1.y - tube, p1.z,
                    color0, color1);
        }
    }

    /**
     * A quad, then the same quad wound back again so it shows from both sides.
     */
    private static void strip(PoseStack.Pose pose, VertexConsumer buffer, TextureAtlasSprite sprite,
                              float ax, float ay, float az,
                              float bx, float by, float bz,
                              float cx, float cy, float cz,
                              float dx, float dy, float dz,
                              int colorInner, int colorOuter) {
        // The first two corners take colorInner and the last two colorOuter, so the shade runs
        // from p0 to p1.
        vertex(pose, buffer, sprite, ax, ay, az, colorInner, 0, 0);
        vertex(pose, buffer, sprite, bx, by, bz, colorInner, 1, 0);
        vertex(pose, buffer, sprite, cx, cy, cz, colorOuter, 1, 1);
        vertex(pose, buffer, sprite, dx, dy, dz, colorOuter, 0, 1);
        // Wound back because the cull sheet drops back faces; without it each strip vanishes from
        // one side.
        vertex(pose, buffer, sprite, dx, dy, dz, colorOuter, 0, 1);
        vertex(pose, buffer, sprite, cx, cy, cz, colorOuter, 1, 1);
        vertex(pose, buffer, sprite, bx, by, bz, colorInner, 1, 0);
        vertex(pose, buffer, sprite, ax, ay, az, colorInner, 0, 0);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer buffer, TextureAtlasSprite sprite,
                               float x, float y, float z, int color, float u, float v) {
        // A null sprite leaves UVs at 0..1 across a whole texture, as the aura's billboards need.
        float u1 = sprite == null ? u : sprite.getU(u);
        float v1 = sprite == null ? v : sprite.getV(v);
        // Full-bright light, so the glow ignores world lighting.
        buffer.addVertex(pose, x, y, z).setColor(color).setUv(u1, v1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0, 1, 0);
    }

    /** A translucent color whose alpha follows the brightness. */
    private static int shade(int rgb, float shade) {
        float brightness = Mth.clamp(shade, 0f, 1.6f);
        // Alpha carries weak light, so a low brightness fades out.
        int alpha = (int) (255 * Math.min(1.0f, brightness));
        // Past full brightness the color is lifted partway toward white.
        float whiten = Math.max(0, brightness - 1.0f) / 0.6f;
        // At most 60% of the way to white, reached at 1.6. Brightness 1.3 gives whiten 0.5, a 0.3
        // step: violet's red 154 becomes 184.
        int r = (int) Mth.lerp(whiten * 0.6f, (rgb >> 16) & 0xFF, 255);
        int g = (int) Mth.lerp(whiten * 0.6f, (rgb >> 8) & 0xFF, 255);
        int b = (int) Mth.lerp(whiten * 0.6f, rgb & 0xFF, 255);
        return (alpha << 24) | (r << 16) | (g << 8) | b;
    }

    /** An opaque color scaled and clamped — bright colors saturate rather than wrap. */
    private static int color(int rgb, float shade) {
        float brightness = Mth.clamp(shade, 0f, 1.6f);
        // VIOLET at 0.75 gives red 154 × 0.75 = 115.
        int r = Math.min(255, (int) ((rgb >> 16 & 0xFF) * brightness));
        int g = Math.min(255, (int) ((rgb >> 8 & 0xFF) * brightness));
        int b = Math.min(255, (int) ((rgb & 0xFF) * brightness));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * The aura and the orb model at the core. The radius runs from SMALLEST to LARGEST; half
     * charge gives 0.925. Only beam 2 takes the faster throb, since
     * beam 1's base peaks at 0.48. Beam 2's aura of 1.05 clamps to 1.0, and no look gives 0.5.
     */
    private void orb(AntimatterControllerBlockEntity be, PoseStack poseStack, MultiBufferSource buffers,
                     float time, float charge, float cx, float centerY, float cz, Look look) {
        // The sphere grows with the charge, from SMALLEST to LARGEST.
        float radius = SMALLEST + (LARGEST - SMALLEST) * charge;
        float bob = 0.04f * Mth.sin(time * 0.08f);
        // A bright look beats faster and wider.
        float throb = look != null && look.base > 0.5f
                ? 0.08f * Mth.sin(time * 0.25f)
                : 0.04f * Mth.sin(time * 0.1f);
        // The aura's strength follows the look's base brightness.
        float aura = look == null ? 0.5f : Mth.clamp(0.45f + look.base * 0.6f, 0.3f, 1.0f);

        // The two-part aura: a broad violet halo and a tight lilac core, both
        // camera-facing.
        poseStack.pushPose();
        poseStack.translate(cx, centerY + bob, cz);
        // Turning by the camera orientation makes the local XY plane face the viewer.
        poseStack.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
        VertexConsumer halo = buffers.getBuffer(RenderType.eyes(GLOW));
        PoseStack.Pose pose = poseStack.last();
        float haloRadius = radius * (1.5f + throb);
        float core = radius * (0.85f + throb * 0.5f);
        billboard(pose, halo, haloRadius, color(VIOLET, 0.75f * aura));
        billboard(pose, halo, core, color(LILAC, 0.8f * aura));
        poseStack.popPose();

        // The orb model at the same center, spinning about Y with a slow tilt,
        // drawn translucent. Without the model only the aura shows.
        ModelManager models = Minecraft.getInstance().getModelManager();
        BakedModel orb = models.getModel(ORB);
        if (orb == null || orb == models.getMissingModel()) {
            return;
        }
        VertexConsumer buffer = buffers.getBuffer(Sheets.translucentCullBlockSheet());
        poseStack.pushPose();
        poseStack.translate(cx, centerY + bob, cz);
        poseStack.mulPose(Axis.YP.rotationDegrees(time * 1.5f));
        poseStack.mulPose(Axis.XP.rotationDegrees(20f * Mth.sin(time * 0.03f)));
        poseStack.scale(radius, radius, radius);
        // The model spans a unit block. Moving back by half after the scale centers it, so it
        // spins and grows about the core.
        poseStack.translate(-0.5, -0.5, -0.5);
        renderer.renderModel(poseStack.last(), buffer, null, orb, 1, 1, 1, LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY, ModelData.EMPTY, RenderType.translucent());
        poseStack.popPose();
    }

    /** A two-sided quad in the pose's local XY plane, so it faces the camera. */
    private static void billboard(PoseStack.Pose pose, VertexConsumer buffer, float r, int color) {
        strip(pose, buffer, null, -r, -r, 0, r, -r, 0, r, r, 0, -r, r, 0, color, color);
    }

    @Override
    public boolean shouldRenderOffScreen(AntimatterControllerBlockEntity be) {
        // The machine reaches well past the controller block, so it keeps drawing while the
        // controller is off screen.
        return true;
    }

    public int getViewDistance() {
        return 128;
    }

    @Override
    public AABB getRenderBoundingBox(AntimatterControllerBlockEntity be) {
        // The whole machine's bounds, a block wider on each side.
        int side = be.side();
        if (!AntimatterShape.isSide(side)) {
            // An invalid side gives no frame, so the controller block alone is the bound.
            return new AABB(be.getBlockPos());
        }
        Frame frame = AntimatterShape.frame(be.getBlockPos(), be.facing(), side);
        // The margin covers the aura, the tubes and the window quads that reach past the blocks.
        return AABB.of(frame.bounds()).inflate(1);
    }
}
