// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

/** A shape as a list of boxes in block units. */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public List<AABB> toAabbs() { return boxes; }
    public boolean isEmpty() { return boxes.isEmpty(); }
    public VoxelShape optimize() { return this; }
    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB b = boxes.get(0);
        for (AABB a : boxes) b = b.minmax(a);
        return b;
    }
    public VoxelShape move(double x, double y, double z) { return new VoxelShape(boxes.stream().map(a -> a.move(x, y, z)).toList()); }
    public double min(net.minecraft.core.Direction.Axis a) { AABB b = bounds(); return a.choose(b.minX, b.minY, b.minZ); }
    public double max(net.minecraft.core.Direction.Axis a) { AABB b = bounds(); return a.choose(b.maxX, b.maxY, b.maxZ); }
}
