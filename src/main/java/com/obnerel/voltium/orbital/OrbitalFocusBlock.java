/*
 * Provides the array's beam focus block as a multiblock part that casts no shade, blocks no
 * skylight, and has no occlusion or visual shape.
 */
package com.obnerel.voltium.orbital;

import com.obnerel.voltium.multiblock.MultiblockPartBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The beam focus: lets skylight through, casts no shade and has no occlusion or visual shape. */
public class OrbitalFocusBlock extends MultiblockPartBlock {

    public OrbitalFocusBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // An empty occlusion shape lets neighbouring faces render through it.
        return Shapes.empty();
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        // Skylight passes straight down, so the focus does not darken the cells below.
        return true;
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        // Full brightness keeps the block from darkening nearby ambient occlusion.
        return 1.0F;
    }

    @Override
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An empty visual shape leaves no outline or visual box for the block.
        return Shapes.empty();
    }
}
