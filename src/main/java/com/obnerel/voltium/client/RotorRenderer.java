/*
 * Draws the spinning rotor of a rotor block entity, either a wind nacelle's hub and blades or a
 * water wheel's single model, using standalone baked models looked up each frame. The two factory
 * methods are the only way to build a renderer, and each fixes the model set, blade count, scale,
 * forward offset and culling reach. Each frame, render reads the block's facing, turns and shifts
 * the pose stack to the rotor's pivot, and spins it by the entity's interpolated angle. It then
 * hands each part to draw, which scales the part around its own centre and sends it to the cutout
 * block buffer.
 */
package com.obnerel.voltium.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.obnerel.voltium.machine.MachineBlock;
import com.obnerel.voltium.rotor.RotorBlockEntity;
import com.obnerel.voltium.rotor.WaterWheelBlockEntity;
import com.obnerel.voltium.rotor.WindNacelleBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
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
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

/**
 * Spins the rotor of a wind nacelle or a water wheel. The wind rotor is drawn as a
 * hub plus blades repeated around the Z axis.
 * <p>
 * A rotor without a blade model is drawn from its whole model instead.
 */
public class RotorRenderer<T extends RotorBlockEntity> implements BlockEntityRenderer<T> {
    public static final ModelResourceLocation WIND_ROTOR =
            model("wind_rotor");
    public static final ModelResourceLocation WIND_ROTOR_HUB =
            model("wind_rotor_hub");
    public static final ModelResourceLocation WIND_ROTOR_BLADE =
            model("wind_rotor_blade");
    public static final ModelResourceLocation WATER_WHEEL_ROTOR =
            model("water_wheel_rotor");

    /**
     * Blade copies the wind rotor draws, spaced evenly around the hub: with 3 they sit at 0, 120
     * and 240 degrees.
     */
    private static final int WIND_BLADES = 3;

    private final ModelBlockRenderer renderer;
    /**
     * Full rotor model, drawn when no blade model is available.
     */
    private final ModelResourceLocation model;
    @Nullable private final ModelResourceLocation hub;
    /**
     * Hub and blade are null for the water wheel, so find returns null for them and render falls
     * back to the full model.
     */
    @Nullable private final ModelResourceLocation blade;
    private final int blades;
    /**
     * Uniform scale about the part's centre; 2.0 makes a one-block model span two blocks.
     */
    private final float scale;
    /**
     * Whole blocks the rotor sits in front of the machine, along its facing; also picks the block
     * whose light is used.
     */
    private final int forward;
    /**
     * Blocks added on every side of the culling box.
     */
    private final double reach;

    private RotorRenderer(BlockEntityRendererProvider.Context context,
                          ModelResourceLocation model,
                          @Nullable ModelResourceLocation hub,
                          @Nullable ModelResourceLocation blade,
                          int blades, float scale, int forward, double reach) {
        this.renderer = context.getBlockRenderDispatcher().getModelRenderer();
        this.model = model;
        this.hub = hub;
        this.blade = blade;
        this.blades = blades;
        this.scale = scale;
        this.forward = forward;
        this.reach = reach;
    }

    /**
     * Wind rotor: three blades, doubled size, one block forward, culling box widened by 4.
     */
    public static RotorRenderer<WindNacelleBlockEntity> windRotor(
            BlockEntityRendererProvider.Context context) {
        return new RotorRenderer<>(context, WIND_ROTOR, WIND_ROTOR_HUB,
                WIND_ROTOR_BLADE, WIND_BLADES, 2.0F, 1, 4.0D);
    }

    /**
     * Water wheel: no hub or blades, normal size, drawn in the machine's own block with a 1.5
     * block margin.
     */
    public static RotorRenderer<WaterWheelBlockEntity> waterWheel(
            BlockEntityRendererProvider.Context context) {
        return new RotorRenderer<>(context, WATER_WHEEL_ROTOR, null,
                null, 0, 1.0F, 0, 1.5D);
    }

    /**
     * Builds a standalone model location in the voltium namespace under block/.
     */
    private static ModelResourceLocation model(String name) {
        return ModelResourceLocation.standalone(ResourceLocation
                .fromNamespaceAndPath("voltium", "block/" + name));
    }

    @Override
    public void render(T rotor, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        BlockState state = rotor.getBlockState();
        // Without a facing there is no direction to turn or push the rotor along, so nothing is
        // drawn.
        if (!state.hasProperty(MachineBlock.FACING)) {
            return;
        }
        ModelManager models = Minecraft.getInstance().getModelManager();
        BakedModel whole = find(models, this.model);
        BakedModel hubModel = find(models, this.hub);
        // A blade model is looked up only when the renderer has blades; otherwise the full model
        // path is used.
        BakedModel bladeModel = blades > 0 ? find(models, blade) : null;
        // Past this check at least one of the two is non-null, and the full model is drawn only
        // when the blade model is null, so draw never gets null.
        if (bladeModel == null && whole == null) {
            return;
        }

        Direction facing = state.getValue(MachineBlock.FACING);
        int partLight = light;
        // A rotor pushed forward takes its light from the block it sits in.
        if (forward > 0 && rotor.getLevel() != null) {
            // For the wind rotor, forward is 1, so the light comes from the block directly in
            // front of the nacelle.
            BlockPos rotorPos = rotor.getBlockPos().relative(facing, forward);
            partLight = net.minecraft.client.renderer.LevelRenderer
                    .getLightColor(rotor.getLevel(), rotorPos);
        }
        pose.pushPose();
        // Turn to the machine's facing, then move the rotor forward along it.
        pose.translate(0.5D, 0.5D, 0.5D);
        // The rotation is about the block centre, set by the translate just above, so the forward
        // shift and the spin that follow happen in the machine's facing frame.
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - facing.toYRot()));
        pose.translate(0.0F, 0.0F, -forward);
        // The spin is about the local Z axis, which the yaw turn has lined up with the facing; the
        // entity's angle is taken in degrees at the partial tick.
        pose.mulPose(Axis.ZP.rotationDegrees(rotor.angle(partialTick)));
        // If a rotor has blades but its blade model is missing, this branch also draws the full
        // model instead.
        if (bladeModel == null) {
            draw(whole, pose, buffers, partLight);
        } else {
            if (hubModel != null) {
                draw(hubModel, pose, buffers, partLight);
            }
            for (int i = 0; i < blades; i++) {
                pose.pushPose();
                // Each blade gets its own push and pop so the 120-degree steps do not stack on one
                // another.
                pose.mulPose(Axis.ZP.rotationDegrees(360.0F * i / blades));
                draw(bladeModel, pose, buffers, partLight);
                pose.popPose();
            }
        }
        pose.popPose();
    }

    /**
     * Returns null for a null location or when the manager gives back its missing model, so absent
     * parts are skipped rather than drawn as the missing-model box.
     */
    @Nullable
    private static BakedModel find(ModelManager models,
                                   @Nullable ModelResourceLocation location) {
        if (location == null) {
            return null;
        }
        BakedModel baked = models.getModel(location);
        return baked == null || baked == models.getMissingModel() ? null : baked;
    }

    /**
     * Scaling before the half-block shift keeps the part centred on the pivot: with scale 2 a
     * model corner at 0 lands at -1, so the part spans from -1 to +1 around the pivot.
     */
    private void draw(BakedModel baked, PoseStack pose,
                      MultiBufferSource buffers, int light) {
        pose.pushPose();
        pose.scale(scale, scale, scale);
        pose.translate(-0.5D, -0.5D, -0.5D);
        renderer.renderModel(pose.last(), buffers.getBuffer(Sheets.cutoutBlockSheet()),
                null, baked, 1.0F, 1.0F, 1.0F, light, OverlayTexture.NO_OVERLAY,
                ModelData.EMPTY, RenderType.cutout());
        pose.popPose();
    }

    /**
     * For the wind rotor, reach 4 gives a box from 4 blocks below to 5 blocks above the block
     * position on each axis.
     */
    @Override
    public AABB getRenderBoundingBox(T rotor) {
        // The rotor reaches past its block, so the box is widened to keep it from
        // being culled while still on screen.
        return new AABB(rotor.getBlockPos()).inflate(reach);
    }

    /**
     * Rotors stay drawn out to 128 blocks.
     */
    @Override
    public int getViewDistance() {
        return 128;
    }
}
