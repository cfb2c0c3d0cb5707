package com.obnerel.voltium.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.obnerel.voltium.multiblock.Frame;
import com.obnerel.voltium.multiblock.MultiblockControllerBlock;
import com.obnerel.voltium.orbital.OrbitalControllerBlockEntity;
import com.obnerel.voltium.orbital.OrbitalShape;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Draws the launch beam of a formed orbital field: three nested square
 * pillars rising from the head centre to the build limit, with glowing
 * plates and a fading cone at the foot.
 */
public class OrbitalBeamRenderer implements BlockEntityRenderer<OrbitalControllerBlockEntity> {
    public static final ModelResourceLocation BEAM =
            ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("voltium", "block/orbital_beam"));

    /** Texture of the mantle and glow pillars. */
    private static final ResourceLocation MANTLE =
            ResourceLocation.fromNamespaceAndPath("voltium", "textures/block/machine/orbital_beam/beam.png");
    /** Texture of the core pillar and the foot. */
    private static final ResourceLocation CORE =
            ResourceLocation.fromNamespaceAndPath("voltium", "textures/block/machine/orbital_beam/core.png");

    /** U span of the mantle texture across one face. */
    private static final float MANTLE_U = 3.0F / 4.0F;
    /** U span of the core texture across one face. */
    private static final float CORE_U = 1.0F / 4.0F;

    /** Beam width scale for a satellite count, clamped to 1..8. */
    public static float width(int satellites) {
        // Clamps the satellite count to 1..8, so the scale runs from 1.20 to 2.25; for example, 4
        // satellites give 1.05 + 0.15 * 4 = 1.65.
        return 1.05F + 0.15F * Math.max(1, Math.min(8, satellites));
    }

    public OrbitalBeamRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(OrbitalControllerBlockEntity field, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        int beam = field.beam();
        int side = field.side();
        BlockState state = field.getBlockState();
        Level level = field.getLevel();
        // Draws nothing without a positive beam, a loaded level, a valid side and a formed
        // controller.
        if (beam <= 0 || level == null || !OrbitalShape.isSide(side)
                || !state.hasProperty(MultiblockControllerBlock.FORMED)
                || !state.getValue(MultiblockControllerBlock.FORMED)) return;

        BlockPos pos = field.getBlockPos();
        // Send the beam from the centre of the launch opening.
        BlockPos foot = OrbitalShape.headCenter(OrbitalShape.frame(pos, field.facing(), side));
        // The pillar starts one block above the head centre.
        int bottom = foot.getY() + 1;
        int top = level.getMaxBuildHeight();
        // A foot at or above the build limit leaves no height, so nothing is drawn.
        if (top <= bottom) return;

        // Wrapping game time to 24000 ticks keeps the float small, so adding partialTick stays
        // precise.
        float time = (level.getGameTime() % 24_000L) + partialTick;
        // Slow swell of the beam width.
        float breath = (float) Math.sin(time * 0.12F);
        // The width swells by at most 4% either way around the satellite scale.
        float width = width(beam) * (1.0F + 0.04F * breath);
        float height = top - bottom;
        // Texture scroll; one V unit spans 16 blocks of height.
        float flow = -time * 0.035F;
        float flowStart  = flow;
        // For example, 256 blocks of height span 16 V units, so the texture tiles rather than
        // stretches.
        float flowEnd    = flow + height / 16F;

        pose.pushPose();
        // The pose starts at the controller block, so the foot is placed relative to it, with +0.5
        // centring the beam on the block.
        pose.translate(foot.getX() - pos.getX() + 0.5, bottom - pos.getY(), foot.getZ() - pos.getZ() + 0.5);
        PoseStack.Pose last = pose.last();

        // Core.
        tube(last, buffers.getBuffer(RenderType.beaconBeam(CORE, false)), -1,
                0.12F * width, height, CORE_U, flowStart, flowEnd);
        // Mantle, scrolling slower than the core.
        tube(last, buffers.getBuffer(RenderType.beaconBeam(MANTLE, true)), 0xB0FFFFFF,
                0.26F * width, height, MANTLE_U, flowStart * 0.8F, flowEnd * 0.8F);
        // Outer glow, its alpha following the swell.
        int glow = (int) (56 + 16 * breath) << 24 | 0x00C8F4FF;
        // The glow's alpha swings from 40 to 72 with the swell.
        tube(last, buffers.getBuffer(RenderType.beaconBeam(MANTLE, true)), glow,
                0.55F * width, height, MANTLE_U, flowStart * 0.5F, flowEnd * 0.5F);
        // Popped before the plates so their translation starts again from the controller origin.
        pose.popPose();

        // Pulsing plates just below the head centre, brightest and smallest at the middle.
        float blaze = 0.5F + 0.5F * (float) Math.sin(time * 0.07F);
        pose.pushPose();
        pose.translate(foot.getX() - pos.getX() + 0.5,
                foot.getY() - pos.getY() - 0.02,
                foot.getZ() - pos.getZ() + 0.5);
        last = pose.last();
        VertexConsumer soft = buffers.getBuffer(RenderType.beaconBeam(CORE, true));
        // Each plate sits 0.01 lower than the one before, so the stacked squares do not z-fight;
        // inner plates come last so they draw over the outer ones.
        plume(last, soft, 0x007FE8FF | alpha(64F + 24 * blaze), 1.75F, -0.010F);
        plume(last, soft, 0x00A8F4FF | alpha(112F + 40 * blaze), 1.3F, -0.020F);
        plume(last, soft, 0x00E8FCFF | alpha(176F + 48 * blaze), 0.75F, -0.030F);
        // At full blaze the alpha is 216 + 39 = 255, the top of the range.
        plume(last, soft, 0x00FFFFFF | alpha(216F + 39 * blaze), 0.3F, -0.040F);
        // A cone fading downward through the head.
        float flame = OrbitalShape.head(side) - 1.2F;
        // The cone widens from 1.2 to 2.0 as it goes down.
        cone(last, soft, 0x00B8F4FF | alpha(34F + 16 * blaze), 1.2F, 2.0F, flame);
        pose.popPose();
    }

    private static int alpha(float value) {
        // Clamps to 0..255 and moves the value into the top byte, ready to OR onto a 0x00RRGGBB
        // colour.
        return Math.max(0, Math.min(255, (int) value)) << 24;
    }

    /** A flat square of half-size {@code radius} at height {@code y}, drawn from both sides. */
    private static void plume(PoseStack.Pose pose, VertexConsumer buffer, int color, float radius, float y) {
        flat(pose, buffer, color, y, -radius, -radius, 0.00F, 0.00F);
        flat(pose, buffer, color, y,  radius, -radius, 0.25F, 0.00F);
        flat(pose, buffer, color, y,  radius,  radius, 0.25F, 1.00F);
        flat(pose, buffer, color, y, -radius,  radius, 0.00F, 1.00F);

        // The same square again in reverse winding, so it shows from below as well as above.
        flat(pose, buffer, color, y, -radius,  radius, 0.00F, 1.00F);
        flat(pose, buffer, color, y,  radius,  radius, 0.25F, 1.00F);
        flat(pose, buffer, color, y,  radius, -radius, 0.25F, 0.00F);
        flat(pose, buffer, color, y, -radius, -radius, 0.00F, 0.00F);
    }

    private static void flat(PoseStack.Pose pose, VertexConsumer buffer, int color,
            float y, float x, float z, float u, float v) {
        buffer.addVertex(pose, x, y, z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(pose, 0, -1, 0);
    }

    /**
     * A square frustum from {@code rFoot} at the origin to {@code rTip} at
     * {@code length} below it, fading from {@code color} to clear; each side
     * is drawn in both windings.
     */
    private static void cone(PoseStack.Pose pose, VertexConsumer buffer, int color,
            float rFoot, float rTip, float length) {
        // The same RGB with zero alpha, so the far end of each side fades out.
        int clear = color & 0x00FFFFFF;
        float[][] corner = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
        for (int i = 0; i < 4; i++) {
            float[] a = corner[i];
            float[] b = corner[(i + 1) % 4];
            // The first pass winds a to b and the second winds b to a, so each side shows from
            // both faces.
            for (int pass = 0; pass < 2; pass++) {
                float[] p = pass == 0 ? a : b;
                float[] q = pass == 0 ? b : a;
                vertex(pose, buffer, color, 0, p[0] * rFoot, p[1] * rFoot, 0.00F, 0.00F);
                vertex(pose, buffer, clear, -length, p[0] * rTip, p[1] * rTip, 0.00F, 1.00F);
                vertex(pose, buffer, clear, -length, q[0] * rTip, q[1] * rTip, 0.25F, 1.00F);
                vertex(pose, buffer, color, 0, q[0] * rFoot, q[1] * rFoot, 0.25F, 0.00F);
            }
        }
    }

    /**
     * One pass of the pillar: four side quads carrying {@code maxU} of the
     * texture across each face and {@code v0 -> v1} along the height. Both
     * ends are open.
     */
    private static void tube(PoseStack.Pose pose, VertexConsumer buffer, int color,
            float radius, float height, float maxU, float v0, float v1) {
        // Each call draws one face from corner (x1,z1) to corner (x2,z2), going around the square.
        quad(pose, buffer, color, height, -radius, -radius,  radius, -radius, maxU, v0, v1);
        quad(pose, buffer, color, height,  radius,  radius, -radius,  radius, maxU, v0, v1);
        quad(pose, buffer, color, height,  radius, -radius,  radius,  radius, maxU, v0, v1);
        quad(pose, buffer, color, height, -radius,  radius, -radius, -radius, maxU, v0, v1);
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer buffer, int color,
            float height, float x1, float z1, float x2, float z2, float maxU, float v0, float v1) {
        // The top edge takes v0 and the foot takes v1, so the scroll runs along the height; U runs
        // from maxU down to 0 across the face.
        vertex(pose, buffer, color, height, x1, z1,  maxU, v0);
        vertex(pose, buffer, color, 0,      x1, z1,  maxU, v1);
        vertex(pose, buffer, color, 0,      x2, z2,  0.00F, v1);
        vertex(pose, buffer, color, height, x2, z2,  0.00F, v0);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer buffer, int color,
            float y, float x, float z, float u, float v) {
        buffer.addVertex(pose, x, y, z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(pose, 0, 1, 0);
    }

    @Override
    public boolean shouldRenderOffScreen(OrbitalControllerBlockEntity field) { return true; }

    /**
     * The beam stays visible out to 256 blocks.
     */
    public int getViewDistance()         { return 256; }

    @Override
    public AABB getRenderBoundingBox(OrbitalControllerBlockEntity field) {
        int side = field.side();
        Level level = field.getLevel();
        // Without a valid side or a level, the box covers only the controller block.
        if (!OrbitalShape.isSide(side) || level == null) return new AABB(field.getBlockPos());
        Frame footprint = OrbitalShape.frame(field.getBlockPos(), field.facing(), side);
        AABB box = AABB.of(footprint.bounds());
        // Reach up to the build limit so the beam is not culled.
        return box.setMaxY(Math.max(box.maxY, level.getMaxBuildHeight()));
    }
}
