/*
 * Supplies the block for a multiblock controller: each placed block gets a
 * ZpeControllerBlockEntity, and its outline depends on the FORMED and FACING block-state values.
 * While unformed it is a plain cube. Once formed, its outline also covers an extra slab on the
 * facing side, taken from a map filled once when the class loads. Occlusion stays a full cube in
 * every state.
 */
package com.obnerel.voltium.zpe;

import com.obnerel.voltium.multiblock.MultiblockControllerBlock;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class ZpeControllerBlock extends MultiblockControllerBlock {

  public ZpeControllerBlock(BlockBehaviour.Properties properties) {
    super(properties);
  }

  @Override
  public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
    return new ZpeControllerBlockEntity(pos, state);
  }

  @Override
  protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
    // An unformed controller is a plain cube whatever its facing.
    if (!state.getValue(FORMED)) return Shapes.block();
    // A facing with no entry in the map falls back to the plain cube rather than null.
    return FORMED_SHAPES.getOrDefault(state.getValue(FACING), Shapes.block());
  }

  // The outline of a formed controller, one shape per facing: the full block plus an extension
  // on the facing side.
  private static final Map<Direction, VoxelShape> FORMED_SHAPES = new EnumMap<>(Direction.class);

  static {
    // Block.box uses 1/16-block units, so this slab reaches 5.5 units past the north face (z from
    // -5.5 to 0) and rises to 19, which is 3 units above the block's top.
    FORMED_SHAPES.put(Direction.NORTH, Shapes.or(Shapes.block(), Block.box(0, 0, -5.5, 16, 19, 0)));
    FORMED_SHAPES.put(Direction.SOUTH, Shapes.or(Shapes.block(), Block.box(0, 0, 16, 16, 19, 21.5)));
    FORMED_SHAPES.put(Direction.WEST, Shapes.or(Shapes.block(), Block.box(-5.5, 0, 0, 0, 19, 16)));
    FORMED_SHAPES.put(Direction.EAST, Shapes.or(Shapes.block(), Block.box(16, 0, 0, 21.5, 19, 16)));
  }

  // Occlusion stays a plain full block regardless of the formed outline.
  @Override
  protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
    return Shapes.block();
  }
}
