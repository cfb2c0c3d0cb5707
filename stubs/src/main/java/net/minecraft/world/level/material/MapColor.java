// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0, 0), GRASS = new MapColor(1, 0x7FB238), SAND = new MapColor(2, 0xF7E9A3),
            WOOL = new MapColor(3, 0xC7C7C7), FIRE = new MapColor(4, 0xFF0000), ICE = new MapColor(5, 0xA0A0FF),
            METAL = new MapColor(6, 0xA7A7A7), PLANT = new MapColor(7, 0x007C00), SNOW = new MapColor(8, 0xFFFFFF),
            CLAY = new MapColor(9, 0xA4A8B8), DIRT = new MapColor(10, 0x976D4D), STONE = new MapColor(11, 0x707070),
            WATER = new MapColor(12, 0x4040FF), WOOD = new MapColor(13, 0x8F7748), QUARTZ = new MapColor(14, 0xFFFCF5),
            COLOR_ORANGE = new MapColor(15, 0xD87F33), NETHER = new MapColor(35, 0x700200), DEEPSLATE = new MapColor(59, 0x646464);

    public final int id, col;

    /**
     * Unlike the game's, it skips the 0–63 id check and the table by id.
     */
    private MapColor(int id, int col) { this.id = id; this.col = col; }
}
