// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level;

import java.util.function.BiFunction;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public interface BlockGetter {
    @Nullable BlockEntity getBlockEntity(BlockPos pos);
    BlockState getBlockState(BlockPos pos);
    default FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    default int getLightEmission(BlockPos pos) { return getBlockState(pos).getLightEmission(); }

    /**
     * Walks the blocks a line from one point to another passes through, in order, and gives each to the tester
     * until it answers non-null; answers onFail's value when it never does.
     */
    static <T, C> T traverseBlocks(Vec3 from, Vec3 to, C context, BiFunction<C, BlockPos, T> tester, Function<C, T> onFail) {
        if (from.equals(to)) return onFail.apply(context);
        // The line runs between the two points exactly as given. The game first nudges each end
        // 1.0E-7 toward the other before stepping.
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int ex = (int) Math.floor(to.x), ey = (int) Math.floor(to.y), ez = (int) Math.floor(to.z);
        int sx = dx > 0 ? 1 : dx < 0 ? -1 : 0, sy = dy > 0 ? 1 : dy < 0 ? -1 : 0, sz = dz > 0 ? 1 : dz < 0 ? -1 : 0;
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / dx, tdy = sy == 0 ? Double.MAX_VALUE : sy / dy, tdz = sz == 0 ? Double.MAX_VALUE : sz / dz;
        double tx = sx == 0 ? Double.MAX_VALUE : (sx > 0 ? (x + 1 - from.x) : (from.x - x)) * tdx;
        double ty = sy == 0 ? Double.MAX_VALUE : (sy > 0 ? (y + 1 - from.y) : (from.y - y)) * tdy;
        double tz = sz == 0 ? Double.MAX_VALUE : (sz > 0 ? (z + 1 - from.z) : (from.z - z)) * tdz;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, y, z);
        T r = tester.apply(context, p);
        if (r != null) return r;
        int guard = Math.abs(ex - x) + Math.abs(ey - y) + Math.abs(ez - z) + 3;
        while ((x != ex || y != ey || z != ez) && guard-- > 0) {
            if (tx <= ty && tx <= tz) { if (tx > 1) break; x += sx; tx += tdx; }
            else if (ty <= tz) { if (ty > 1) break; y += sy; ty += tdy; }
            else { if (tz > 1) break; z += sz; tz += tdz; }
            r = tester.apply(context, p.set(x, y, z));
            if (r != null) return r;
        }
        return onFail.apply(context);
    }
}
