package com.obnerel.voltium.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.obnerel.voltium.multiblock.Frame;
import com.obnerel.voltium.multiblock.MultiblockControllerBlock;
import com.obnerel.voltium.zpe.ZpeControllerBlockEntity;
import com.obnerel.voltium.zpe.ZpeShape;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The ZPE tower's emission effects, all drawn as glowing geometry into one additive layer: a
 * strand of light up the shaft, glow discs at the plates, coils around the shaft and field
 * sheets between the plates. Above the roof a projected, rotating tesseract hangs while the
 * tower runs or charges, with lightning down to the roof while running; after a break it
 * implodes into a fading flash.
 */
public class ZpeTowerRenderer implements BlockEntityRenderer<ZpeControllerBlockEntity> {

    private static final int MAX_CACHED = 64;

    // --- tower geometry ---
    private static final float PLATE_TOP = 0.59375F, PLATE_BOTTOM = 0.40625F;
    /** Half width of the square shaft, where the bolts are rooted. */
    private static final float WALL = 3.5F;

    // --- charging coil ---
    private static final float COIL_LIFT = 0.025F;
    /** How far the coil's horizontal sheet reaches out past the coil. */
    private static final float COIL_FLANGE = 0.5F;

    /** Radii of the field shells between the plates. */
    private static final float[] FIELD_RINGS = {1.2F, 2.05F};

    // --- the tesseract above the roof ---
    /** Height of the tesseract's centre above the top of the tower. */
    private static final float LIFT = 12.0F;
    /** Distance of the 4D viewpoint used for the perspective fold. */
    private static final float VIEW = 3.0F;
    /** Half edge of the projected tesseract at full scale. */
    private static final float HALF = 3.1666667F;
    /** 4D spin pace, one full turn every 480 ticks. */
    private static final float TURN_4D = 480.0F;
    /** Spin about the vertical axis, one full turn every 1200 ticks. */
    private static final float TURN_3D = 1200.0F;
    /** Period of the slow wobble of the second 4D rotation and of the tilt. */
    private static final float WOBBLE = 2400.0F;
    /** Resting tilt, in radians. */
    private static final float TILT = 0.36F;

    // --- the hypercube: 16 vertices joined by the 32 edges that differ in one bit ---
    private static final int CORNERS = 16, EDGES = 32;
    /**
     * Filled in bit-count order of the lower corner: 1 corner × 4 edges, 4 × 3, 6 × 2, 4 × 1,
     * which sums to exactly EDGES (32). The growth in tesseract relies on this order.
     */
    private static final int[] EDGE_FROM = new int[EDGES], EDGE_TO = new int[EDGES];
    static {
        // Edges ordered by the bit count of their lower corner, so they can grow in stages.
        int count = 0;
        for (int level = 0; level < 4; level++) {
            for (int corner = 0; corner < CORNERS; corner++) {
                if (Integer.bitCount(corner) != level) continue;
                for (int bit = 0; bit < 4; bit++) {
                    if ((corner & (1 << bit)) == 0) {
                        EDGE_FROM[count] = corner;
                        EDGE_TO[count] = corner | (1 << bit);
                        count++;
                    }
                }
            }
        }
    }

    /** Sparks inside the tesseract at full growth. */
    private static final int FOAM = 200;

    // --- lightning while running ---
    private static final int BOLTS = 8, BOLT_POINTS = 14, BRANCH_POINTS = 7;

    // --- the pulse climbing the strand while running ---
    private static final float PULSE_PERIOD = 120.0F, PULSE_RISE = 34.0F;

    // --- break: the tesseract implodes, then a flash swells and fades ---
    private static final float IMPLODE_TICKS = 26.0F;
    private static final float COLLAPSE_TICKS = 46.0F;

    /** The game day, in ticks, wrapping the animation time. */
    private static final long DAY = 24_000L;
    /** Whole cycles of the emission breath in a day, so the cycle tiles cleanly. */
    private static final float BREATH = cycles(191);
    /** Whole cycles of the alarm flicker over a day, a slow component and a beat against it. */
    private static final double FLICKER_SLOW = cycles(4_966);
    private static final double FLICKER_BEAT = cycles(1_795);
    /** Whole cycles of the alarm jolt over a day. */
    private static final double JOLT = cycles(23_300);
    /** Whole cycles of the wave climbing the strand over a day. */
    private static final float WAVE = cycles(840);
    /** Whole cycles of the field breath in a day. */
    private static final float FIELD_BREATH = cycles(229);
    /** Whole cycles of the coil current over a day. */
    private static final float CURRENT = cycles(1_146);

    /** Distance beyond which the coarse circle tables are used. */
    private static final float COARSE = 60.0F;
    /** Distance to the tower beyond which plates, coils and field are skipped. */
    private static final float NEAR_TOWER = 100.0F;

    // --- circle tables ---
    private static final int SEGMENTS = 48, FIELD_SEGMENTS = 32, DOT_SEGMENTS = 8, FAR_SEGMENTS = 16;
    private static final float[] COS = table(SEGMENTS, true), SIN = table(SEGMENTS, false);
    private static final float[] FIELD_COS = table(FIELD_SEGMENTS, true), FIELD_SIN = table(FIELD_SEGMENTS, false);
    /** The foam's and sparks' small discs. */
    private static final float[] DOT_COS = table(DOT_SEGMENTS, true), DOT_SIN = table(DOT_SEGMENTS, false);
    private static final float[] FAR_COS = table(FAR_SEGMENTS, true), FAR_SIN = table(FAR_SEGMENTS, false);
    private float[] ringCos = COS, ringSin = SIN;
    private int ringSegments = SEGMENTS;
    private float[] fieldCos = FIELD_COS, fieldSin = FIELD_SIN;
    private int fieldSegments = FIELD_SEGMENTS;
    /** The frame's game tick and partial tick, latched at the top of render. */
    private long frameTick;
    private float framePartial;

    // --- radial gradients: radii and the alpha at each ---
    private static final float[] PLATE_CORE_RADII = {0.24F, 0.29F, 0.34F, 0.42F};
    private static final float[] PLATE_CORE_ALPHAS = {0.0F, 1.0F, 0.8F, 0.0F};
    private static final float[] PLATE_GLOW_RADII = {0.26F, 0.42F, 0.75F, 1.3F};
    private static final float[] PLATE_GLOW_ALPHAS = {0.0F, 0.55F, 0.22F, 0.0F};
    /** Offsets from a field ring's radius for its bright line. */
    private static final float[] LINE_RADII = {-0.16F, -0.045F, 0.0F, 0.045F, 0.16F};
    private static final float[] LINE_ALPHAS = {0.0F, 0.35F, 1.0F, 0.35F, 0.0F};
    private static final float[] ROOF_RADII = {0.0F, 0.8F, 2.2F, 4.2F};
    private static final float[] ROOF_ALPHAS = {0.55F, 0.36F, 0.12F, 0.0F};
    private static final float[] CORNER_RADII = {0.0F, 0.2F, 0.5F, 1.15F};
    private static final float[] CORNER_ALPHAS = {1.0F, 0.8F, 0.28F, 0.0F};
    private static final float[] HEART_RADII = {0.0F, 1.5F, 3.5F, 6.5F, 10.5F};
    private static final float[] HEART_ALPHAS = {0.6F, 0.4F, 0.16F, 0.05F, 0.0F};
    private static final float[] AURA_RADII = {0.0F, 3.0F, 7.5F, 13.0F, 20.0F};
    private static final float[] AURA_ALPHAS = {0.55F, 0.3F, 0.12F, 0.035F, 0.0F};
    private static final float[] SPARK_RADII = {0.0F, 0.35F, 1.0F};
    private static final float[] SPARK_ALPHAS = {1.0F, 0.45F, 0.0F};
    /** The coil band's vertical profile around its centre height. */
    private static final float[] COIL_OFFSETS = {-0.42F, -0.13F, -0.045F, 0.045F, 0.13F, 0.42F};
    private static final float[] COIL_ALPHAS = {0.0F, 0.30F, 1.0F, 1.0F, 0.30F, 0.0F};
    private static final int MAX_PIECES = 256;

    // --- per-frame scratch ---
    private final float[] widths = new float[257], pointX = new float[257];
    private final float[] pointY = new float[257], pointZ = new float[257];
    private final int[] colors = new int[257];
    /**
     * Sized 16: the most stops any gradient uses is the haze's 14, and corner tables need CORNERS
     * (16).
     */
    private final float[] sheetRadii = new float[16], sheetAlphas = new float[16];
    private final float[] cornerX = new float[CORNERS], cornerY = new float[CORNERS], cornerZ = new float[CORNERS];
    private final float[] cornerDepth = new float[CORNERS];
    private float fieldRed, fieldGreen, fieldBlue;
    private float hotRed, hotGreen, hotBlue;
    // --- the current projection, set by turn ---
    private float cos4, sin4, cosWobble, sinWobble, cosTilt, sinTilt, cosYaw, sinYaw;
    private float size;
    /** Height of the tesseract's centre in tower space. */
    private float centre;
    /** Ribbon width factor, growing with the camera's distance. */
    private float widen;
    /** Result of the last project call. */
    private float outX, outY, outZ, outDepth;

    private record Key(BlockPos pos, int height, Direction facing) {}
    private record Layout(float x, float floor, float z, int height, int[] plates, AABB bounds) {}
    /** Bounded: cleared once it holds MAX_CACHED layouts. */
    private final Map<Key, Layout> cache = new HashMap<>();

    public ZpeTowerRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(ZpeControllerBlockEntity tower, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        BlockState state = tower.getBlockState();
        Level level = tower.getLevel();
        if (level == null || tower.height() == 0 || !state.hasProperty(MultiblockControllerBlock.FORMED)
                || !state.getValue(MultiblockControllerBlock.FORMED)) {
            return;
        }
        long now = level.getGameTime();
        boolean running = tower.phase() == ZpeControllerBlockEntity.Phase.RUNNING;
        int charge = tower.chargeShown();
        // Full charge while not running draws only the full strand in the alarm palette. It skips
        // plates, coils, field and tesseract.
        boolean charged = !running && charge >= 1000;
        // The break is timed from brokeAt, not the phase.
        long broke = tower.brokeAt();
        // age is −1 when there is no break stamp. It is clamped at 0 so that a stamp up to 2 ticks
        // ahead of the client still starts the animation at its beginning.
        float age = broke <= 0L ? -1.0F : Math.max(0.0F, now - broke + partialTick);
        // A break stamp slightly ahead of the client's clock still starts the collapse.
        boolean collapsing = !running && broke > 0L && now - broke > -3L && age < COLLAPSE_TICKS;
        // Not running, uncharged and not collapsing: nothing to draw.
        if (!running && charge <= 0 && !collapsing) return;
        Layout layout = layout(tower);
        if (layout == null) return;
        this.frameTick = now;
        this.framePartial = partialTick;
        // Wrapped at DAY to keep float precision. TURN_4D, TURN_3D, WOBBLE and PULSE_PERIOD all
        // divide 24000 (50, 20, 10 and 200 times), so the spins and pulse also join up at the
        // wrap.
        float basePhase = (now % DAY) + partialTick;
        // Per-tower seed from the position, so towers side by side animate out of step.
        int seed = (int) Mth.getSeed(tower.getBlockPos());

        int height = layout.height();
        centre = height + LIFT;
        float shaftTop = height - 1;
        // Running, the strand reaches the tesseract; while charging it grows up the shaft with the charge.
        float reach = running ? centre : charged ? shaftTop : 1.0F + (shaftTop - 1.0F) * Math.min(1000, charge) / 1000.0F;
        float tune = Math.min(1000, Math.max(0, tower.tuningShown())) / 1000.0F;
        float alarm = running ? Math.min(1000, Math.max(0, tower.alarmShown())) / 1000.0F : 0.0F;
        // colour also sets the field and hot colours that every draw below uses, so it must run
        // before any drawing. The tuning term ranges from 0.45 to 1.0.
        float intensity = running
                ? (0.45F + 0.55F * tune) * colour(alarm, basePhase)
                : charged ? 0.4F * colour(1.0F, basePhase)
                : 0.7F * colour(0.0F, basePhase);
        // While running a pulse head climbs the strand every PULSE_PERIOD ticks, accelerating
        // up to the tesseract, followed by an exponentially fading flash.
        float head = -1.0F, flash = 0.0F;
        if (running) {
            // seed & 63 staggers neighbouring towers by up to 63 ticks. The head rises
            // quadratically for 34 ticks. The flash then decays as exp(−(p−34)/7), down to about
            // 5e−6 by p = 120.
            float p = (basePhase + (seed & 63)) % PULSE_PERIOD;
            if (p < PULSE_RISE) {
                float t = p / PULSE_RISE;
                head = 1.0F + (centre - 1.0F) * t * t;
            } else {
                flash = (float) Math.exp(-(p - PULSE_RISE) / 7.0F);
            }
        }

        // The camera in tower space.
        BlockPos origin = tower.getBlockPos();
        Vec3 eye = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        // The pose starts at the block entity's own block, so removing its position and the layout
        // offset puts the camera in tower space, with the origin at the shaft's axis on its floor.
        float camX = (float) (eye.x - origin.getX() - layout.x());
        float camY = (float) (eye.y - origin.getY() - layout.floor());
        float camZ = (float) (eye.z - origin.getZ() - layout.z());
        // Billboard axes are taken toward the tesseract's centre and shared by every billboard in
        // the frame, including the strand and plate sparks.
        across(camX, camY - centre, camZ);
        float distance = (float) Math.sqrt(camX * camX + (camY - centre) * (camY - centre) + camZ * camZ);
        // Ribbons widen with distance so they stay visible, within limits.
        widen = Mth.clamp((float) Math.sqrt(distance / 30.0F), 1.0F, 2.2F);
        // Vertical distance outside the shaft's span, 0 when level with it. horizontal is then the
        // distance to the tower's vertical extent, not to its base.
        float below = camY < 0.0F ? -camY : camY > height ? camY - height : 0.0F;
        float horizontal = (float) Math.sqrt(camX * camX + below * below + camZ * camZ);
        // The tower parts use detail by distance to the shaft. The second rings call below
        // switches to distance to the tesseract for it and the bolts.
        rings(horizontal);
        pose.pushPose();
        pose.translate(layout.x(), layout.floor(), layout.z());
        PoseStack.Pose transform = pose.last();
        VertexConsumer glow = buffers.getBuffer(Types.GLOW);

        strand(transform, glow, camX, camY, camZ, reach, height, intensity, basePhase, !running && !charged, head);
        // Plates, coils and field only where the strand has reached, and only near the tower.
        if (!charged && horizontal <= NEAR_TOWER) {
            for (int plate : layout.plates()) {
                // plates is in ascending layer order, so the first plate past the reach ends the
                // loop.
                if (plate + 0.5F > reach) break;
                float lift = 1.0F + 0.6F * wave(plate + 0.5F, basePhase);
                plateRings(transform, glow, plate, intensity * lift);
                coil(transform, glow, plate + 0.5F, intensity * (running ? 1.0F : 0.7F), basePhase);
            }
            field(transform, glow, layout, Math.min(reach, shaftTop), intensity, basePhase);
        }
        // A glow disc on the roof while running, brightened by the flash.
        if (running) {
            disc(transform, glow, 0.0F, height + 0.02F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F,
                    ROOF_RADII, ROOF_ALPHAS, intensity * (1.0F + flash), fieldRed, fieldGreen, fieldBlue, ringCos, ringSin, ringSegments);
        }
        // The tesseract's detail follows the camera's distance to it.
        rings(distance);
        if (running) {
            turn(basePhase, seed, alarm, 0.0F, 1.0F + 0.16F * flash);
            tesseract(transform, glow, camX, camY, camZ, 1.0F, intensity * (1.0F + 0.9F * flash), alarm, basePhase, seed);
            // Must follow tesseract in the same frame, because bolts aims at cornerX/Y/Z, which
            // only tesseract fills.
            bolts(transform, glow, camX, camY, camZ, height, intensity, basePhase, seed, flash);
        } else if (collapsing) {
            collapse(transform, glow, camX, camY, camZ, age, basePhase, seed);
        } else if (!charged) {
            // Charging: the tesseract grows in with the charge.
            float grown = Math.min(1000, charge) / 1000.0F;
            turn(basePhase, seed, 0.0F, 0.0F, 0.25F + 0.75F * grown);
            tesseract(transform, glow, camX, camY, camZ, grown, 0.8F * intensity, 0.0F, basePhase, seed);
        }
        pose.popPose();
    }

    /**
     * Sets the field and hot colours for the alarm level and returns a brightness factor: cool
     * cyan with a gentle breath when calm, shifting to red and amber with flicker and jolts as
     * the alarm climbs.
     */
    private float colour(float alarm, float phase) {
        if (alarm <= 0.0F) {
            fieldRed = 0.40F; fieldGreen = 0.86F; fieldBlue = 1.0F;
            hotRed = 0.90F; hotGreen = 0.98F; hotBlue = 1.0F;
            return 0.94F + 0.06F * Mth.sin(phase * BREATH);
        }
        float a = Math.min(1.0F, alarm);
        fieldRed = 1.0F; fieldGreen = lerp(0.50F, 0.12F, a); fieldBlue = lerp(0.10F, 0.06F, a);
        hotRed = 1.0F; hotGreen = lerp(0.84F, 0.45F, a); hotBlue = lerp(0.55F, 0.30F, a);
        float slow = 0.5F + 0.5F * (float) (Math.sin(phase * FLICKER_SLOW) * Math.sin(phase * FLICKER_BEAT + 0.8));
        // The jolt is on for roughly the top 23% of each sine cycle, about a quarter of a tick at
        // 23300 cycles per day.
        float jolt = Math.sin(phase * JOLT) > 0.75 ? 1.0F : 0.0F;
        // Calm brightness sits at 0.94 to 1.0. Under alarm it can drop to 0.55 at the lowest level
        // and to 0 at full alarm, when the flicker and a jolt coincide.
        return 1.0F - (0.30F + 0.30F * a) * slow - (0.15F + 0.25F * a) * jolt;
    }

    /** The climbing wave at a height, a sharpened sine in 0..1. */
    private static float wave(float y, float phase) {
        // Squaring twice gives s⁴, narrow bright crests on a dark strand. WAVE gives a crest every
        // 24000/840 ≈ 28.6 ticks.
        float s = 0.5F + 0.5F * (float) Math.sin(y * 0.42F - phase * WAVE);
        s *= s;
        return s * s;
    }

    /**
     * The strand of light up the shaft, drawn as three camera facing ribbon layers: a wide faint
     * halo, a middle layer and a hot core. Above the roof it widens and returns to the axis; the
     * pulse head brightens and widens it where it passes.
     */
    private void strand(PoseStack.Pose pose, VertexConsumer buffer, float camX, float camY, float camZ,
                        float reach, float roof, float intensity, float phase, boolean idle, float head) {
        float length = reach - 1.0F;
        if (length < 0.2F) return;
        // Inside the tower the strand is nudged slightly toward the camera.
        float radial = (float) Math.sqrt(camX * camX + camZ * camZ);
        // 0.3 / radial times the camera offset moves the strand 0.3 toward the camera. Within 0.8
        // of the axis there is no nudge.
        float depth = radial > 0.8F ? 0.3F / radial : 0.0F;
        float camXoff = camX * depth, camZoff = camZ * depth;
        // From 4 up to MAX_PIECES, about three per block. pieces + 1 points must fit the 257 slot
        // scratch arrays.
        int pieces = Math.min(MAX_PIECES, Math.max(4, (int) (length * 3.0F)));
        for (int band = 0; band < 3; band++) {
            for (int k = 0; k <= pieces; k++) {
                float y = 1.0F + length * k / pieces;
                float flow = wave(y, phase);
                // Fade in at the base, and while charging also toward the growing tip.
                float reveal = Math.min(1.0F, (y - 1.0F) / 0.6F);
                if (idle) reveal *= Math.min(1.0F, (reach - y) / 1.5F);
                // Above the roof, risen climbs from 0 to 1 over 1.5 blocks, widening the strand
                // and drawing its offset back onto the axis.
                float risen = y > roof ? Math.min(1.0F, (y - roof) / 1.5F) : 0.0F;
                // The pulse: a Gaussian around the head, stronger below it, with a faint tail behind.
                float spike = 0.0F;
                if (head >= 0.0F) {
                    float d = (y - head) / 1.6F;
                    spike = (float) Math.exp(-d * d) * (y < head ? 1.0F : 0.6F);
                    if (y < head) spike = Math.max(spike, 0.35F * (float) Math.exp((y - head) / 6.0F));
                }
                float bright = intensity * reveal * (0.5F + 0.5F * flow + 0.3F * risen + 1.4F * spike);
                float swell = 1.0F + 0.9F * risen + 1.2F * spike;
                pointX[k] = camXoff * (1.0F - risen);
                pointY[k] = y;
                pointZ[k] = camZoff * (1.0F - risen);
                switch (band) {
                    case 0 -> { widths[k] = 0.70F * (1.0F + 0.35F * flow) * swell; colors[k] = argb(0.22F * bright, fieldRed, fieldGreen, fieldBlue); }
                    case 1 -> { widths[k] = 0.27F * (1.0F + 0.20F * flow) * swell; colors[k] = argb(0.60F * bright, lerp(fieldRed, hotRed, 0.5F), lerp(fieldGreen, hotGreen, 0.5F), lerp(fieldBlue, hotBlue, 0.5F)); }
                    default -> { widths[k] = (0.100F + 0.04F * flow) * swell; colors[k] = argb(Math.min(1.0F, 1.10F * bright), hotRed, hotGreen, hotBlue); }
                }
            }
            strip(pose, buffer, camX, camY, camZ, pieces + 1);
        }
        // A spark at the pulse head.
        if (head >= 0.0F && head < reach) {
            billboard(pose, buffer, 0.0F, head, 0.0F, SPARK_RADII, SPARK_ALPHAS, 1.8F, 0.9F * intensity,
                    hotRed, hotGreen, hotBlue, ringCos, ringSin, ringSegments);
        }
    }

    /** Glow and core discs just above and just below a plate. */
    private void plateRings(PoseStack.Pose pose, VertexConsumer buffer, int plate, float intensity) {
        for (int side = 0; side < 2; side++) {
            // 0.012 outside the plate's faces at PLATE_TOP and PLATE_BOTTOM.
            float y = plate + (side == 0 ? 0.60575F : 0.39425F);
            disc(pose, buffer, 0.0F, y, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F,
                    PLATE_GLOW_RADII, PLATE_GLOW_ALPHAS, intensity, fieldRed, fieldGreen, fieldBlue, ringCos, ringSin, ringSegments);
            disc(pose, buffer, 0.0F, y, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F,
                    PLATE_CORE_RADII, PLATE_CORE_ALPHAS, intensity, hotRed, hotGreen, hotBlue, ringCos, ringSin, ringSegments);
        }
    }

    /**
     * The field in each gap between plates, up to the reach: faint cylindrical shells with a
     * bright ring line at mid height, and a radial haze disc, all breathing per gap.
     */
    private void field(PoseStack.Pose pose, VertexConsumer buffer, Layout layout, float reach,
                       float intensity, float phase) {
        int[] plates = layout.plates();
        float bottom = 1.0F;
        for (int g = 0; g <= plates.length; g++) {
            float top = g < plates.length ? plates[g] + PLATE_BOTTOM : layout.height() - 1.0F;
            float from = bottom;
            // bottom is advanced before the skip test so that a skipped gap still passes the next
            // plate's top on to the following gap.
            bottom = g < plates.length ? plates[g] + PLATE_TOP : top;
            float to = Math.min(top, reach);
            if (to - from < 0.3F) {
                // Gaps rise with g, so once a gap starts at or above the reach, none of the later
                // ones can show.
                if (from >= reach) return;
                continue;
            }
            float breath = 0.60F + 0.40F * (float) Math.cos(phase * FIELD_BREATH + g * 0.9F);
            float lift = intensity * breath;
            float middle = (from + to) / 2.0F;
            for (float r : FIELD_RINGS) {
                shell(pose, buffer, r, from, to, 0.075F * lift);
                for (int k = 0; k < LINE_RADII.length; k++) {
                    sheetRadii[k] = r + LINE_RADII[k];
                    sheetAlphas[k] = LINE_ALPHAS[k];
                }
                discN(pose, buffer, 0.0F, middle, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F,
                        LINE_RADII.length, 0.50F * lift, hotRed, hotGreen, hotBlue, fieldCos, fieldSin, fieldSegments);
            }
            // A radial haze at mid height, feathered at both edges.
            {
                int rings = 14;
                for (int k = 0; k < rings; k++) {
                    float r = 0.32F + 2.13F * k / (rings - 1);
                    // cos² peaks at r = 0.35 + 0.85n, that is 0.35, 1.2 and 2.05, so the haze
                    // brightens on the two FIELD_RINGS radii and at the core.
                    float base = (float) Math.cos(Math.PI * (r - 0.35F) / 0.85F);
                    // Fades in over 0.3 past the inner radius 0.32 and out over 0.4 before 2.45;
                    // the 14 radii step by 2.13 / 13 ≈ 0.164.
                    float taper = Math.min(1.0F, Math.min((r - 0.32F) / 0.3F, (2.45F - r) / 0.4F));
                    sheetRadii[k] = r;
                    sheetAlphas[k] = base * base * taper;
                }
                discN(pose, buffer, 0.0F, middle, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F,
                        rings, 0.12F * lift, fieldRed, fieldGreen, fieldBlue, fieldCos, fieldSin, fieldSegments);
            }
        }
    }

    /**
     * A cylinder of radius {@code r} from {@code from} to {@code to}, faded out at both ends so
     * neighbouring gaps meet without a seam.
     */
    private void shell(PoseStack.Pose pose, VertexConsumer buffer, float r, float from, float to, float alpha) {
        int pieces = 6;
        for (int k = 0; k < pieces; k++) {
            float t0 = (float) k / pieces, t1 = (float) (k + 1) / pieces;
            // sin² is 0 at both ends of the shell, so it meets the plates and neighbouring gaps
            // without an edge.
            float p0 = (float) Math.sin(Math.PI * t0), p1 = (float) Math.sin(Math.PI * t1);
            int cLow = argb(alpha * p0 * p0, fieldRed, fieldGreen, fieldBlue);
            int cHigh = argb(alpha * p1 * p1, fieldRed, fieldGreen, fieldBlue);
            float yLow = from + (to - from) * t0, yHigh = from + (to - from) * t1;
            for (int j = 0; j < fieldSegments; j++) {
                float ax = fieldCos[j] * r, az = fieldSin[j] * r;
                float bx = fieldCos[j + 1] * r, bz = fieldSin[j + 1] * r;
                put(pose, buffer, ax, yLow, az, cLow);
                put(pose, buffer, bx, yLow, bz, cLow);
                put(pose, buffer, bx, yHigh, bz, cHigh);
                put(pose, buffer, ax, yHigh, az, cHigh);
            }
        }
    }

    /**
     * The coil at a plate: a glowing vertical band along the four sides of a square around the
     * shaft, with a horizontal sheet fading outward from it. Brightness flows around the faces.
     */
    private void coil(PoseStack.Pose pose, VertexConsumer buffer, float y, float intensity, float phase) {
        // WALL + COIL_LIFT (3.5 + 0.025): the band sits just outside the shaft's faces. The sheet
        // reaches out to 4.025.
        float d = 3.525F;
        float outer = d + COIL_FLANGE;
        int segments = 8;
        for (int face = 0; face < 4; face++) {
            float nx = face == 0 ? 1.0F : face == 2 ? -1.0F : 0.0F;
            float nz = face == 1 ? 1.0F : face == 3 ? -1.0F : 0.0F;
            // Direction along the face.
            float tx = -nz, tz = nx;
            for (int k = 0; k < segments; k++) {
                float t0 = (float) k / segments;
                float t1 = (float) (k + 1) / segments;
                float g0 = flow(face + t0, phase) * intensity;
                float g1 = flow(face + t1, phase) * intensity;
                float a0 = -d + 2.0F * d * t0, a1 = -d + 2.0F * d * t1;
                // The vertical band, with the hot colour in its middle rung.
                for (int rung = 0; rung + 1 < COIL_OFFSETS.length; rung++) {
                    boolean chord = rung == 2;
                    float rr = chord ? hotRed : fieldRed, rg = chord ? hotGreen : fieldGreen, rb = chord ? hotBlue : fieldBlue;
                    float yLow = y + COIL_OFFSETS[rung], yHigh = y + COIL_OFFSETS[rung + 1];
                    put(pose, buffer, nx * d + tx * a0, yLow, nz * d + tz * a0, argb(COIL_ALPHAS[rung] * g0, rr, rg, rb));
                    put(pose, buffer, nx * d + tx * a1, yLow, nz * d + tz * a1, argb(COIL_ALPHAS[rung] * g1, rr, rg, rb));
                    put(pose, buffer, nx * d + tx * a1, yHigh, nz * d + tz * a1, argb(COIL_ALPHAS[rung + 1] * g1, rr, rg, rb));
                    put(pose, buffer, nx * d + tx * a0, yHigh, nz * d + tz * a0, argb(COIL_ALPHAS[rung + 1] * g0, rr, rg, rb));
                }
                // The horizontal sheet, fading to nothing at the outer edge.
                float b0 = -outer + 2.0F * outer * t0, b1 = -outer + 2.0F * outer * t1;
                int clear = argb(0.0F, fieldRed, fieldGreen, fieldBlue);
                put(pose, buffer, nx * d + tx * a0, y, nz * d + tz * a0, argb(0.45F * g0, fieldRed, fieldGreen, fieldBlue));
                put(pose, buffer, nx * d + tx * a1, y, nz * d + tz * a1, argb(0.45F * g1, fieldRed, fieldGreen, fieldBlue));
                put(pose, buffer, nx * outer + tx * b1, y, nz * outer + tz * b1, clear);
                put(pose, buffer, nx * outer + tx * b0, y, nz * outer + tz * b0, clear);
            }
        }
    }

    /** Brightness along the coil: a travelling wave that never drops below 0.44. */
    private static float flow(float place, float phase) {
        // place runs over face + t, from 0 to 4, and 4 × 1.5π = 6π. The wave therefore makes three
        // whole turns round the square and joins itself at the corner where face 3 meets face 0.
        return 0.72F + 0.28F * (float) Math.sin(place * Math.PI * 1.5 - phase * CURRENT);
    }

    /**
     * Sets the tesseract's rotation for this frame: a 4D rotation, a slow wobble through the
     * fourth axis, a tilt and a yaw. Under alarm random windows knock the rotation askew.
     */
    private void turn(float basePhase, int seed, float alarm, float offset, float scale) {
        float spin = basePhase * (2.0F * (float) Math.PI) / TURN_4D + offset;
        // The seeded yaw offset points each tower's tesseract differently.
        float nod = basePhase * (2.0F * (float) Math.PI) / TURN_3D + (seed & 0xFF) * 0.0245F;
        if (alarm > 0.0F) {
            // The knock is re-rolled every 5 ticks. Its chance is 25% at the lowest alarm and 80%
            // at full alarm.
            int stress = hash(seed, (int) (basePhase / 5.0F), 11);
            if (unit(stress) < 0.25F + 0.55F * alarm) {
                spin += (unit(hash(stress, 1, 0)) - 0.5F) * (0.5F + 1.2F * alarm);
                nod += (unit(hash(stress, 2, 0)) - 0.5F) * 0.6F * alarm;
            }
        }
        float dip = basePhase * (2.0F * (float) Math.PI) / WOBBLE;
        float roll = 0.25F * Mth.sin(dip);
        float pitch = TILT + 0.08F * Mth.sin(2.0F * dip);
        cos4 = Mth.cos(spin);
        sin4 = Mth.sin(spin);
        cosWobble = Mth.cos(roll);
        sinWobble = Mth.sin(roll);
        cosTilt = Mth.cos(pitch);
        sinTilt = Mth.sin(pitch);
        cosYaw = Mth.cos(nod);
        sinYaw = Mth.sin(nod);
        size = HALF * scale;
    }

    /** Rotates a 4D point, folds it to 3D with perspective, then tilts and yaws it about the centre; result in out*. */
    private void project(float x, float y, float z, float w) {
        float x1 = x * cos4 - w * sin4, w1 = x * sin4 + w * cos4;
        float y1 = y * cosWobble - w1 * sinWobble, w2 = y * sinWobble + w1 * cosWobble;
        // VIEW must stay above √3. w2 mixes x, y and w with rotation weights, so for corners at ±1
        // it satisfies |w2| ≤ √3 ≈ 1.73. With VIEW 3 that keeps s between 3/4.73 ≈ 0.63 and 3/1.27
        // ≈ 2.37. A smaller VIEW could divide by zero or flip the cube inside out.
        float s = VIEW / (VIEW - w2);
        float px = x1 * s * size, py = y1 * s * size, pz = z * s * size;
        float px2 = px, py2 = py * cosTilt - pz * sinTilt, pz2 = py * sinTilt + pz * cosTilt;
        outX = px2 * cosYaw + pz2 * sinYaw;
        outY = this.centre + py2;
        outZ = -px2 * sinYaw + pz2 * cosYaw;
        outDepth = s;
    }

    /**
     * The tesseract: its projected corners, an aura and heart glow, translucent faces, edges
     * growing in with {@code fill}, an offset ghost copy under alarm, corner sparks and foam.
     */
    private void tesseract(PoseStack.Pose pose, VertexConsumer buffer, float camX, float camY, float camZ,
                           float fill, float intensity, float alarm, float basePhase, int seed) {
        // Under alarm the corners shake every tick.
        float shake = 0.6F * alarm * alarm;
        // Whole ticks, so the shake jumps once per tick rather than every frame.
        int frames = (int) basePhase;
        for (int c = 0; c < CORNERS; c++) {
            project((c & 1) != 0 ? 1.0F : -1.0F, (c & 2) != 0 ? 1.0F : -1.0F,
                    (c & 4) != 0 ? 1.0F : -1.0F, (c & 8) != 0 ? 1.0F : -1.0F);
            if (shake > 0.0F) {
                int s = hash(seed, c, frames);
                outX += (unit(s) - 0.5F) * 2.0F * shake;
                outY += (unit(hash(s, 1, 0)) - 0.5F) * 2.0F * shake;
                outZ += (unit(hash(s, 2, 0)) - 0.5F) * 2.0F * shake;
            }
            cornerX[c] = outX;
            cornerY[c] = outY;
            cornerZ[c] = outZ;
            cornerDepth[c] = outDepth;
        }
        // Equals the scale passed to turn, so the glows shrink and grow with the cube.
        float focus = size / HALF;
        billboard(pose, buffer, 0.0F, centre, 0.0F, AURA_RADII, AURA_ALPHAS, focus,
                intensity * fill * fill, fieldRed, fieldGreen, fieldBlue, ringCos, ringSin, ringSegments);
        billboard(pose, buffer, 0.0F, centre, 0.0F, HEART_RADII, HEART_ALPHAS,
                focus, 0.8F * intensity * fill, fieldRed, fieldGreen, fieldBlue, ringCos, ringSin, ringSegments);
        faces(pose, buffer, 0.085F * intensity * fill * fill);
        // Edges grow in stages by the bit count of their lower corner.
        for (int e = 0; e < EDGES; e++) {
            // Level b edges grow while fill runs from b/4 to (b+1)/4. For example, at fill 0.5 the
            // edges from corners 0 and the single-bit corners are complete, and the rest are not
            // drawn.
            float reached = Mth.clamp(fill * 4.0F - Integer.bitCount(EDGE_FROM[e]), 0.0F, 1.0F);
            if (reached <= 0.0F) continue;
            edge(pose, buffer, camX, camY, camZ, EDGE_FROM[e], EDGE_TO[e], reached, intensity,
                    0.0F, 0.0F, 0.0F, false);
        }
        // Under alarm a ghost copy of the edges appears now and then, offset across the view.
        if (alarm > 0.0F) {
            // The ghost window is re-rolled every 3 ticks, and shows with a chance of 20% to 80%
            // by alarm.
            int moment = hash(seed, (int) (basePhase / 3.0F), 23);
            if (unit(moment) < 0.20F + 0.60F * alarm) {
                float sx = (unit(hash(moment, 1, 0)) - 0.5F) * (0.6F + 1.2F * alarm);
                float sy = (unit(hash(moment, 2, 0)) - 0.5F) * (0.4F + 0.8F * alarm);
                float ox = acrossX * sx + upX * sy, oy = acrossY * sx + upY * sy, oz = acrossZ * sx + upZ * sy;
                for (int e = 0; e < EDGES; e++) {
                    edge(pose, buffer, camX, camY, camZ, EDGE_FROM[e], EDGE_TO[e], 1.0F, intensity, ox, oy, oz, true);
                }
            }
        }
        for (int c = 0; c < CORNERS; c++) {
            // Corner 0 is always shown; the others appear as the edges reach them.
            float reached = c == 0 ? 1.0F : Mth.clamp(fill * 4.0F - (Integer.bitCount(c) - 1), 0.0F, 1.0F);
            if (reached <= 0.0F) continue;
            float near = cornerDepth[c] / 1.5F;
            billboard(pose, buffer, cornerX[c], cornerY[c], cornerZ[c], CORNER_RADII, CORNER_ALPHAS,
                    near * size / HALF, Math.min(1.0F, intensity * reached * (0.6F + 0.4F * near)),
                    hotRed, hotGreen, hotBlue, ringCos, ringSin, ringSegments);
        }
        foam(pose, buffer, fill, intensity, alarm, basePhase, seed);
    }

    /** One edge as a layered ribbon from one corner toward another, {@code reached} of the way; widths follow depth. */
    private void edge(PoseStack.Pose pose, VertexConsumer buffer, float camX, float camY, float camZ,
                      int fromCorner, int toCorner, float reached, float intensity,
                      float offsetX, float offsetY, float offsetZ, boolean ghost) {
        float fx = cornerX[fromCorner] + offsetX, fy = cornerY[fromCorner] + offsetY, fz = cornerZ[fromCorner] + offsetZ;
        // Width follows perspective depth: s / 1.5 is about 0.42 to 1.58 of the base width.
        float nearRadius = cornerDepth[fromCorner] / 1.5F * size / HALF * widen;
        float farRadius = lerp(cornerDepth[fromCorner], cornerDepth[toCorner], reached)
                / 1.5F * size / HALF * widen;
        pointX[0] = fx; pointY[0] = fy; pointZ[0] = fz;
        pointX[1] = fx + (cornerX[toCorner] + offsetX - fx) * reached;
        pointY[1] = fy + (cornerY[toCorner] + offsetY - fy) * reached;
        pointZ[1] = fz + (cornerZ[toCorner] + offsetZ - fz) * reached;
        // A ghost draws only the two thin inner bands, dimmer, and always the full edge.
        for (int band = ghost ? 2 : 0; band < 4; band++) {
            for (int k = 0; k < 2; k++) {
                float depth = k == 0 ? nearRadius : farRadius;
                float light = intensity * (0.55F + 0.45F * Math.min(1.4F, depth));
                switch (band) {
                case 0 -> { widths[k] = 2.2F * depth; colors[k] = argb(0.13F * light, fieldRed, fieldGreen, fieldBlue); }
                case 1 -> { widths[k] = 0.90F * depth; colors[k] = argb(0.22F * light, fieldRed, fieldGreen, fieldBlue); }
                case 2 -> { widths[k] = 0.34F * depth; colors[k] = ghost ? argb(0.45F * light, fieldRed, fieldGreen, fieldBlue) : argb(0.75F * light, lerp(fieldRed, hotRed, 0.35F), lerp(fieldGreen, hotGreen, 0.35F), lerp(fieldBlue, hotBlue, 0.35F)); }
                default -> { widths[k] = 0.12F * depth; colors[k] = argb(Math.min(1.0F, (ghost ? 0.5F : 1.25F) * light), hotRed, hotGreen, hotBlue); }
            }
            }
            strip(pose, buffer, camX, camY, camZ, 2);
        }
    }

    /** The 24 square faces of the tesseract, as translucent quads shaded by corner depth. */
    private void faces(PoseStack.Pose pose, VertexConsumer buffer, float alpha) {
        if (alpha < 0.004F) return;
        for (int p = 0; p < 4; p++) for (int q = p + 1; q < 4; q++) {
            int bp = 1 << p, bq = 1 << q;
            for (int base = 0; base < CORNERS; base++) {
                if ((base & (bp | bq)) != 0) continue;
                face(pose, buffer, base, alpha);
                face(pose, buffer, base | bp, alpha);
                face(pose, buffer, base | bp | bq, alpha);
                face(pose, buffer, base | bq, alpha);
            }
        }
    }

    private void face(PoseStack.Pose pose, VertexConsumer buffer, int corner, float alpha) {
        put(pose, buffer, cornerX[corner], cornerY[corner], cornerZ[corner],
                argb(alpha * cornerDepth[corner] / 1.5F, fieldRed, fieldGreen, fieldBlue));
    }

    /** Short lived sparks at random points inside the tesseract, each on its own period. */
    private void foam(PoseStack.Pose pose, VertexConsumer buffer, float fill, float intensity, float alarm,
                      float basePhase, int seed) {
        int count = (int) (FOAM * fill);
        for (int i = 0; i < count; i++) {
            int h = hash(seed, i, 31);
            // Each spark has its own period of 9 to 24 ticks; its position is re-rolled once per
            // period, through cycle.
            int period = 9 + (h & 0xF);
            // Uses the unwrapped tick, so spark cycles do not jump when basePhase wraps at DAY.
            // The added 0..63 offset staggers sparks that share a period.
            long beat = this.frameTick + ((h >>> 8) & 0x3F);
            int cycle = (int) (beat / period);
            float life = ((beat % period) + this.framePartial) / period;
            // Each spark shows for the first 35% of its period.
            if (life > 0.35F) continue;
            float flare = Mth.sin((life / 0.35F) * 3.1415927F);
            flare *= flare;
            int c = hash(h, cycle, 5);
            // Points within 0.92 of the cube's half edge, so sparks stay inside it. This
            // overwrites out*, which is why the corners were stored first.
            project(0.92F * (2.0F * unit(hash(c, 1, 0)) - 1.0F), 0.92F * (2.0F * unit(hash(c, 2, 0)) - 1.0F),
                    0.92F * (2.0F * unit(hash(c, 3, 0)) - 1.0F), 0.92F * (2.0F * unit(hash(c, 4, 0)) - 1.0F));
            float nearness = 0.18F + 0.36F * unit(hash(c, 5, 0));
            float pixel = nearness * outDepth / 1.5F * size / HALF;
            float tint = unit(hash(c, 6, 0));
            float cr = hotRed, cg = hotGreen, cb = hotBlue;
            // Below 0.5 hot, up to 0.82 field, above that violet only when calm; under alarm that
            // share stays hot.
            if (tint > 0.5F && tint <= 0.82F) { cr = fieldRed; cg = fieldGreen; cb = fieldBlue; }
            else if (tint > 0.82F && alarm <= 0.0F) { cr = 0.72F; cg = 0.55F; cb = 1.0F; }
            billboard(pose, buffer, outX, outY, outZ, SPARK_RADII, SPARK_ALPHAS, pixel,
                    Math.min(1.0F, flare * intensity), cr, cg, cb, DOT_COS, DOT_SIN, DOT_SEGMENTS);
        }
    }

    /**
     * Lightning from random points on the roof's edge up to the lower of two random tesseract
     * corners, re-rolled every few ticks; more bolts strike during a flash.
     */
    private void bolts(PoseStack.Pose pose, VertexConsumer buffer, float camX, float camY, float camZ,
                       float roof, float intensity, float basePhase, int seed, float flash) {
        int frames = (int) basePhase;
        for (int i = 0; i < BOLTS; i++) {
            // Each slot re-rolls on its own cadence and offset.
            float cadence = 3.0F + (i % 3);
            // Cadences of 3, 4 and 5 ticks and a per-slot offset keep the eight bolts from
            // re-rolling together.
            int cycle = (int) (basePhase / cadence + i * 0.37F);
            int h = hash(seed, i + 100, cycle);
            // Each slot fires with 66% chance per cycle, up to 96% at the peak of a flash.
            if (unit(h) > 0.66F + 0.30F * flash) continue;
            // The root: often a roof corner, otherwise anywhere along a side.
            float along = unit(hash(h, 4, 0));
            if (unit(hash(h, 3, 0)) < 0.45F) along = along < 0.5F ? -WALL : WALL;
            else along = (2.0F * along - 1.0F) * WALL;
            int side = (h >>> 3) & 3;
            float sx = side == 0 ? WALL : side == 1 ? -WALL : along;
            // Sides 0 and 1 sit at x = ±WALL and sides 2 and 3 at z = ±WALL, with along giving the
            // other coordinate.
            float sz = side == 2 ? WALL : side == 3 ? -WALL : along;
            float sy = roof + 0.05F;
            int startCorner = (h >>> 12) & (CORNERS - 1);
            int endCorner = (h >>> 16) & (CORNERS - 1);
            // Picking the lower of two random corners keeps bolts aimed at the underside facing
            // the roof.
            int corner = cornerY[startCorner] < cornerY[endCorner] ? startCorner : endCorner;
            // Flicker: some ticks draw the bolt dimmed.
            float flicker = unit(hash(h, frames, 9)) > 0.22F ? 1.0F : 0.3F;
            bolt(pose, buffer, camX, camY, camZ, sx, sy, sz, cornerX[corner], cornerY[corner], cornerZ[corner],
                    h, frames, intensity * flicker * (1.0F + 0.6F * flash));
        }
    }

    /** One jagged bolt with a spark at its root and a single short fork. */
    private void bolt(PoseStack.Pose pose, VertexConsumer buffer, float camX, float camY, float camZ,
                      float sx, float sy, float sz, float tx, float ty, float tz,
                      int h, int frames, float intensity) {
        float dirX = tx - sx, dirY = ty - sy, dirZ = tz - sz;
        float length = (float) Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
        if (length < 0.5F) return;
        dirX /= length;
        dirY /= length;
        dirZ /= length;
        // Two axes across the bolt to jitter in.
        float perpAx = dirZ, perpAy = 0.0F, perpAz = -dirX;
        float perpALen = (float) Math.sqrt(perpAx * perpAx + perpAz * perpAz);
        if (perpALen < 0.1F) {
            perpAx = 1.0F;
            perpAz = 0.0F;
            perpALen = 1.0F;
        }
        perpAx /= perpALen;
        perpAz /= perpALen;
        float perpBx = dirY * perpAz - dirZ * perpAy, perpBy = dirZ * perpAx - dirX * perpAz;
        float perpBz = dirX * perpAy - dirY * perpAx;
        float jitter = 0.16F * length;
        for (int k = 0; k < BOLT_POINTS; k++) {
            float t = k / (float) (BOLT_POINTS - 1);
            // sin(πt) is 0 at both ends, so the jitter never moves the root off the roof or the
            // tip off the corner.
            float falloff = Mth.sin(t * Mth.PI);
            // A fixed per-point offset plus a smaller part that changes every tick: the bolt keeps
            // its shape but crackles.
            float pa = (unit(hash(h, k, 7)) - 0.5F + 0.45F * (unit(hash(h, k, frames * 3 + 1)) - 0.5F))
                    * jitter * falloff;
            float pb = (unit(hash(h, k, 8)) - 0.5F + 0.45F * (unit(hash(h, k, frames * 3 + 2)) - 0.5F))
                    * jitter * falloff;
            pointX[k] = sx + dirX * length * t + perpAx * pa + perpBx * pb;
            pointY[k] = sy + dirY * length * t + perpAy * pa + perpBy * pb;
            pointZ[k] = sz + dirZ * length * t + perpAz * pa + perpBz * pb;
        }
        // (0..7) % 6 gives 0..5 with 0 and 1 twice as often, so the fork springs from points 3 to
        // 8 of the 14, away from both ends.
        int forkPoint = 3 + ((h >>> 20) & 7) % 6;
        // The fork root is copied out first, because the branch loop below overwrites pointX/Y/Z
        // from index 0, and forkPoint can be as low as 3.
        float fx = pointX[forkPoint], fy = pointY[forkPoint], fz = pointZ[forkPoint];
        arc(pose, buffer, camX, camY, camZ, BOLT_POINTS, intensity, false);
        // A spark at the root.
        billboard(pose, buffer, sx, sy, sz, SPARK_RADII, SPARK_ALPHAS,
                1.10F, Math.min(1.0F, intensity * 0.80F), hotRed, hotGreen, hotBlue, DOT_COS, DOT_SIN, DOT_SEGMENTS);
        // The fork: a short fading spur off the main channel.
        float diA = unit(hash(h, 40, 0)) - 0.5F, diB = unit(hash(h, 41, 0)) - 0.5F;
        float aimX = dirX + 1.6F * (perpAx * diA + perpBx * diB);
        float aimY = dirY + 1.6F * (perpAy * diA + perpBy * diB);
        float aimZ = dirZ + 1.6F * (perpAz * diA + perpBz * diB);
        float aimLen = (float) Math.sqrt(aimX * aimX + aimY * aimY + aimZ * aimZ);
        // Dividing by aimLen makes the spur 20% to 40% of the bolt's length whatever the aim
        // vector's magnitude.
        float forkLen = length * (0.20F + 0.20F * unit(hash(h, 42, 0))) / aimLen;
        for (int k = 0; k < BRANCH_POINTS; k++) {
            float t = k / (float) (BRANCH_POINTS - 1);
            float pa = (unit(hash(h, k + 50, frames)) - 0.5F) * jitter * 0.45F * t;
            float pb = (unit(hash(h, k + 60, frames)) - 0.5F) * jitter * 0.45F * t;
            pointX[k] = fx + aimX * forkLen * t + perpAx * pa + perpBx * pb;
            pointY[k] = fy + aimY * forkLen * t + perpAy * pa + perpBy * pb;
            pointZ[k] = fz + aimZ * forkLen * t + perpAz * pa + perpBz * pb;
        }
        arc(pose, buffer, camX, camY, camZ, BRANCH_POINTS, 0.7F * intensity, true);
    }

    /** Three ribbon layers through the bolt points; a branch is thinner and fades toward its tip. */
    private void arc(PoseStack.Pose pose, VertexConsumer buffer, float camX, float camY, float camZ,
                     int points, float intensity, boolean branching) {
        for (int band = 0; band < 3; band++) {
            for (int k = 0; k < points; k++) {
                float t = k / (points - 1.0F);
                float light = intensity * (branching ? 1.0F - t : 1.0F);
                float radius = (branching ? 0.60F : 1.0F - 0.3F * t) * widen;
                switch (band) {
                    case 0 -> { widths[k] = 0.75F * radius; colors[k] = argb(0.20F * light, fieldRed, fieldGreen, fieldBlue); }
                    case 1 -> { widths[k] = 0.22F * radius; colors[k] = argb(0.70F * light, lerp(fieldRed, hotRed, 0.4F), lerp(fieldGreen, hotGreen, 0.4F), lerp(fieldBlue, hotBlue, 0.4F)); }
                    default -> { widths[k] = 0.07F * radius; colors[k] = argb(Math.min(1.0F, 1.2F * light), hotRed, hotGreen, hotBlue); }
                }
            }
            strip(pose, buffer, camX, camY, camZ, points);
        }
    }

    /** After a break: the tesseract shrinks and spins away, then a flash swells and fades at its centre. */
    private void collapse(PoseStack.Pose pose, VertexConsumer buffer, float camX, float camY, float camZ,
                          float age, float basePhase, int seed) {
        // Switches to the full alarm palette whatever render set earlier.
        colour(1.0F, basePhase);
        // The implosion takes IMPLODE_TICKS (26). fill = 1 − t² shrinks the cube, while the offset
        // t² × 9 spins it up to 9 extra radians.
        float t = Math.min(1.0F, age / IMPLODE_TICKS);
        if (t < 1.0F) {
            float fill = 1.0F - t * t;
            turn(basePhase, seed, 0.7F * (1.0F - t), t * t * 9.0F, Math.max(0.03F, fill));
            tesseract(pose, buffer, camX, camY, camZ, 1.0F, 1.0F + 2.5F * t, 0.7F * (1.0F - t), basePhase, seed);
        }
        // The flash starts shortly before the implosion ends.
        float flashAt = IMPLODE_TICKS - 4.0F;
        if (age > flashAt) {
            // burst runs from 0 at 22 to 1 at 46 ticks. The squared envelope brings the flash to
            // nothing just as the collapse ends.
            float burst = (age - flashAt) / (COLLAPSE_TICKS - flashAt);
            float envelope = (1.0F - burst) * (1.0F - burst);
            billboard(pose, buffer, 0.0F, centre, 0.0F, SPARK_RADII, SPARK_ALPHAS, 1.5F + 11.0F * burst,
                    envelope, 1.0F, 0.92F, 0.85F, ringCos, ringSin, ringSegments);
            billboard(pose, buffer, 0.0F, centre, 0.0F, HEART_RADII, HEART_ALPHAS,
                    0.6F + 1.2F * burst, 2.0F * envelope, fieldRed, fieldGreen, fieldBlue, ringCos, ringSin, ringSegments);
        }
    }

    // --- primitives, all writing straight into the single glowing layer ---

    /** The camera's unit axes across and up the view, set once per frame for billboards. */
    private float acrossX, acrossY, acrossZ, upX, upY, upZ;

    /**
     * Derive the camera facing axes from the direction to the camera. {@code across} is
     * horizontal unless the view is nearly vertical; {@code up} completes the frame.
     */
    private void across(float camX, float camY, float camZ) {
        float length = (float) Math.sqrt(camX * camX + camY * camY + camZ * camZ);
        if (length < 0.001F) {
            camX = 0.0F;
            camY = 0.0F;
            camZ = 1.0F;
            length = 1.0F;
        }
        float vx = camX / length, vy = camY / length, vz = camZ / length;
        float acrossX;
        float acrossY;
        float acrossZ;
        // The first branch's across vector has length √(1−vy²) ≥ 0.44 and the second ≥ 0.9, so the
        // division never sees zero.
        if (Math.abs(vy) < 0.9F) {
            acrossX = vz;
            acrossY = 0.0F;
            acrossZ = -vx;
        } else {
            acrossX = 0.0F;
            acrossY = -vz;
            acrossZ = vy;
        }
        float magnitude = (float) Math.sqrt(acrossX * acrossX + acrossY * acrossY + acrossZ * acrossZ);
        acrossX /= magnitude;
        acrossY /= magnitude;
        acrossZ /= magnitude;
        this.acrossX = acrossX;
        this.acrossY = acrossY;
        this.acrossZ = acrossZ;
        // up = view × across, a unit vector since both are unit and perpendicular.
        this.upX = vy * acrossZ - vz * acrossY;
        this.upY = vz * acrossX - vx * acrossZ;
        this.upZ = vx * acrossY - vy * acrossX;
    }

    /** A radial gradient disc facing the camera, its radii scaled by {@code scale}. */
    private void billboard(PoseStack.Pose pose, VertexConsumer buffer, float x, float y, float z,
                           float[] radii, float[] alphas, float scale, float intensity,
                           float red, float green, float blue, float[] cos, float[] sin, int segments) {
        for (int k = 0; k < radii.length; k++) {
            sheetRadii[k] = radii[k] * scale;
            sheetAlphas[k] = alphas[k];
        }
        discN(pose, buffer, x, y, z, acrossX, acrossY, acrossZ, upX, upY, upZ, radii.length,
                intensity, red, green, blue, cos, sin, segments);
    }

    /** A flat radial gradient disc on an arbitrary plane. */
    private void disc(PoseStack.Pose pose, VertexConsumer buffer, float cx, float cy, float cz,
                      float ux, float uy, float uz, float vx, float vy, float vz,
                      float[] radii, float[] alphas, float scale, float red, float green, float blue,
                      float[] cos, float[] sin, int segments) {
        System.arraycopy(radii, 0, sheetRadii, 0, radii.length);
        System.arraycopy(alphas, 0, sheetAlphas, 0, alphas.length);
        discN(pose, buffer, cx, cy, cz, ux, uy, uz, vx, vy, vz, radii.length, scale, red, green, blue, cos, sin, segments);
    }

    /** Rings of quads between the stops in {@link #sheetRadii}/{@link #sheetAlphas}, skipping fully transparent rings. */
    private void discN(PoseStack.Pose pose, VertexConsumer buffer, float cx, float cy, float cz,
                       float ux, float uy, float uz, float vx, float vy, float vz,
                       int stops, float scale, float red, float green, float blue,
                       float[] cos, float[] sin, int segments) {
        for (int k = 0; k + 1 < stops; k++) {
            float r0 = sheetRadii[k], r1 = sheetRadii[k + 1];
            int cInner = argb(sheetAlphas[k] * scale, red, green, blue);
            int cOuter = argb(sheetAlphas[k + 1] * scale, red, green, blue);
            // Alpha can round to 0 when alpha × scale falls below about 0.002; such rings add
            // nothing under additive blending and are skipped.
            if (cInner >>> 24 == 0 && cOuter >>> 24 == 0) continue;
            for (int j = 0; j < segments; j++) {
                float ca = cos[j], sa = sin[j], cb = cos[j + 1], sb = sin[j + 1];
                put(pose, buffer, cx + (ux * ca + vx * sa) * r0, cy + (uy * ca + vy * sa) * r0,
                        cz + (uz * ca + vz * sa) * r0, cInner);
                put(pose, buffer, cx + (ux * ca + vx * sa) * r1, cy + (uy * ca + vy * sa) * r1,
                        cz + (uz * ca + vz * sa) * r1, cOuter);
                put(pose, buffer, cx + (ux * cb + vx * sb) * r1, cy + (uy * cb + vy * sb) * r1,
                        cz + (uz * cb + vz * sb) * r1, cOuter);
                put(pose, buffer, cx + (ux * cb + vx * sb) * r0, cy + (uy * cb + vy * sb) * r0,
                        cz + (uz * cb + vz * sb) * r0, cInner);
            }
        }
    }

    /**
     * A camera facing ribbon through {@code count} points in
     * {@link #pointX}/{@link #pointY}/{@link #pointZ}, half width per point in {@link #widths},
     * colours in {@link #colors}: bright along the centre line, fading to transparent at both sides.
     */
    private void strip(PoseStack.Pose pose, VertexConsumer buffer, float camX, float camY, float camZ, int count) {
        float lastX = 0.0F, lastY = 0.0F, lastZ = 0.0F, lastSX = 0.0F, lastSY = 0.0F, lastSZ = 0.0F;
        for (int k = 0; k < count; k++) {
            float x = pointX[k], y = pointY[k], z = pointZ[k];
            int before = Math.max(0, k - 1), after = Math.min(count - 1, k + 1);
            float tx = pointX[after] - pointX[before];
            float ty = pointY[after] - pointY[before];
            float tz = pointZ[after] - pointZ[before];
            float ex = camX - x, ey = camY - y, ez = camZ - z;
            // Side vector: perpendicular to both the strip and the view direction.
            float wx = ey * tz - ez * ty, wy = ez * tx - ex * tz, wz = ex * ty - ey * tx;
            float wl = (float) Math.sqrt(wx * wx + wy * wy + wz * wz);
            // The side vector vanishes when the camera lies on the strip's line, and the x axis
            // stands in for it.
            if (wl < 1.0e-5F) {
                wx = 1.0F;
                wy = 0.0F;
                wz = 0.0F;
                wl = 1.0F;
            }
            float w = widths[k] / wl;
            wx *= w;
            wy *= w;
            wz *= w;
            if (k > 0) {
                int ca = colors[k - 1], cb = colors[k];
                // A segment is skipped only when both of its ends are fully transparent.
                if ((ca >>> 24) != 0 || (cb >>> 24) != 0) {
                    // The outer vertices keep the colour but with alpha 0, so each segment is two
                    // quads fading from the centre line to both edges.
                    int ta = ca & 0x00FFFFFF, tb = cb & 0x00FFFFFF;
                    put(pose, buffer, lastX - lastSX, lastY - lastSY, lastZ - lastSZ, ta);
                    put(pose, buffer, lastX, lastY, lastZ, ca);
                    put(pose, buffer, x, y, z, cb);
                    put(pose, buffer, x - wx, y - wy, z - wz, tb);
                    put(pose, buffer, lastX, lastY, lastZ, ca);
                    put(pose, buffer, lastX + lastSX, lastY + lastSY, lastZ + lastSZ, ta);
                    put(pose, buffer, x + wx, y + wy, z + wz, tb);
                    put(pose, buffer, x, y, z, cb);
                }
            }
            lastX = x;
            lastY = y;
            lastZ = z;
            lastSX = wx;
            lastSY = wy;
            lastSZ = wz;
        }
    }

    /** Deterministic integer hash, so every pseudo random quantity here is a pure function. */
    private static int hash(int a, int b, int c) {
        int h = mix(a * 0x27D4EB2D + 0x165667B1);
        h = mix(h ^ (b * 0x9E3779B9));
        return mix(h ^ (c * 0x85EBCA6B));
    }

    private static int mix(int h) {
        h ^= h >>> 16;
        h *= 0x7FEB352D;
        h ^= h >>> 15;
        h *= 0x846CA68B;
        return h ^ (h >>> 16);
    }

    /** The top 24 bits of a hash as a float in [0, 1). */
    private static float unit(int h) {
        // (h >>> 8) is at most 2²⁴ − 1, so the result is always below 1.
        return (h >>> 8) * (1.0F / (1 << 24));
    }

    /** Whole cycles of a phenomenon over the game {@link #DAY}, as an angular speed per tick:
     *  any integer count of cycles per day lands at 0 over it, so the cycle joins itself. */
    private static float cycles(int perDay) {
        // For example, cycles(191) ≈ 0.05 rad per tick, one breath every 24000/191 ≈ 125.7 ticks.
        // Because the count is whole, the sine is back at its start when basePhase wraps at DAY.
        return (float) (2.0 * Math.PI * perDay / DAY);
    }

    private static float[] table(int segments, boolean cosine) {
        // One extra entry repeats angle 0, so segment j can read j + 1 without wrapping.
        float[] table = new float[segments + 1];
        for (int k = 0; k <= segments; k++) {
            double angle = 2.0 * Math.PI * k / segments;
            table[k] = (float) (cosine ? Math.cos(angle) : Math.sin(angle));
        }
        return table;
    }

    /**
     * Every vertex goes into one QUADS buffer, so each caller must emit vertices in groups of
     * four. shell, coil, face and discN write four per step, and strip writes eight (two quads).
     * An odd count would shift every later quad in the frame.
     */
    private static void put(PoseStack.Pose pose, VertexConsumer buffer, float x, float y, float z, int color) {
        buffer.addVertex(pose, x, y, z).setColor(color);
    }

    private static float lerp(float from, float to, float progress) {
        return from + (to - from) * progress;
    }

    private static int argb(float alpha, float red, float green, float blue) {
        return (channel(alpha) << 24) | (channel(red) << 16) | (channel(green) << 8) | channel(blue);
    }

    private static int channel(float value) {
        // Values over 1, such as intensities above 1 in the collapse, saturate at 255 rather than
        // wrapping into other channels.
        return Math.max(0, Math.min(255, Math.round(value * 255.0F)));
    }

    /** Choose coarse or fine circle tables by distance. */
    private void rings(float distance) {
        boolean far = distance > COARSE;
        ringCos = far ? FAR_COS : COS;
        ringSin = far ? FAR_SIN : SIN;
        ringSegments = far ? FAR_SEGMENTS : SEGMENTS;
        fieldCos = far ? FAR_COS : FIELD_COS;
        fieldSin = far ? FAR_SIN : FIELD_SIN;
        fieldSegments = far ? FAR_SEGMENTS : FIELD_SEGMENTS;
    }

    /**
     * The tower's geometry relative to the controller: the shaft's floor, its plate layers and
     * the render bounds, cached by position, height and facing.
     */
    private Layout layout(ZpeControllerBlockEntity tower) {
        if (tower.height() == 0) return null;
        Key key = new Key(tower.getBlockPos(), tower.height(), tower.facing());
        Layout layout = cache.get(key);
        if (layout == null) {
            Frame frame = tower.knownFrame();
            Level level = tower.getLevel();
            if (frame == null || level == null) return null;
            BlockPos pos = tower.getBlockPos();
            BlockPos floor = ZpeShape.core(frame, 0);
            int height = frame.height();
            int[] plates = new int[ZpeShape.plateLayers(height)];
            int count = 0;
            // Collects the plate layers in ascending order, never more than plateLayers allows.
            for (int layer = 1; layer <= height - 2 && count < plates.length; layer++) {
                if (ZpeShape.isPlateLayer(height, layer)) plates[count++] = layer;
            }
            // Room for the aura beside the tower and for the tesseract above it.
            AABB bounds = AABB.of(frame.bounds());
            // Widened 16.5 each way and raised LIFT + 21 = 33 above the frame, for the glows
            // beside the tower and the tesseract above it.
            bounds = bounds.inflate(16.5, 0.0, 16.5)
                    .setMaxY(bounds.maxY + LIFT + 21.0);
            // The whole map is dropped at MAX_CACHED (64). Rebuilding a layout only costs one pass
            // over the frame.
            if (cache.size() >= MAX_CACHED) cache.clear();
            // +0.5 centres x and z on the floor block, so tower space has its axis through the
            // shaft's middle.
            layout = new Layout(floor.getX() - pos.getX() + 0.5F,
                    floor.getY() - pos.getY(), floor.getZ() - pos.getZ() + 0.5F, height, plates, bounds);
            cache.put(key, layout);
        }
        return layout;
    }

    @Override
    public boolean shouldRenderOffScreen(ZpeControllerBlockEntity tower) {
        // The tesseract hangs far above the controller, so culling by the controller alone would
        // hide it.
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(ZpeControllerBlockEntity tower) {
        Layout layout = layout(tower);
        return layout == null ? new AABB(tower.getBlockPos()) : layout.bounds();
    }

    public int getViewDistance() {
        // 320 blocks. Past NEAR_TOWER (100), only the strand, roof disc, tesseract and bolts are
        // drawn.
        return 320;
    }

    /** Holder for the glow render type; subclassing gives access to the render state shards. */
    @SuppressWarnings("unused")
    private static final class Types extends RenderType {
        private Types(String name, VertexFormat format, VertexFormat.Mode mode, int buffer, boolean crumbling,
                      boolean sort, Runnable setup, Runnable clear) {
            super(name, format, mode, buffer, crumbling, sort, setup, clear);
        }

        // Additive lightning blending, no culling, colour written but no depth.
        static final RenderType GLOW = create("voltium_zpe_glow", DefaultVertexFormat.POSITION_COLOR,
                VertexFormat.Mode.QUADS, 256 << 10, false, false,
                CompositeState.builder()
                        .setShaderState(RENDERTYPE_LIGHTNING_SHADER)
                        .setTransparencyState(LIGHTNING_TRANSPARENCY)
                        .setCullState(NO_CULL)
                        .setWriteMaskState(COLOR_WRITE)
                        .setOutputState(TRANSLUCENT_TARGET)
                        .createCompositeState(false));
    }
}
