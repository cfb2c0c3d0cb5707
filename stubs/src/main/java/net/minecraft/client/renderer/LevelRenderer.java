// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    /** The packed block and sky light at a position. */
    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
        // Unlike the game, this stub takes only the level's light values, ignoring the block's own
        // light emission and emissive rendering.
        return LightTexture.pack(level.getBrightness(LightLayer.BLOCK, pos), level.getBrightness(LightLayer.SKY, pos));
    }

    /** The twelve edges of a box, two vertices each. */
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box,
                                     float red, float green, float blue, float alpha) {
        double[] xs = {box.minX, box.maxX}, ys = {box.minY, box.maxY}, zs = {box.minZ, box.maxZ};
        for (int a = 0; a < 2; a++) {
            for (int b = 0; b < 2; b++) {
                line(poseStack, consumer, xs[0], ys[a], zs[b], xs[1], ys[a], zs[b], red, green, blue, alpha);
                line(poseStack, consumer, xs[a], ys[0], zs[b], xs[a], ys[1], zs[b], red, green, blue, alpha);
                line(poseStack, consumer, xs[a], ys[b], zs[0], xs[a], ys[b], zs[1], red, green, blue, alpha);
            }
        }
    }

    private static void line(PoseStack poseStack, VertexConsumer consumer, double x0, double y0, double z0,
                             double x1, double y1, double z1, float red, float green, float blue, float alpha) {
        PoseStack.Pose pose = poseStack.last();
        float nx = (float) Math.signum(x1 - x0), ny = (float) Math.signum(y1 - y0), nz = (float) Math.signum(z1 - z0);
        consumer.addVertex(pose, (float) x0, (float) y0, (float) z0).setColor(red, green, blue, alpha).setNormal(pose, nx, ny, nz);
        consumer.addVertex(pose, (float) x1, (float) y1, (float) z1).setColor(red, green, blue, alpha).setNormal(pose, nx, ny, nz);
    }
}
