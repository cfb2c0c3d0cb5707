// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

public class Sheets {
    /**
     * Unlike the game, these render types are not bound to the block atlas texture.
     */
    private static final RenderType SOLID_BLOCK_SHEET = RenderType.plain("entity_solid", DefaultVertexFormat.NEW_ENTITY);
    private static final RenderType CUTOUT_BLOCK_SHEET = RenderType.plain("entity_cutout", DefaultVertexFormat.NEW_ENTITY);
    private static final RenderType TRANSLUCENT_CULL_BLOCK_SHEET = RenderType.plain("entity_translucent_cull", DefaultVertexFormat.NEW_ENTITY);

    public static RenderType solidBlockSheet() { return SOLID_BLOCK_SHEET; }

    public static RenderType cutoutBlockSheet() { return CUTOUT_BLOCK_SHEET; }

    public static RenderType translucentCullBlockSheet() { return TRANSLUCENT_CULL_BLOCK_SHEET; }
}
