// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final ModelManager modelManager;
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public BlockRenderDispatcher(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    public ModelBlockRenderer getModelRenderer() {
        return modelRenderer;
    }

    /** Stand-in: every block state is drawn as a plain cube. */
    public BakedModel getBlockModel(BlockState state) {
        return modelManager.getBlockModel();
    }
}
