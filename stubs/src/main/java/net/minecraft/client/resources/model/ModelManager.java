// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

/** Keeps the texture atlases and the extra models registered through ModelEvent.RegisterAdditional. */
public class ModelManager {
    private final Map<ResourceLocation, TextureAtlas> atlases = new HashMap<>();
    private final Map<ModelResourceLocation, BakedModel> models = new LinkedHashMap<>();
    private BakedModel missingModel;
    private BakedModel blockModel;

    public BakedModel getModel(ModelResourceLocation location) {
        BakedModel model = models.get(location);
        return model == null ? getMissingModel() : model;
    }

    public BakedModel getMissingModel() {
        if (missingModel == null) {
            missingModel = new SimpleBakedModel(getAtlas(InventoryMenu.BLOCK_ATLAS).getSprite(null));
        }
        return missingModel;
    }

    public TextureAtlas getAtlas(ResourceLocation location) {
        return atlases.computeIfAbsent(location, TextureAtlas::new);
    }

    /** Stand-in: bakes a registered extra model as a plain cube on the sprite of the same id. */
    public void registerAdditional(ModelResourceLocation location) {
        models.computeIfAbsent(location, at -> new SimpleBakedModel(getAtlas(InventoryMenu.BLOCK_ATLAS).getSprite(at.id())));
    }


    /** Stand-in: the plain cube every block state is drawn with. */
    public BakedModel getBlockModel() {
        if (blockModel == null) {
            blockModel = new SimpleBakedModel(getAtlas(InventoryMenu.BLOCK_ATLAS).getSprite(ResourceLocation.withDefaultNamespace("block/stone")));
        }
        return blockModel;
    }
}
