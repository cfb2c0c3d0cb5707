/*
 * Draws a black-hole effect inside a formed cubic multiblock, from its controller block entity.
 * render checks that the cube is formed and shown, then moves the pose to the cube's center block.
 * From there every position is relative to that center. The hole radius comes from the fill level.
 * While running, it draws an opaque black sphere, a tilted accretion disk, a photon ring, two
 * polar jets and glowing cube-edge seams. Otherwise it draws a smaller flickering sphere with an
 * ember halo. Both states get beams from the six faces. All shapes are quads of
 * position-and-colour vertices emitted through put, spread over the three render types in Types.
 */
package com.obnerel.voltium.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.obnerel.voltium.multiblock.MultiblockControllerBlock;
import com.obnerel.voltium.singularity.SingularityControllerBlockEntity;
import com.obnerel.voltium.singularity.SingularityShape;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class SingularityRenderer implements BlockEntityRenderer<SingularityControllerBlockEntity> {
    /**
     * Bounds of the running hole's radius in blocks: radius(fill) maps fill 0 to the smallest and
     * 1000 to the largest.
     */
    public static final float RADIUS_SMALLEST = 2.5f;
    public static final float RADIUS_LARGEST = 5.0f;
    /**
     * Disk inner and outer edges, as multiples of the hole radius, so the disk grows with the
     * hole.
     */
    private static final float DISK_INNER = 1.35f;
    public static final float DISK_OUTER = 2.0f;
    /**
     * Angle between the spin pole and +Y; pole() swings the pole once around Y every
     * PRECESSION_TICKS ticks.
     */
    public static final float TILT_DEGREES = 22.0f;
    public static final int PRECESSION_TICKS = 1200;

    /**
     * Radius range of the not-running hole, interpolated linearly in fill before the rim wobble is
     * applied.
     */
    private static final float COLLAPSE_SMALLEST = 0.5f;
    private static final float COLLAPSE_LARGEST = 2.0f;

    /**
     * Seam half-widths (bright core and soft glow) and how far seams sit off the cube surface so
     * they are not hidden in it.
     */
    private static final float SEAM_CORE = 0.05f;
    private static final float SEAM_GLOW = 0.20f;
    private static final float SEAM_LIFT = 0.012f;

    /**
     * Tessellation counts: sphere rings are polar steps and segments are azimuth steps; disk and
     * ring segments are steps around a full circle.
     */
    private static final int SPHERE_RINGS = 18;
    private static final int SPHERE_SEGMENTS = 36;
    private static final int DISK_SEGMENTS = 128;
    private static final int RING_SEGMENTS = 96;

    /**
     * Needs nothing from the context; all state is read from the block entity on each frame.
     */
    public SingularityRenderer(BlockEntityRendererProvider.Context context) {
    }

    /**
     * Clamps fill to 0..1000 and grows the radius with its square root. For example, fill 250
     * gives f 0.25 and sqrt 0.5, so the radius is 2.5 + 2.5 × 0.5 = 3.75. A negative fill gives
     * 2.5 and any fill above 1000 gives 5.0.
     */
    public static float radius(int fill) {
        float f = Math.max(0, Math.min(1000, fill)) / 1000.0f;
        return RADIUS_SMALLEST + (RADIUS_LARGEST - RADIUS_SMALLEST) * (float) Math.sqrt(f);
    }

    /**
     * Returns a unit vector tilted TILT_DEGREES from +Y, whose horizontal part turns once per
     * PRECESSION_TICKS. For example, time 300 gives azimuth π/2, so the result is about (0, 0.927,
     * 0.375).
     */
    static Vector3f pole(float time) {
        double tilt = Math.toRadians(TILT_DEGREES);
        double azimuth = (2.0 * Math.PI) * (time / PRECESSION_TICKS);
        float s = (float) Math.sin(tilt);
        return new Vector3f(
                s * (float) Math.cos(azimuth),
                (float) Math.cos(tilt),
                s * (float) Math.sin(azimuth));
    }

    @Override
    public void render(SingularityControllerBlockEntity cage, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        int side = cage.side();
        BlockPos center = cage.center();
        BlockState state = cage.getBlockState();
        Level level = cage.getLevel();
        // Nothing is drawn unless the cube has a known center, a level and an accepted side
        // length, is not blocked, and has its controller state marked FORMED.
        if (center == null
                || level == null
                || cage.blocked()
                || !SingularityShape.isSide(side)
                || !state.hasProperty(MultiblockControllerBlock.FORMED)
                || !state.getValue(MultiblockControllerBlock.FORMED)) {
            return;
        }

        boolean running = cage.phase() == SingularityControllerBlockEntity.Phase.RUNNING;
        // A not-running cube with no fill shows nothing; a running one is drawn even at zero fill.
        if (!running && cage.fill() <= 0) {
            return;
        }

        // Wraps game time so the float keeps sub-tick precision. 240000 is 200 × PRECESSION_TICKS,
        // so the pole angle does not jump at the wrap.
        float time = level.getGameTime() % 240_000L + partialTick;
        // Blocks from the center to the cube's outer layer; for example, side 11 gives half 5.
        int half = (side - 1) / 2;
        BlockPos controller = cage.getBlockPos();

        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        // Camera position relative to the middle of the center block, the same frame the geometry
        // uses after the translate below.
        Vector3f eye = new Vector3f(
                (float) (camera.x - center.getX() - 0.5),
                (float) (camera.y - center.getY() - 0.5),
                (float) (camera.z - center.getZ() - 0.5));

        poseStack.pushPose();
        // The pose starts at the controller block's origin, so this offset moves it to the middle
        // of the center block.
        poseStack.translate(
                center.getX() - controller.getX() + 0.5,
                center.getY() - controller.getY() + 0.5,
                center.getZ() - controller.getZ() + 0.5);
        PoseStack.Pose pose = poseStack.last();

        float radius;
        float rim = 1.0f;
        if (running) {
            radius = radius(cage.fill());
        } else {
            // The lower bound on fill is not needed here, because a not-running cube with fill ≤ 0
            // has already returned.
            float f = Math.min(1000, cage.fill()) / 1000.0f;
            // The wobble factor stays within 0.89..1.11, since the product of sines is at most 1
            // and each term is scaled by its coefficient.
            rim = 1.0f
                    + 0.07f * (float) (Math.sin(time * 1.7) * Math.sin(time * 0.53 + 1.1))
                    + 0.04f * (float) Math.sin(time * 4.3);
            // For example, fill 500 gives (0.5 + 1.5 × 0.5) × rim, that is 1.25 × rim.
            radius = (COLLAPSE_SMALLEST + (COLLAPSE_LARGEST - COLLAPSE_SMALLEST) * f) * rim;
        }
        Vector3f plane = pole(time);

        // The sphere goes to the opaque type, which writes depth; the veil and glow types write
        // colour only.
        sphere(pose, buffers.getBuffer(Types.VOID), radius);
        if (running) {
            disk(pose, buffers.getBuffer(Types.VEIL), eye, plane, radius, time, false);
        }

        VertexConsumer glow = buffers.getBuffer(Types.GLOW);
        if (running) {
            disk(pose, glow, eye, plane, radius, time, true);
            photonRing(pose, glow, eye, plane, radius);
            jets(pose, glow, eye, plane, radius, half, time);
            // Fill is clamped to 0..1000 and scaled to 0..1, which drives the seam brightness.
            float completion = Math.min(1000, Math.max(0, cage.fill())) / 1000.0f;
            // Passes the controller's offset from the center, so seams can tell which cube edge
            // holds the controller.
            seams(pose, glow, half, completion, cage.getBlockPos().subtract(center));
        } else {
            ember(pose, glow, eye, radius, time);
        }
        beams(pose, glow, eye, radius, half, time, running);

        poseStack.popPose();
    }

    /**
     * Builds a latitude/longitude sphere as one quad per ring-segment cell, with 18 × 36 cells.
     * Cells touching a pole collapse to triangles because sin(0) and sin(π) are zero.
     */
    private static void sphere(PoseStack.Pose pose, VertexConsumer buffer, float radius) {
        int black = 0xFF000000;
        for (int ring = 0; ring < SPHERE_RINGS; ring++) {
            double p0 = Math.PI * ring / SPHERE_RINGS;
            double p1 = Math.PI * (ring + 1) / SPHERE_RINGS;
            for (int seg = 0; seg < SPHERE_SEGMENTS; seg++) {
                double t0 = 2.0 * Math.PI * seg / SPHERE_SEGMENTS;
                double t1 = 2.0 * Math.PI * (seg + 1) / SPHERE_SEGMENTS;
                ball(pose, buffer, radius, p0, t0, black);
                ball(pose, buffer, radius, p1, t0, black);
                ball(pose, buffer, radius, p1, t1, black);
                ball(pose, buffer, radius, p0, t1, black);
            }
        }
    }

    /**
     * Converts spherical angles to Cartesian coordinates with +Y as the polar axis.
     */
    private static void ball(PoseStack.Pose pose, VertexConsumer buffer, float radius,
                             double polar, double azimuth, int color) {
        float sinPolar = (float) Math.sin(polar);
        put(pose, buffer, radius * sinPolar * (float) Math.cos(azimuth), radius * (float) Math.cos(polar),
                radius * sinPolar * (float) Math.sin(azimuth), color);
    }

    /**
     * Builds an annulus in the plane perpendicular to the pole. Colours are computed on a grid of
     * rings × (DISK_SEGMENTS + 1) points, then joined into quads between neighbouring rings. The
     * last column sits at angle 2π, the same place as column 0, so the disk closes. bloom selects
     * a wider, fainter set of rings for the glow pass.
     */
    private static void disk(PoseStack.Pose pose, VertexConsumer buffer, Vector3f eye, Vector3f plane,
                             float radius, float time, boolean bloom) {
        // The pole's Y part is at least cos 22°, so it is never parallel to Z and this cross
        // product is not zero; u and v are an orthonormal pair in the disk plane.
        Vector3f u = new Vector3f(plane).cross(0.0f, 0.0f, 1.0f).normalize();
        Vector3f v = new Vector3f(plane).cross(u).normalize();
        float inner = DISK_INNER * radius;
        float outer = DISK_OUTER * radius;
        // Stops are fractions of the inner-to-outer span; values below 0 or above 1 reach a little
        // past the edges, where profile fades the alpha to zero.
        float[] stops = bloom
                ? new float[]{-0.18f, -0.04f, 0.10f, 0.30f, 0.55f, 0.80f, 1.08f}
                : new float[]{-0.06f, 0.0f, 0.06f, 0.16f, 0.30f, 0.45f, 0.60f, 0.75f, 0.88f, 1.0f};
        int rings = stops.length;
        int[][] color = new int[rings][DISK_SEGMENTS + 1];
        float[][][] at = new float[rings][DISK_SEGMENTS + 1][];
        Vector3f toEye = new Vector3f();
        for (int r = 0; r < rings; r++) {
            float t = stops[r];
            float distance = inner + (outer - inner) * t;
            float fade = profile(t) * (bloom ? 0.32f : 0.94f);
            float[] base = heat(Math.max(0.0f, Math.min(1.0f, t)));
            // The logarithm of distance over inner gives each ring a phase offset, so the streak
            // pattern winds as a spiral. The 0.5 floor only matters for ratios below one half,
            // which these stops do not reach.
            float turn = (float) Math.log(Math.max(0.5f, distance / inner));
            for (int seg = 0; seg <= DISK_SEGMENTS; seg++) {
                double angle = 2.0 * Math.PI * seg / DISK_SEGMENTS;
                float cos = (float) Math.cos(angle);
                float sin = (float) Math.sin(angle);
                float px = (u.x * cos + v.x * sin) * distance;
                float py = (u.y * cos + v.y * sin) * distance;
                float pz = (u.z * cos + v.z * sin) * distance;
                at[r][seg] = new float[]{px, py, pz};

                // Shifts the streaks around the disk by 0.025 radians per tick.
                double flowing = angle - time * 0.025;
                float streaks = 0.80f
                        + 0.13f * (float) Math.sin(3.0 * flowing + 5.0f * turn)
                        + 0.07f * (float) Math.sin(7.0 * flowing - 3.0f * turn + 1.3);

                toEye.set(eye.x - px, eye.y - py, eye.z - pz).normalize();
                // Dots the unit tangent of the orbit, the derivative of the position direction,
                // with the unit vector to the eye. The result is -1..1 and is positive where the
                // disk moves toward the camera.
                float doppler = ((-sin * u.x + cos * v.x) * toEye.x
                        + (-sin * u.y + cos * v.y) * toEye.y
                        + (-sin * u.z + cos * v.z) * toEye.z);
                // With shift between 0.55 and 1.45, the approaching side is brighter and also
                // blended toward white by up to 0.225. Channels pushed above 1 are clamped when
                // packed.
                float shift = 1.0f + 0.45f * doppler;
                float glare = streaks * shift;
                float heat = Math.max(0.0f, shift - 1.0f) * 0.50f;
                color[r][seg] = argb(fade,
                        mixWhite(base[0] * glare, heat),
                        mixWhite(base[1] * glare, heat),
                        mixWhite(base[2] * glare, heat));
            }
        }
        for (int r = 0; r + 1 < rings; r++) {
            for (int seg = 0; seg < DISK_SEGMENTS; seg++) {
                put(pose, buffer, at[r][seg], color[r][seg]);
                put(pose, buffer, at[r + 1][seg], color[r + 1][seg]);
                put(pose, buffer, at[r + 1][seg + 1], color[r + 1][seg + 1]);
                put(pose, buffer, at[r][seg + 1], color[r][seg + 1]);
            }
        }
    }

    /**
     * Alpha across the disk: 0 up to t = -0.05, a linear ramp to 1 at t = 0.03, then a falloff
     * that stays capped at 1 until about t = 0.33 and reaches 0 at t = 1. For example, t = -0.01
     * gives 0.5 and t = 0.75 gives 1.6 × 0.0625 + 0.1 = 0.2.
     */
    private static float profile(float t) {
        if (t <= -0.05f) {
            return 0.0f;
        }
        if (t < 0.03f) {
            return (t + 0.05f) / 0.08f;
        }
        if (t >= 1.0f) {
            return 0.0f;
        }
        float r = 1.0f - t;
        return Math.min(1.0f, r * r * 1.6f + r * 0.4f);
    }

    /**
     * Piecewise-linear gradient from near-white at t = 0 to dark red at t = 1. The first stop
     * whose position is at least t picks the segment. For example, t = 0.5 lies halfway between
     * 0.35 and 0.65 and gives about (0.96, 0.45, 0.135). The caller clamps t, so the final
     * fallback only covers values above 1.
     */
    private static float[] heat(float t) {
        float[][] stops = {
                {0.00f, 1.00f, 0.97f, 0.90f},
                {0.12f, 1.00f, 0.88f, 0.60f},
                {0.35f, 1.00f, 0.60f, 0.20f},
                {0.65f, 0.92f, 0.30f, 0.07f},
                {1.00f, 0.55f, 0.09f, 0.02f}};
        for (int i = 1; i < stops.length; i++) {
            if (t <= stops[i][0]) {
                float f = (t - stops[i - 1][0]) / (stops[i][0] - stops[i - 1][0]);
                return new float[]{
                        lerp(stops[i - 1][1], stops[i][1], f),
                        lerp(stops[i - 1][2], stops[i][2], f),
                        lerp(stops[i - 1][3], stops[i][3], f)};
            }
        }
        return new float[]{stops[4][1], stops[4][2], stops[4][3]};
    }

    /**
     * Draws rings that always face the camera and is skipped when the eye is within 1.3 radii. The
     * ring center is moved toward the eye by 0.97 radius. Its scale is reduced by the same ratio
     * as its distance to the eye, so it covers the angle the sphere's silhouette would. For
     * example, eye distance 20 and radius 4 give a capture of 3.88 and a scale of 16.12 / 20 × 4 ≈
     * 3.22.
     */
    private static void photonRing(PoseStack.Pose pose, VertexConsumer buffer, Vector3f eye,
                                   Vector3f plane, float radius) {
        float distance = eye.length();
        if (distance < radius * 1.3f) {
            return;
        }
        Vector3f axis = new Vector3f(eye).div(distance);
        Vector3f u = perpendicular(axis);
        Vector3f v = new Vector3f(axis).cross(u).normalize();
        float capture = radius * 0.97f;
        float projected = (distance - capture) / distance * radius;
        Vector3f center = new Vector3f(axis).mul(capture);
        // Projects the pole onto the view plane. Where the pole points straight at the camera this
        // vector is near zero, and the halo is then drawn without the darkening.
        Vector3f spin = new Vector3f(plane).sub(new Vector3f(axis).mul(plane.dot(axis)));
        float spinLength = spin.length();
        if (spinLength > 1.0e-4f) {
            spin.div(spinLength);
        }

        // Thin bright band just outside the silhouette, with peak alpha at 1.02 × scale.
        ring(pose, buffer, center, u, v, projected,
                new float[]{0.985f, 1.020f, 1.060f, 1.110f},
                new float[]{0.0f, 1.0f, 0.55f, 0.0f},
                1.0f, 0.92f, 0.75f, null, 0.0f);

        // Wider halo whose alpha is scaled by 0.2..1: brightest along the projected pole and
        // dimmest across it.
        ring(pose, buffer, center, u, v, projected,
                new float[]{1.020f, 1.100f, 1.250f, 1.450f, 1.700f},
                new float[]{0.0f, 0.75f, 0.45f, 0.15f, 0.0f},
                1.0f, 0.66f, 0.28f,
                spinLength > 1.0e-4f ? spin : null, 0.80f);
    }

    /**
     * Camera-facing halo for the not-running hole, using the same placement as photonRing. The
     * flicker runs between 0.2 and 1.0 and scales the inner alphas.
     */
    private static void ember(PoseStack.Pose pose, VertexConsumer buffer, Vector3f eye, float radius, float time) {
        float distance = eye.length();
        if (distance < radius * 1.3f) {
            return;
        }
        Vector3f axis = new Vector3f(eye).div(distance);
        Vector3f u = perpendicular(axis);
        Vector3f v = new Vector3f(axis).cross(u).normalize();
        float capture = radius * 0.97f;
        float projected = (distance - capture) / distance * radius;
        float flicker = 0.60f + 0.25f * (float) Math.sin(time * 2.3) + 0.15f * (float) Math.sin(time * 5.9 + 0.7);
        ring(pose, buffer, new Vector3f(axis).mul(capture), u, v, projected,
                new float[]{0.980f, 1.060f, 1.400f, 2.400f},
                new float[]{0.0f, 0.80f * flicker, 0.35f * flicker, 0.0f},
                0.75f, 0.16f, 0.32f, null, 0.0f);
    }

    /**
     * Draws concentric bands, one quad strip between each pair of neighbouring radii, and the
     * alpha blends across each band. radii and alphas must have equal lengths; each radius is
     * multiplied by scale.
     */
    private static void ring(PoseStack.Pose pose, VertexConsumer buffer, Vector3f center,
                             Vector3f u, Vector3f v, float scale, float[] radii, float[] alphas,
                             float red, float green, float blue, Vector3f spin, float darken) {
        for (int band = 0; band + 1 < radii.length; band++) {
            for (int seg = 0; seg < RING_SEGMENTS; seg++) {
                double a0 = 2.0 * Math.PI * seg / RING_SEGMENTS;
                double a1 = 2.0 * Math.PI * (seg + 1) / RING_SEGMENTS;
                ringPoint(pose, buffer, center, u, v, scale * radii[band], a0, alphas[band], red, green, blue, spin, darken);
                ringPoint(pose, buffer, center, u, v, scale * radii[band + 1], a0, alphas[band + 1], red, green, blue, spin, darken);
                ringPoint(pose, buffer, center, u, v, scale * radii[band + 1], a1, alphas[band + 1], red, green, blue, spin, darken);
                ringPoint(pose, buffer, center, u, v, scale * radii[band], a1, alphas[band], red, green, blue, spin, darken);
            }
        }
    }

    private static void ringPoint(PoseStack.Pose pose, VertexConsumer buffer, Vector3f center,
                                  Vector3f u, Vector3f v, float r, double angle, float alpha,
                                  float red, float green, float blue, Vector3f spin, float darken) {
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float dx = u.x * cos + v.x * sin;
        float dy = u.y * cos + v.y * sin;
        float dz = u.z * cos + v.z * sin;
        // With a unit spin vector, facing is the cosine to the spin direction, so alpha falls to
        // (1 - darken) at right angles and stays whole along the spin.
        if (spin != null) {
            float facing = dx * spin.x + dy * spin.y + dz * spin.z;
            alpha *= 1.0f - darken + darken * facing * facing;
        }
        put(pose, buffer, center.x + dx * r, center.y + dy * r, center.z + dz * r, argb(alpha, red, green, blue));
    }

    /**
     * Draws two jets along the pole in both directions, starting just inside the sphere's surface.
     * Each jet is three nested ribbons that widen outward and fade to zero alpha at their tips.
     * Jets stop 3.5 blocks short of the cube's outer layer and are skipped if under one block
     * long. For example, half 10 and radius 5 give reach 1.5 and 8 pieces, while half 5 gives no
     * jets.
     */
    private static void jets(PoseStack.Pose pose, VertexConsumer buffer, Vector3f eye, Vector3f plane,
                             float radius, int half, float time) {
        float wallNear = half - 3.5f;
        float reach = wallNear - radius;
        if (reach < 1.0f) {
            return;
        }
        for (int sign = -1; sign <= 1; sign += 2) {
            Vector3f axis = new Vector3f(plane).mul(sign);
            Vector3f start = new Vector3f(axis).mul(radius * 0.92f);
            int pieces = Math.max(8, (int) (reach * 1.5f));
            float[] glowR = new float[pieces + 1];
            float[] middleR = new float[pieces + 1];
            float[] coreR = new float[pieces + 1];
            int[] glowC = new int[pieces + 1];
            int[] middleC = new int[pieces + 1];
            int[] coreC = new int[pieces + 1];
            for (int i = 0; i <= pieces; i++) {
                float t = (float) i / pieces;
                // Ramps alpha in over the first 5% of the length, so the jet does not start with a
                // hard edge at the sphere.
                float appear = Math.min(1.0f, t / 0.05f);
                // The wave phase rises with t and falls with time, so its crests travel outward
                // along the jet.
                float flow = 0.72f + 0.28f * (float) Math.sin(t * 22.0f - time * 0.35f);
                glowR[i] = radius * (0.35f + 0.55f * t);
                middleR[i] = radius * (0.17f + 0.30f * t);
                coreR[i] = radius * (0.07f + 0.08f * t);
                glowC[i] = argb(0.22f * appear * (float) Math.pow(1.0f - t, 0.90), 0.30f, 0.50f, 1.00f);
                middleC[i] = argb(0.70f * appear * (float) Math.pow(1.0f - t, 0.85) * flow, 0.45f, 0.66f, 1.00f);
                coreC[i] = argb(appear * (float) Math.pow(1.0f - t, 1.00) * (0.85f + 0.15f * flow), 0.86f, 0.93f, 1.00f);
            }
            ribbon(pose, buffer, eye, start, axis, reach, glowR, glowC);
            ribbon(pose, buffer, eye, start, axis, reach, middleR, middleC);
            ribbon(pose, buffer, eye, start, axis, reach, coreR, coreC);
        }
    }

    /**
     * For each of the six faces, draws an emitter dish and, if there is room, three ribbons
     * running inward from near the wall to 0.9 radius. For example, half 5 and radius 3 give outer
     * 4.25, quenched 2.7, reach 1.55 and 8 pieces. breathe scales all widths by 0.88..1.12, and
     * flow sets how fast the brightness wave moves.
     */
    private static void beams(PoseStack.Pose pose, VertexConsumer buffer, Vector3f eye, float radius,
                              int half, float time, boolean running) {
        float breathe = 1.0f + 0.12f * (float) Math.sin(time * 0.15f);
        float flow = running ? 0.45f : 0.80f;
        float outer = half - 0.75f;
        float emitter = half - 0.5f - 0.02f;
        float quenched = radius * 0.90f;
        float reach = outer - quenched;
        for (Direction direction : Direction.values()) {
            Vector3f axis = new Vector3f(direction.getStepX(), direction.getStepY(), direction.getStepZ());
            Vector3f inward = new Vector3f(axis).negate();
            dish(pose, buffer, axis, emitter, breathe, time, flow);
            // The dish is drawn even when the beam is too short; only the ribbons are skipped.
            if (reach <= 0.5f) {
                continue;
            }
            Vector3f start = new Vector3f(axis).mul(outer);
            int pieces = Math.max(8, (int) (reach * 2.0f));
            float[] glowR = new float[pieces + 1];
            float[] middleR = new float[pieces + 1];
            float[] coreR = new float[pieces + 1];
            int[] glowC = new int[pieces + 1];
            int[] middleC = new int[pieces + 1];
            int[] coreC = new int[pieces + 1];
            for (int i = 0; i <= pieces; i++) {
                float t = (float) i / pieces;
                float d = outer - t * reach;
                // Phase is 0.9 × distance plus time × flow, so crests move toward the center as
                // time passes.
                float chase = 0.68f + 0.32f * (float) Math.sin(d * 0.9f + time * flow);
                // Brightness is 1 at both ends and 0.7 in the middle of the beam.
                float fade = 0.85f + 0.15f * (float) Math.cos(t * Math.PI * 2.0);
                glowR[i] = 1.10f * breathe;
                middleR[i] = 0.48f * breathe;
                coreR[i] = 0.17f * breathe;
                glowC[i] = argb(0.22f * chase * fade, 1.0f, 0.42f, 0.08f);
                middleC[i] = argb(0.60f * chase * fade, 1.0f, 0.68f, 0.22f);
                coreC[i] = argb(Math.min(1.0f, 0.95f * (0.75f + 0.25f * chase)), 1.0f, 0.96f, 0.85f);
            }
            ribbon(pose, buffer, eye, start, inward, reach, glowR, glowC);
            ribbon(pose, buffer, eye, start, inward, reach, middleR, middleC);
            ribbon(pose, buffer, eye, start, inward, reach, coreR, coreC);
        }
    }

    /**
     * Draws a flat ring set in the face plane at the emitter distance, plus a fading cone. The
     * cone runs 3.5 blocks inward from that ring, narrowing from radius 1.25 to 0.45 and from 0.2
     * × pulse alpha to clear. The pulse phase depends on the emitter distance and time, with the
     * same speed as the beam's brightness wave.
     */
    private static void dish(PoseStack.Pose pose, VertexConsumer buffer, Vector3f axis, float emitter,
                             float breathe, float time, float flow) {
        Vector3f u = perpendicular(axis);
        Vector3f v = new Vector3f(axis).cross(u).normalize();
        Vector3f center = new Vector3f(axis).mul(emitter);
        float pulse = 0.80f + 0.20f * (float) Math.sin(emitter * 0.9f + time * flow);

        ring(pose, buffer, center, u, v, 1.0f,
                new float[]{0.300f, 0.500f, 0.680f, 0.950f, 1.180f, 1.300f, 1.450f},
                new float[]{0.0f, 0.55f * pulse, 0.22f, 0.10f, 0.50f * pulse * breathe, 0.32f, 0.0f},
                1.0f, 0.60f, 0.16f, null, 0.0f);

        float depth = 3.5f;
        int segments = 32;
        for (int seg = 0; seg < segments; seg++) {
            double a0 = 2.0 * Math.PI * seg / segments;
            double a1 = 2.0 * Math.PI * (seg + 1) / segments;
            int hot = argb(0.20f * pulse, 1.0f, 0.62f, 0.20f);
            int cold = argb(0.0f, 1.0f, 0.62f, 0.20f);
            conePoint(pose, buffer, center, axis, u, v, 0.0f, 1.25f, a0, hot);
            conePoint(pose, buffer, center, axis, u, v, depth, 0.45f, a0, cold);
            conePoint(pose, buffer, center, axis, u, v, depth, 0.45f, a1, cold);
            conePoint(pose, buffer, center, axis, u, v, 0.0f, 1.25f, a1, hot);
        }
    }

    /**
     * Places a point depth blocks from center against axis, toward the cube center for an outward
     * face axis, and r out along angle in the u/v plane.
     */
    private static void conePoint(PoseStack.Pose pose, VertexConsumer buffer, Vector3f center,
                                  Vector3f axis, Vector3f u, Vector3f v, float depth, float r,
                                  double angle, int color) {
        float cos = (float) Math.cos(angle) * r;
        float sin = (float) Math.sin(angle) * r;
        put(pose, buffer,
                center.x - axis.x * depth + u.x * cos + v.x * sin,
                center.y - axis.y * depth + u.y * cos + v.y * sin,
                center.z - axis.z * depth + u.z * cos + v.z * sin, color);
    }

    /**
     * Draws glowing strips along all twelve cube edges: four per running axis, one for each sign
     * pair on the other two axes. Each edge gets one strip on each of its two adjacent faces. The
     * strip lies just outside the face at half + 0.5 + SEAM_LIFT and is centered at ±half across
     * it. Brightness runs from 0.12 at zero completion to 1 when full.
     */
    private static void seams(PoseStack.Pose pose, VertexConsumer buffer, int half, float completion, BlockPos controller) {
        float baseGlow = 0.12f + 0.88f * completion;
        int core = argb(0.85f * baseGlow, 1.0f, 0.58f, 0.18f);
        int near = argb(0.28f * baseGlow, 1.0f, 0.45f, 0.10f);
        int soft = argb(0.0f, 1.0f, 0.45f, 0.10f);
        float surface = half + 0.5f + SEAM_LIFT;
        float corner = half + 0.5f;
        int[] ctrl = {controller.getX(), controller.getY(), controller.getZ()};
        for (int axis = 0; axis < 3; axis++) {
            int a = (axis + 1) % 3;
            int b = (axis + 2) % 3;
            for (int sa = -1; sa <= 1; sa += 2) {
                for (int sb = -1; sb <= 1; sb += 2) {
                    // The controller sits on this edge when its offsets on both other axes match
                    // the edge's corner signs.
                    boolean ledge = ctrl[a] == sa * half && ctrl[b] == sb * half;
                    for (int side = 0; side < 2; side++) {
                        int faceAxis = side == 0 ? a : b;
                        int spanAxis = side == 0 ? b : a;
                        float[] base = new float[3];
                        base[faceAxis] = (side == 0 ? sa : sb) * surface;
                        base[spanAxis] = (side == 0 ? sb : sa) * half;
                        // Only strips on side faces are split; strips on the top and bottom faces,
                        // where Y is the face axis, run the full length.
                        if (ledge && faceAxis != 1) {
                            // Split around the controller's opening, leaving a one-block gap.
                            seam(pose, buffer, base, axis, spanAxis, -corner, ctrl[axis] - 0.5f,
                                    core, near, soft);
                            seam(pose, buffer, base, axis, spanAxis, ctrl[axis] + 0.5f, corner,
                                    core, near, soft);
                        } else {
                            seam(pose, buffer, base, axis, spanAxis, -corner, corner, core, near, soft);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws a strip from from to to along axis as four bands across span: clear at ±SEAM_GLOW,
     * half-bright at ±SEAM_CORE and full at the middle. It skips strips under 0.05 long.
     */
    private static void seam(PoseStack.Pose pose, VertexConsumer buffer, float[] base, int axis,
                             int span, float from, float to, int core, int near, int soft) {
        if (to - from < 0.05f) {
            return;
        }
        float[] offsets = {-SEAM_GLOW, -SEAM_CORE, 0.0f, SEAM_CORE, SEAM_GLOW};
        int[] colors = {soft, near, core, near, soft};
        for (int band = 0; band + 1 < offsets.length; band++) {
            // Cloning keeps base unchanged, because the caller reuses it for both halves of a
            // split seam.
            float[] a = base.clone();
            float[] b = base.clone();
            float[] c = base.clone();
            float[] d = base.clone();
            a[axis] = from;
            b[axis] = to;
            c[axis] = to;
            d[axis] = from;
            a[span] += offsets[band];
            b[span] += offsets[band];
            c[span] += offsets[band + 1];
            d[span] += offsets[band + 1];
            put(pose, buffer, a, colors[band]);
            put(pose, buffer, b, colors[band]);
            put(pose, buffer, c, colors[band + 1]);
            put(pose, buffer, d, colors[band + 1]);
        }
    }

    /**
     * Draws a strip along axis whose width always faces the camera. At each sample, across is
     * perpendicular to both the axis and the line to the eye. Each piece is two quads, left to
     * middle and middle to right; the outer edges keep RGB but take zero alpha, so the strip fades
     * to clear at its sides. widths and colors must have equal lengths, one entry per sample
     * point.
     */
    private static void ribbon(PoseStack.Pose pose, VertexConsumer buffer, Vector3f eye,
                               Vector3f start, Vector3f axis, float length, float[] widths, int[] colors) {
        int pieces = widths.length - 1;
        Vector3f across = new Vector3f();
        Vector3f around = new Vector3f();
        float[][] leftAt = new float[pieces + 1][];
        float[][] rightAt = new float[pieces + 1][];
        float[][] middleAt = new float[pieces + 1][];
        for (int i = 0; i <= pieces; i++) {
            float t = length * i / pieces;
            around.set(axis).mul(t).add(start);
            across.set(eye).sub(around).cross(axis);
            // When the eye lies on the axis the cross product vanishes, so any perpendicular is
            // used instead.
            if (across.lengthSquared() < 1.0e-6f) {
                across.set(perpendicular(axis));
            }
            across.normalize().mul(widths[i]);
            middleAt[i] = new float[]{around.x, around.y, around.z};
            leftAt[i] = new float[]{around.x - across.x, around.y - across.y, around.z - across.z};
            rightAt[i] = new float[]{around.x + across.x, around.y + across.y, around.z + across.z};
        }
        for (int i = 0; i < pieces; i++) {
            int hot = colors[i];
            int cool = colors[i + 1];
            int hotClear = hot & 0x00FFFFFF;
            int coolClear = cool & 0x00FFFFFF;
            put(pose, buffer, leftAt[i], hotClear);
            put(pose, buffer, middleAt[i], hot);
            put(pose, buffer, middleAt[i + 1], cool);
            put(pose, buffer, leftAt[i + 1], coolClear);
            put(pose, buffer, middleAt[i], hot);
            put(pose, buffer, rightAt[i], hotClear);
            put(pose, buffer, rightAt[i + 1], coolClear);
            put(pose, buffer, middleAt[i + 1], cool);
        }
    }

    /**
     * Returns a unit vector at right angles to axis, crossing it with Y, or with X when axis is
     * nearly vertical so the hint is never almost parallel.
     */
    private static Vector3f perpendicular(Vector3f axis) {
        Vector3f hint = Math.abs(axis.y) < 0.9f ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0);
        return hint.cross(axis).normalize();
    }

    private static void put(PoseStack.Pose pose, VertexConsumer buffer, float[] at, int color) {
        put(pose, buffer, at[0], at[1], at[2], color);
    }

    private static void put(PoseStack.Pose pose, VertexConsumer buffer, float x, float y, float z, int color) {
        buffer.addVertex(pose, x, y, z).setColor(color);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * Moves base toward 1 by the fraction white; for example, base 0.6 with white 0.25 gives 0.7.
     */
    private static float mixWhite(float base, float white) {
        return base + (1.0f - base) * white;
    }

    /**
     * Packs 0..1 floats into one ARGB int; each channel is rounded and clamped, so out-of-range
     * values saturate.
     */
    private static int argb(float alpha, float red, float green, float blue) {
        return (channel(alpha) << 24) | (channel(red) << 16) | (channel(green) << 8) | channel(blue);
    }

    private static int channel(float value) {
        return Math.max(0, Math.min(255, Math.round(value * 255.0f)));
    }

    @Override
    public boolean shouldRenderOffScreen(SingularityControllerBlockEntity cage) {
        // The geometry spans the whole cube, far beyond the controller block, so the renderer asks
        // to be drawn even when that block is off screen.
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(SingularityControllerBlockEntity cage) {
        // The box covers the cube plus one block on every side; for example, half 5 inflates the
        // center block by 6, making it 13 blocks wide. Without a valid center or side, only the
        // controller block is covered.
        BlockPos center = cage.center();
        int side = cage.side();
        if (center == null || !SingularityShape.isSide(side)) {
            return new AABB(cage.getBlockPos());
        }
        int half = (side - 1) / 2;
        return new AABB(center).inflate(half + 1);
    }

    @Override
    public int getViewDistance() {
        // Lets the effect be drawn from up to 128 blocks away.
        return 128;
    }

    /**
     * Holds the three render types. VOID is opaque and writes depth, so the black sphere hides
     * what lies behind it. VEIL blends translucently, writes colour only and sorts its quads. GLOW
     * uses the lightning shader's additive blend, writing colour only so overlapping glows add up
     * instead of hiding each other. All three disable face culling, so both sides of each quad
     * show.
     */
    private static final class Types extends RenderType {
        static final RenderType VOID = create(
                "voltium_singularity_void",
                DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 8192, false, false,
                CompositeState.builder()
                        .setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
                        .setTransparencyState(RenderStateShard.NO_TRANSPARENCY)
                        .setCullState(RenderStateShard.NO_CULL)
                        .setWriteMaskState(RenderStateShard.COLOR_DEPTH_WRITE)
                        .createCompositeState(false));

        static final RenderType VEIL = create(
                "voltium_singularity_veil",
                DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 16384, false, true,
                CompositeState.builder()
                        .setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
                        .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                        .setCullState(RenderStateShard.NO_CULL)
                        .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                        .setOutputState(RenderStateShard.TRANSLUCENT_TARGET)
                        .createCompositeState(false));

        static final RenderType GLOW = create(
                "voltium_singularity_glow",
                DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 65536, false, false,
                CompositeState.builder()
                        .setShaderState(RenderStateShard.RENDERTYPE_LIGHTNING_SHADER)
                        .setTransparencyState(RenderStateShard.LIGHTNING_TRANSPARENCY)
                        .setCullState(RenderStateShard.NO_CULL)
                        .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                        .setOutputState(RenderStateShard.TRANSLUCENT_TARGET)
                        .createCompositeState(false));

        private Types(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setup, clear);
        }
    }
}
