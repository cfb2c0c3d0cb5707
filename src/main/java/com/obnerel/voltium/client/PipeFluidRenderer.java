package com.obnerel.voltium.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.obnerel.voltium.pipe.FluidPipeBlock;
import com.obnerel.voltium.pipe.FluidPipeBlockEntity;
import com.obnerel.voltium.pipe.PipeConnection;
import com.obnerel.voltium.pipe.PipeTier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Draws the fluid shown in a pipe as boxes textured with the fluid's still
 * sprite and tinted to match, filled up to the shown level: one straight run
 * for a straight pipe, otherwise a core plus an arm per connected side.
 */
public class PipeFluidRenderer implements BlockEntityRenderer<FluidPipeBlockEntity> {

    public PipeFluidRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(FluidPipeBlockEntity pipe, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        FluidStack fluid = pipe.shownFluid();
        int level = pipe.shownLevel();
        if (fluid.isEmpty() || level <= 0) return;

        IClientFluidTypeExtensions client = IClientFluidTypeExtensions.of(fluid.getFluid());
        ResourceLocation texture = client.getStillTexture(fluid);
        if (texture == null) return;
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(texture);

        int tint = client.getTintColor(fluid);
        // A tint with a zero alpha byte is drawn as opaque; otherwise the fluid would be
        // invisible.
        if ((tint >>> 24) == 0) tint |= 0xFF000000;

        // A glowing fluid raises block light to its own level while keeping
        // real block light where it is brighter.
        int emissive = fluid.getFluid().getFluidType().getLightLevel(fluid);
        if (emissive > 0) {
            light = LightTexture.pack(
                    Math.max(LightTexture.block(light), emissive),
                    LightTexture.sky(light));
        }

        // The shown level runs 0..8; for example, level 4 gives 0.5.
        float fullness = level / 8f;
        BlockState state = pipe.getBlockState();
        // Only a FluidPipeBlock supplies the tier that sets the sizes.
        if (!(state.getBlock() instanceof FluidPipeBlock block)) return;
        PipeTier tier = block.tier();

        float lo = tier.armFluid();
        float hi = 16f - lo;
        // Bounds of the junction core and the length of each arm.
        float core = tier.coreFluid();
        float end = 16f - core;
        float cap  = tier.core();
        // The horizontal surface height in pixels; for example, with lo = 6 (so hi = 10) and level
        // 4, top = 6 + 4 * 0.5 = 8.
        float top  = lo + (hi - lo) * fullness;

        VertexConsumer buffer = buffers.getBuffer(Sheets.cutoutBlockSheet());
        PoseStack.Pose last = pose.last();
        Box segment = new Box(buffer, last, sprite, tint, light, overlay);

        Direction.Axis through = FluidPipeBlock.straightAxis(state);
        if (through == Direction.Axis.Z) {
            // A straight run covers the full block length and leaves its ends open along the axis,
            // so neighbouring runs join without caps.
            segment.draw(lo, lo, 0, hi, top, 16f, Direction.Axis.Z);
            return;
        }
        if (through == Direction.Axis.X) {
            segment.draw(0, lo, lo, 16f, top, hi, Direction.Axis.X);
            return;
        }
        // A vertical run fills from the bottom; its ends open only when full.
        if (through == Direction.Axis.Y) {
            // The column rises 16 * fullness pixels, so level 4 reaches 8. Below full, the top
            // face stays as the surface.
            segment.draw(lo, 0, lo, hi, 16f * fullness, hi, level >= 8 ? Direction.Axis.Y : null);
            return;
        }

        // Junction: the core, then an arm toward each connected side.
        segment.draw(core, core, core, end, core + (end - core) * fullness, end, null);
        for (Direction side : Direction.values()) {
            if (!state.getValue(FluidPipeBlock.SIDES.get(side)).connected()) continue;
            switch (side) {
                // Each arm runs from the block edge to depth cap and stays open along its axis
                // where it meets the neighbour.
                case NORTH -> segment.draw(lo, lo, 0,   hi, top, cap, Direction.Axis.Z);
                case SOUTH -> segment.draw(lo, lo, 16f - cap, hi, top, 16f, Direction.Axis.Z);
                case WEST  -> segment.draw(0,   lo, lo, cap, top, hi, Direction.Axis.X);
                case EAST  -> segment.draw(16f - cap, lo, lo, 16f, top, hi, Direction.Axis.X);
                // The upward arm shows only when the pipe is full.
                case UP    -> { if (level >= 8) segment.draw(lo, 16f - cap, lo, hi, 16f, hi, Direction.Axis.Y); }
                // The downward arm is always full height, whatever the level.
                case DOWN  -> segment.draw(lo, 0, lo, hi, cap, hi, Direction.Axis.Y);
            }
        }
    }

    /**
     * Draws axis-aligned boxes given in block pixels. Sprite UVs follow the
     * position in the block, so neighbouring boxes line up.
     */
    private record Box(VertexConsumer buffer, PoseStack.Pose pose, TextureAtlasSprite sprite,
                       int tint, int light, int overlay) {

        void draw(float x0, float y0, float z0, float x1, float y1, float z1, Direction.Axis hollow) {
            // Converts block pixels to block units.
            float ax = x0 / 16, ay = y0 / 16, az = z0 / 16;
            float bx = x1 / 16, by = y1 / 16, bz = z1 / 16;
            // Faces across the open axis are skipped. On the side faces V
            // runs downward from the top of the block.
            if (hollow != Direction.Axis.Y) {
                // Top and bottom UVs come from the x,z pixel position, so adjacent boxes continue
                // the same texture.
                quad(ax, by, az,  ax, by, bz,  bx, by, bz,  bx, by, az,  0, 1, 0,  x0, z0, x1, z1); // top
                quad(ax, ay, bz,  ax, ay, az,  bx, ay, az,  bx, ay, bz,  0,-1, 0,  x0, z0, x1, z1); // bottom
            }
            if (hollow != Direction.Axis.Z) {
                // V is 16 - y, so V = 0 sits at the top of the block.
                quad(bx, by, az,  bx, ay, az,  ax, ay, az,  ax, by, az,  0, 0,-1,  x0, 16-y1, x1, 16-y0); // north
                quad(ax, by, bz,  ax, ay, bz,  bx, ay, bz,  bx, by, bz,  0, 0, 1,  x0, 16-y1, x1, 16-y0); // south
            }
            if (hollow != Direction.Axis.X) {
                quad(ax, by, az,  ax, ay, az,  ax, ay, bz,  ax, by, bz, -1, 0, 0,  z0, 16-y1, z1, 16-y0); // west
                quad(bx, by, bz,  bx, ay, bz,  bx, ay, az,  bx, by, az,  1, 0, 0,  z0, 16-y1, z1, 16-y0); // east
            }
        }

        /** {@code u0,v0..u1,v1} are the face's sprite coordinates in pixels. */
        private void quad(float x1, float y1, float z1,  float x2, float y2, float z2,
                          float x3, float y3, float z3,  float x4, float y4, float z4,
                          float nx, float ny, float nz,
                          float u0, float v0, float u1, float v1) {
            // Pixel coordinates are scaled to 0..1 of the sprite before being mapped into the
            // atlas.
            float left = sprite.getU(u0 / 16), right = sprite.getU(u1 / 16);
            float near = sprite.getV(v0 / 16), far   = sprite.getV(v1 / 16);
            // Vertices 1 and 4 take v0 and vertices 2 and 3 take v1; vertices 1 and 2 take u0.
            vertex(x1, y1, z1, left,  near, nx, ny, nz);
            vertex(x2, y2, z2, left,  far,  nx, ny, nz);
            vertex(x3, y3, z3, right, far,  nx, ny, nz);
            vertex(x4, y4, z4, right, near, nx, ny, nz);
        }

        private void vertex(float x, float y, float z, float u, float v,
                            float nx, float ny, float nz) {
            buffer.addVertex(pose, x, y, z)
                    .setColor(tint)
                    .setUv(u, v)
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(pose, nx, ny, nz);
        }
    }
}
