// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

public class ModelBlockRenderer {
    private static final Direction[] FACES_AND_NONE = {Direction.DOWN, Direction.UP, Direction.NORTH,
            Direction.SOUTH, Direction.WEST, Direction.EAST, null};

    /** Feeds every quad of the model, tinted, to the consumer. */
    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, @Nullable BlockState state, BakedModel model,
                            float red, float green, float blue, int packedLight, int packedOverlay,
                            ModelData modelData, @Nullable RenderType renderType) {
        RandomSource random = RandomSource.create();
        for (Direction face : FACES_AND_NONE) {
            random.setSeed(42L);
            for (BakedQuad quad : model.getQuads(state, face, random, modelData, renderType)) {
                // Unlike the game, which tints only quads that have a tint index and clamps the
                // colour to 0..1, this stub tints every quad unclamped.
                consumer.putBulkData(pose, quad, red, green, blue, 1.0F, packedLight, packedOverlay);
            }
        }
    }
}
