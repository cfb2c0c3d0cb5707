/*
 * Draws the solar mirror's panel as a block entity model, turned to face the block it aims at. The
 * panel pivots on a joint three quarters of the way up the block: it is yawed toward the target,
 * then tilted up by half the angle between straight up and the line to the target's centre.
 * Without a target, or with the target straight above or below, the panel is drawn level. The
 * panel model is looked up from the model manager each frame.
 */
package com.obnerel.voltium.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.obnerel.voltium.solar.SolarMirrorBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Draws the mirror panel, tilted on its joint toward the centre of the mirror's
 * target block.
 */
public class SolarMirrorRenderer implements BlockEntityRenderer<SolarMirrorBlockEntity> {
    public static final ModelResourceLocation PANEL = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("voltium", "block/solar_mirror_panel"));

    /**
     * Joint height inside the block; both the pivot and the vertical aim start from here.
     */
    private static final double JOINT_Y = 0.75D;

    private final ModelBlockRenderer renderer;

    public SolarMirrorRenderer(BlockEntityRendererProvider.Context context) {
        this.renderer = context.getBlockRenderDispatcher().getModelRenderer();
    }

    @Override
    public void render(SolarMirrorBlockEntity mirror, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        ModelManager models = Minecraft.getInstance().getModelManager();
        BakedModel baked = models.getModel(PANEL);
        if (baked == null || baked == models.getMissingModel()) {
            // Draw nothing rather than the missing-model box.
            return;
        }

        pose.pushPose();
        pose.translate(0.5D, JOINT_Y, 0.5D);
        BlockPos target = mirror.target();
        if (target != null) {
            BlockPos pos = mirror.getBlockPos();
            // Offsets run between block corners, which equals the offset between block centres
            // horizontally; dy adds the half block on the target side and the joint height on the
            // mirror side.
            double dx = target.getX() - pos.getX();
            double dy = target.getY() + 0.5D - (pos.getY() + JOINT_Y);
            double dz = target.getZ() - pos.getZ();
            double flat = Math.sqrt(dx * dx + dz * dz);
            // A target almost straight above or below has no usable yaw, so the panel is left
            // level.
            if (flat > 1.0E-4D) {
                // The glass's normal must be the HALF angle between the sun and the
                // aimpoint, or the beam reflects right past the tower.
                float tilt = (float) (Math.atan2(flat, dy) / 2.0D);
                // Yaw of zero faces positive Z; a target lying purely along positive X gives 90
                // degrees.
                pose.mulPose(Axis.YP.rotation((float) Math.atan2(dx, dz)));
                pose.mulPose(Axis.XP.rotation(tilt));
            }
        }
        // The half-block shift comes after the turns so the model rotates about the joint point
        // and not about its corner.
        pose.translate(-0.5D, -0.5D, -0.5D);
        renderer.renderModel(pose.last(), buffers.getBuffer(Sheets.solidBlockSheet()),
                null, baked, 1.0F, 1.0F, 1.0F, light, OverlayTexture.NO_OVERLAY,
                ModelData.EMPTY, RenderType.solid());
        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(SolarMirrorBlockEntity mirror) {
        // The tilted panel can reach past its block, so the culling box gets half a block extra on
        // every side.
        return new AABB(mirror.getBlockPos()).inflate(0.5D);
    }

    @Override
    public int getViewDistance() {
        return 96;
    }
}
