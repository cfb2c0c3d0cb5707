// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    private Shapes() {}

    public static VoxelShape empty() { return EMPTY; }
    public static VoxelShape block() { return BLOCK; }
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        // Inverted bounds give the empty shape in this stub. Minecraft's Shapes.box throws
        // IllegalArgumentException for them and gives empty only for zero-size boxes.
        return x1 < x2 && y1 < y2 && z1 < z2 ? new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2))) : EMPTY;
    }
    public static VoxelShape create(AABB a) { return box(a.minX, a.minY, a.minZ, a.maxX, a.maxY, a.maxZ); }
    public static VoxelShape or(VoxelShape a, VoxelShape b) {
        List<AABB> l = new ArrayList<>(a.toAabbs());
        l.addAll(b.toAabbs());
        return new VoxelShape(l);
    }
    public static VoxelShape or(VoxelShape a, VoxelShape... rest) {
        VoxelShape s = a;
        for (VoxelShape r : rest) s = or(s, r);
        return s;
    }
}
