package com.obnerel.voltium.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.obnerel.voltium.fusion.FusionControllerBlockEntity;
import com.obnerel.voltium.fusion.FusionShape;
import com.obnerel.voltium.multiblock.Frame;
import com.obnerel.voltium.multiblock.MultiblockControllerBlock;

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
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Draws the plasma inside a formed fusion ring: a straight segment or a
 * corner arc at every position of the ring loop, at full brightness.
 *
 * <p>While the ring is igniting the plasma pulses in thickness, at a phase
 * that shifts with the position along the loop; otherwise it is drawn at
 * full thickness.  Nothing is drawn while the plasma is off.
 */
public class FusionPlasmaRenderer implements BlockEntityRenderer<FusionControllerBlockEntity> {
    /** A straight plasma segment. */
    public static final ModelResourceLocation PLASMA =
            ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("voltium", "block/fusion_plasma"));

    /** A corner arc of plasma. */
    public static final ModelResourceLocation PLASMA_CORNER =
            ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("voltium", "block/fusion_plasma_corner"));

    private final ModelBlockRenderer renderer;

    public FusionPlasmaRenderer(BlockEntityRendererProvider.Context context) {
        this.renderer = context.getBlockRenderDispatcher().getModelRenderer();
    }

    @Override
    public void render(FusionControllerBlockEntity controller, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        FusionControllerBlockEntity.Plasma plasma = controller.plasma();
        int side = controller.side();
        BlockState state = controller.getBlockState();
        // hasProperty is checked first because getValue throws for a state without FORMED. Plasma
        // is drawn only when it is on, the side is valid and the block reports formed.
        if (plasma == FusionControllerBlockEntity.Plasma.OFF || !FusionShape.isSide(side)
                || !state.hasProperty(MultiblockControllerBlock.FORMED)
                || !state.getValue(MultiblockControllerBlock.FORMED)) {
            return;
        }

        ModelManager models = Minecraft.getInstance().getModelManager();
        BakedModel straight = models.getModel(PLASMA);
        BakedModel corner = models.getModel(PLASMA_CORNER);
        // An unknown location resolves to the missing model, so both null and that model are
        // rejected.
        if (straight == null || corner == null
                || straight == models.getMissingModel() || corner == models.getMissingModel()) {
            return;  // draw nothing rather than the missing model
        }

        BlockPos origin = controller.getBlockPos();
        Frame frame = FusionShape.frame(origin, controller.facing(), side);
        int[][] wall = FusionShape.loop(side);
        // Cells 1 and last - 1 are the ones just inside the frame edges. For side 7, last is 6 and
        // those cells are 1 and 5.
        int last = side - 1;

        Level level = controller.getLevel();
        // A fraction past the tick keeps the motion smooth, and wrapping
        // the day keeps the phase small.
        float time = (level == null ? 0L : level.getGameTime() % 24000L) + partialTick;

        VertexConsumer buffer = buffers.getBuffer(Sheets.translucentCullBlockSheet());
        BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
        for (int i = 0; i < wall.length; i++) {
            int a = wall[i][0];
            int c = wall[i][1];
            // Positions just inside the frame edge on each axis; both
            // together mark a corner.
            boolean nearA = a == 1 || a == last - 1;
            boolean nearC = c == 1 || c == last - 1;
            frame.place(cell, a, c, 2);

            // While igniting, the thickness pulses slow against fast, at a
            // phase that shifts along the loop.
            float depth = 1F;
            if (plasma == FusionControllerBlockEntity.Plasma.IGNITING) {
                // The two waves keep the depth between 0.45 - 0.32 = 0.13 and 0.45 + 0.32 = 0.77,
                // so an igniting ring is always thinner than the full thickness of 1.
                depth = 0.45F + 0.20F * (float) Math.sin(time * 0.9F + i * 0.7F)
                        + 0.12F * (float) Math.sin(time * 2.3F - i * 1.9F);
            }

            pose.pushPose();
            // The translation is relative to the controller, plus half a block, so the rotation
            // and scale below pivot on the cell's centre. The translate at 536 undoes the half
            // block.
            pose.translate(cell.getX() - origin.getX() + 0.5, cell.getY() - origin.getY() + 0.5,
                    cell.getZ() - origin.getZ() + 0.5);
            BakedModel model;
            if (nearA && nearC) {
                // Each direction points toward the nearer frame edge on its axis: index 1 is the
                // start of the axis, and last - 1 faces the opposite way.
                Direction outA = a == 1 ? frame.along() : frame.along().getOpposite();
                Direction outC = c == 1 ? frame.across() : frame.across().getOpposite();
                pose.mulPose(Axis.YP.rotationDegrees(-cornerTurn(outA, outC)));
                // A corner pulses in height only.
                model = corner;
                pose.scale(1, depth, 1);
            } else {
                // Beside an edge of the first axis the segment runs across,
                // otherwise along.
                Direction out = nearA ? frame.across() : frame.along();
                if (out.getAxis() == Direction.Axis.X) {
                    // The straight model's length lies on Z, which the scale keeps at 1, so a
                    // segment running on X is turned a quarter.
                    pose.mulPose(Axis.YP.rotationDegrees(90));
                }
                model = straight;
                // A segment pulses across its length.
                pose.scale(depth, depth, 1);
            }
            pose.translate(-0.5, -0.5, -0.5);
            // A white tint and packed full sky and block light draw the plasma at full brightness,
            // whatever light level is passed in.
            renderer.renderModel(pose.last(), buffer, null, model, 1, 1, 1, 15728880, OverlayTexture.NO_OVERLAY,
                    ModelData.EMPTY, RenderType.translucent());
            pose.popPose();
        }
    }

    /**
     * Y rotation for the corner model, from the directions pointing toward
     * the frame edges on the along axis ({@code a}) and the across axis
     * ({@code c}).
     */
    private static float cornerTurn(Direction a, Direction c) {
        boolean north = a == Direction.NORTH || c == Direction.NORTH;
        boolean east = a == Direction.EAST || c == Direction.EAST;
        // The mapping is north-east 0, north-west 270, south-east 90 and south-west 180 degrees.
        if (north) return east ? 0F : 270F;
        return east ? 90F : 180F;
    }

    @Override
    public boolean shouldRenderOffScreen(FusionControllerBlockEntity controller) {
        // The ring reaches far beyond the controller block, so it must keep drawing when the
        // controller itself is out of view.
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(FusionControllerBlockEntity controller) {
        int side = controller.side();
        if (!FusionShape.isSide(side)) {
            // An invalid side falls back to the controller's own block, matching render, which
            // draws nothing then.
            return new AABB(controller.getBlockPos());
        }
        // The box covers the whole frame, so culling follows the full ring rather than the single
        // controller block.
        return AABB.of(FusionShape.frame(controller.getBlockPos(), controller.facing(), side).bounds());
    }

    /**
     * The plasma stays drawn out to 128 blocks from the camera.
     */
    public int getViewDistance() {
        return 128;
    }
}
