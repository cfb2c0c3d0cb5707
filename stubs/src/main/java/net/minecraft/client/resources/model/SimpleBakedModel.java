// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.resources.model;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Stand-in's plain model: a unit cube, one quad per face, all on one sprite. */
public class SimpleBakedModel implements BakedModel {
    private final Map<Direction, List<BakedQuad>> faces = new EnumMap<>(Direction.class);

    public SimpleBakedModel(TextureAtlasSprite sprite) {
        for (Direction face : Direction.values()) {
            faces.put(face, List.of(new BakedQuad(corners(face, sprite), -1, face, sprite, true)));
        }
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random) {
        return side == null ? List.of() : faces.get(side);
    }

    private static int[] corners(Direction face, TextureAtlasSprite sprite) {
        int[] v = new int[32];
        float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        for (int i = 0; i < 4; i++) {
            // Walk the face's square: two coordinates follow the corner, the face's own axis stays fixed.
            float a = uv[i][0], b = uv[i][1];
            float fixed = face.getStepX() + face.getStepY() + face.getStepZ() > 0 ? 1 : 0;
            float x = face.getStepX() != 0 ? fixed : a;
            float y = face.getStepY() != 0 ? fixed : face.getStepX() != 0 ? a : b;
            float z = face.getStepZ() != 0 ? fixed : b;
            v[i * 8] = Float.floatToRawIntBits(x);
            v[i * 8 + 1] = Float.floatToRawIntBits(y);
            v[i * 8 + 2] = Float.floatToRawIntBits(z);
            v[i * 8 + 3] = -1;
            v[i * 8 + 4] = Float.floatToRawIntBits(sprite.getU(a));
            v[i * 8 + 5] = Float.floatToRawIntBits(sprite.getV(b));
        }
        return v;
    }
}
