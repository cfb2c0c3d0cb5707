package com.obnerel.voltium.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.obnerel.voltium.tank.TankBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Draws a fluid tank's contents as a box of the fluid's still texture inside the casing, filled
 * from the floor (from the ceiling for fluids lighter than air). Each face is lit from the block
 * just outside the tank on that side. The size is re-read every frame off the client-side shown
 * stats.
 */
public class TankFluidRenderer implements BlockEntityRenderer<TankBlockEntity> {

    public TankFluidRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(TankBlockEntity tank, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        int[] size = tank.shownSize();
        FluidStack fluid = tank.shownFluid();
        int level = tank.shownLevel();
        Level world = tank.getLevel();
        // Nothing is drawn until the shown size is known, nor when the tank is empty.
        if (size == null || fluid.isEmpty() || level <= 0 || world == null) {
            return;
        }
        IClientFluidTypeExtensions extensions = IClientFluidTypeExtensions.of(fluid.getFluid());
        ResourceLocation still = extensions.getStillTexture(fluid);
        if (still == null) {
            return;
        }
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(still);
        int tint = extensions.getTintColor(fluid);
        // A tint with zero alpha is treated as opaque rather than invisible.
        if ((tint >>> 24) == 0) {
            tint |= 0xFF000000;
        }
        int glow = fluid.getFluid().getFluidType().getLightLevel(fluid);

        // The fraction of the interior height to fill, capped at 1 so a level above steps(height)
        // never overdraws.
        float fill = Math.min(1f, (float) level / TankBlockEntity.steps(size[1]));
        // Pulls every face slightly inside the casing so it does not share a plane with the
        // casing's inner surface.
        float inset = 0.002f;
        // The one-block casing shell is excluded. Example: a 5×4×5 tank gets x and z from 1.002 to
        // 3.998, and y from 1.002 to 2.998.
        float x0 = 1 + inset, z0 = 1 + inset;
        float x1 = size[0] - 1 - inset, z1 = size[2] - 1 - inset;
        float floor = 1 + inset;
        float ceiling = size[1] - 1 - inset;
        // Half full in that tank: (2.998 − 1.002) × 0.5 = 0.998 blocks.
        float height = (ceiling - floor) * fill;
        boolean rises = fluid.getFluid().getFluidType().isLighterThanAir();
        // Lighter-than-air fluids hang down from the ceiling; others stand on the floor.
        float y0 = rises ? ceiling - height : floor;
        float y1 = rises ? ceiling : floor + height;

        BlockPos origin = tank.getBlockPos();
        int[] lights = new int[6];
        for (Direction side : Direction.values()) {
            // Samples one block past the tank on the face's own axis (−1, or the size) and centres
            // on the other two axes. For example, UP samples (size[0]/2, size[1], size[2]/2) from
            // the origin.
            BlockPos outside = origin.offset(
                    side.getStepX() < 0 ? -1 : side.getStepX() > 0 ? size[0] : size[0] / 2,
                    side.getStepY() < 0 ? -1 : side.getStepY() > 0 ? size[1] : size[1] / 2,
                    side.getStepZ() < 0 ? -1 : side.getStepZ() > 0 ? size[2] : size[2] / 2);
            int packed = LevelRenderer.getLightColor(world, outside);
            if (glow > 0) {
                // A glowing fluid raises only block light, to at least its own level; sky light
                // stays as sampled.
                packed = LightTexture.pack(Math.max(LightTexture.block(packed), glow),
                        LightTexture.sky(packed));
            }
            lights[side.ordinal()] = packed;
        }
        VertexConsumer buffer = buffers.getBuffer(Sheets.cutoutBlockSheet());
        PoseStack.Pose matrix = pose.last();
        new Faces(buffer, matrix, sprite, tint, overlay).box(
                x0, y0, z0, x1, y1, z1, lights);
    }

    @Override
    public boolean shouldRenderOffScreen(TankBlockEntity tank) {
        // The box reaches well beyond the origin block, so it must render even when that block is
        // off screen.
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(TankBlockEntity tank) {
        int[] size = tank.shownSize();
        BlockPos origin = tank.getBlockPos();
        if (size == null) {
            // Until the size is known, the box covers only the origin block.
            return new AABB(origin);
        }
        return new AABB(origin.getX(), origin.getY(), origin.getZ(),
                origin.getX() + size[0], origin.getY() + size[1], origin.getZ() + size[2]);
    }

    /** Tanks are big, so they stay visible from farther away than the default. */
    @Override
    public int getViewDistance() {
        return 96;
    }

    /** Emits box faces with sprite-aligned UVs that repeat per block. */
    private record Faces(VertexConsumer buffer, PoseStack.Pose pose, TextureAtlasSprite sprite,
                         int tint, int overlay) {

        /** The next whole block boundary after {@code value} (or {@code end} if it comes first). */
        private static float next(float value, float end) {
            // A whole-number value still moves a full step: next(2, 3.998) is 3, and next(3.5,
            // 3.998) is 3.998.
            float border = (float) Math.floor(value) + 1;
            return Math.min(border, end);
        }

        private static float frac(float value) {
            return value - (float) Math.floor(value);
        }

        /** The V at the top edge of a side strip ending at {@code y}. */
        private static float topV(float y) {
            float within = y - (float) Math.floor(y);
            // A top on a block boundary starts at V 0, not 1. Example: y 2.5 gives 0.5, and y 3
            // gives 0.
            return within == 0 ? 0 : 1 - within;
        }

        /** A closed prism: tops in the x-z plane, side strips between, per whole-block step. */
        void box(float x0, float y0, float z0, float x1, float y1, float z1, int[] lights) {
            // Top and bottom: horizontal tiles per block column.
            for (float x = x0; x < x1; x = next(x, x1)) {
                float xe = next(x, x1);
                for (float z = z0; z < z1; z = next(z, z1)) {
                    float ze = next(z, z1);
                    quad(x, y1, z, x, y1, ze, xe, y1, ze, xe, y1, z,
                            0, 1, 0, frac(x), frac(z), frac(x) + (xe - x), frac(z) + (ze - z),
                            lights[Direction.UP.ordinal()]);
                    // Same corners as the top in reverse order, so this face points down.
                    quad(x, y0, ze, x, y0, z, xe, y0, z, xe, y0, ze,
                            0, -1, 0, frac(x), frac(z), frac(x) + (xe - x), frac(z) + (ze - z),
                            lights[Direction.DOWN.ordinal()]);
                }
            }
            // Sides: vertical strips along x (north/south) and z (west/east), whole blocks up.
            for (float y = y0; y < y1; y = next(y, y1)) {
                float ye = next(y, y1);
                // V decreases upward, so the top of a strip has the smaller V.
                float v0 = topV(ye);
                // Example: a strip from 1.002 to 2 gets V 0 to 0.998; one from 2 to 2.5 gets 0.5
                // to 1.
                float v1 = v0 + (ye - y);
                for (float x = x0; x < x1; x = next(x, x1)) {
                    float xe = next(x, x1);
                    float u0 = frac(x), u1 = u0 + (xe - x);
                    quad(xe, ye, z0, xe, y, z0, x, y, z0, x, ye, z0,
                            0, 0, -1, u0, v0, u1, v1, lights[Direction.NORTH.ordinal()]);
                    quad(x, ye, z1, x, y, z1, xe, y, z1, xe, ye, z1,
                            0, 0, 1, u0, v0, u1, v1, lights[Direction.SOUTH.ordinal()]);
                }
                for (float z = z0; z < z1; z = next(z, z1)) {
                    float ze = next(z, z1);
                    float u0 = frac(z), u1 = u0 + (ze - z);
                    quad(x0, ye, z, x0, y, z, x0, y, ze, x0, ye, ze,
                            -1, 0, 0, u0, v0, u1, v1, lights[Direction.WEST.ordinal()]);
                    quad(x1, ye, ze, x1, y, ze, x1, y, z, x1, ye, z,
                            1, 0, 0, u0, v0, u1, v1, lights[Direction.EAST.ordinal()]);
                }
            }
        }

        /** One textured quad over the UV box {@code u0v0 .. u1v1}. */
        private void quad(float x1, float y1, float z1, float x2, float y2, float z2,
                          float x3, float y3, float z3, float x4, float y4, float z4,
                          float nx, float ny, float nz,
                          float u0, float v0, float u1, float v1, int light) {
            // UVs here are 0..1 fractions of one tile, mapped into the sprite's region of the
            // atlas.
            float minU = sprite.getU(u0), maxU = sprite.getU(u1);
            float minV = sprite.getV(v0), maxV = sprite.getV(v1);
            vertex(x1, y1, z1, minU, minV, nx, ny, nz, light);
            vertex(x2, y2, z2, minU, maxV, nx, ny, nz, light);
            vertex(x3, y3, z3, maxU, maxV, nx, ny, nz, light);
            vertex(x4, y4, z4, maxU, minV, nx, ny, nz, light);
        }

        private void vertex(float x, float y, float z, float u, float v,
                            float nx, float ny, float nz, int light) {
            buffer.addVertex(pose, x, y, z).setColor(tint).setUv(u, v).setOverlay(overlay)
                    .setLight(light).setNormal(pose, nx, ny, nz);
        }
    }
}
