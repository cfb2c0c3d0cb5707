package com.obnerel.voltium.zpe;

import com.obnerel.voltium.multiblock.BuildPlan;
import com.obnerel.voltium.multiblock.Frame;
import com.obnerel.voltium.multiblock.LayoutShape;
import com.obnerel.voltium.multiblock.LoadedBlocks;
import com.obnerel.voltium.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The ZPE tower: a shell 7x7 horizontally and 41-47 tall (odd heights only), with a single core
 * column down the middle and plate layers every fourth block.
 * <p>
 * Top and bottom layers are solid shell. Below {@code PORT_LAYERS} the non-corner walls may hold
 * ports, and the controller sits in the middle of one wall on {@code CONTROLLER_LAYER}.
 */
public final class ZpeShape {

  public static final int SIDE = 7;
  public static final int MIN_HEIGHT = 41;
  public static final int MAX_HEIGHT = 47;
  public static final int CONTROLLER_LAYER = 1;
  public static final int PORT_LAYERS = 3;
  public static final int PLATE_EVERY = 4;
  /**
   * Middle index of the 7-wide side, (SIDE - 1) / 2; the core column and the controller sit on it.
   */
  public static final int MID = 3;

  private static final LayoutShape.Cell WALL = LayoutShape.Cell.of(ZpeShape::isShell);
  private static final LayoutShape.Cell PORT_WALL = WALL.orPort();
  private static final LayoutShape.Cell CONTROLLER = PORT_WALL.orController();
  private static final LayoutShape.Cell CORE = LayoutShape.Cell.of(ZpeShape::isCore).inside();
  private static final LayoutShape.Cell PLATE = LayoutShape.Cell.of(ZpeShape::isPlate).inside();
  private static final LayoutShape.Cell HOLLOW =
      LayoutShape.Cell.of((Predicate<BlockState>) BlockBehaviour.BlockStateBase::isAir).inside();


  public static final LayoutShape SHAPE = new LayoutShape(
      MAX_HEIGHT,
      CONTROLLER_LAYER,
      ZpeShape::isPort,
      ZpeShape::locate,
      ZpeShape::cell
  );

  private ZpeShape() {}

  public static boolean isShell(BlockState state) {
    return state.is(ModBlocks.ZPE_CASING.get()) || state.is(ModBlocks.ZPE_GLASS.get());
  }

  public static boolean isPort(BlockState state) {
    return state.is(ModBlocks.ZPE_PORT.get());
  }

  public static boolean isPlate(BlockState state) {
    return state.is(ModBlocks.ZPE_PLATE.get());
  }

  public static boolean isCore(BlockState state) {
    return state.is(ModBlocks.ZPE_CORE.get());
  }

  public static boolean isGlowing(BlockState state) {
    return isPlate(state) || isCore(state);
  }

  public static boolean isHeight(int height) {
    // Odd heights in range only: 41, 43, 45 or 47.
    return height >= MIN_HEIGHT && height <= MAX_HEIGHT && (height & 1) == 1;
  }

  /** Plate layers run every {@code PLATE_EVERY} blocks along the core. */
  public static boolean isPlateLayer(int height, int u) {
    // Layers 0 and height - 1 are solid shell. For height 41 this gives layers 4, 8, ..., 36, nine
    // in all, as plateLayers(41) = 39 / 4.
    return u >= 1 && u <= height - 2 && u % PLATE_EVERY == 0;
  }

  public static int plateLayers(int height) {
    return (height - 2) / PLATE_EVERY;
  }


  /**
   * Places the frame around the controller, which sits in the middle of the first wall across
   * and one layer above the bottom; the core lies three blocks away in {@code along}.
   */
  public static Frame frame(BlockPos controller, Direction facing, int height) {
    Direction along = facing.getOpposite();
    Direction across = along.getClockWise();

    // Origin is the corner a = 0, c = 0, u = 0, so the controller lands at a = 0, c = MID, u =
    // CONTROLLER_LAYER, where cell expects it.
    return new Frame(
        controller.relative(across, -MID).below(CONTROLLER_LAYER),
        along, across, Direction.UP, SIDE, SIDE, height
    );
  }

  public static BlockPos core(Frame frame, int u) {
    return frame.at(MID, MID, u);
  }

  public static BlockPos[] glowing(Frame frame) {
    List<BlockPos> cells = new ArrayList<>();

    for (int u = 1; u <= frame.height() - 2; u++) {
      cells.add(core(frame, u));

      if (!isPlateLayer(frame.height(), u)) continue;

      // The 5 x 5 interior minus the core gives 24 plate cells per plate layer; height 41 yields
      // 39 core cells plus 9 x 24 plate cells.
      for (int c = 1; c < SIDE - 1; c++) {
        for (int a = 1; a < SIDE - 1; a++) {
          if (a == MID && c == MID) continue;
          cells.add(frame.at(a, c, u));
        }
      }
    }

    return cells.toArray(new BlockPos[0]);
  }

  /**
   * Which {@link #glowing} cells flicker, in the same order. Three of every four plate cells
   * flicker.
   */
  public static boolean[] flickering(Frame frame) {
    List<Boolean> lit = new ArrayList<>();

    // Must visit cells in exactly the order glowing does, or the flags stop matching the
    // positions.
    for (int u = 1; u <= frame.height() - 2; u++) {
      lit.add(false); // the core never flickers

      if (!isPlateLayer(frame.height(), u)) continue;

      int plate = 0;
      for (int c = 1; c < SIDE - 1; c++) {
        for (int a = 1; a < SIDE - 1; a++) {
          if (a == MID && c == MID) continue;
          // The count restarts on each layer; cells 0, 4, 8, ... stay steady, so 18 of 24 flicker.
          lit.add(plate++ % 4 != 0);
        }
      }
    }

    boolean[] result = new boolean[lit.size()];
    for (int i = 0; i < result.length; i++) result[i] = lit.get(i);
    return result;
  }

  /** Whether {@code pos} lies within the frame's bounds. */
  public static boolean isPart(@Nullable Frame frame, BlockPos pos) {
    // Checks bounds only, not the block at pos; false when there is no frame.
    return frame != null && frame.bounds().isInside(pos);
  }

  /**
   * Walks up the core column from the controller's layer to find the tower height.
   */
  private static LayoutShape.Located locate(LoadedBlocks blocks, BlockPos controller, Direction facing) {
    // Only horizontal facings can form; a vertical one reports just the controller.
    if (facing.getAxis().isVertical()) return LayoutShape.Located.controller(controller);
    
    BlockPos start = controller.relative(facing.getOpposite(), MID);
    BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
    
    for (int cores = 0; ; cores++) {
      BlockState state = blocks.get(pos.setWithOffset(start, 0, cores, 0));
      
      if (state == null) return LayoutShape.Located.unloaded(pos);
      if (!isCore(state)) {
        // No core at all is a missing core. Otherwise the first non-core is the top shell: with
        // MID 3 the height is cores + 2, e.g. 39 cores give 41.
        return cores == 0
            ? LayoutShape.Located.missing(pos, ZpeShape::isCore, state)
            : size(controller, facing, pos, cores + MID - 1);
      }
      
      // A 46th core exceeds the tallest tower's 45, so that spot must be shell instead.
      if (cores == MAX_HEIGHT - 2) return LayoutShape.Located.missing(pos, ZpeShape::isShell, state);
    }
  }

  private static LayoutShape.Located size(BlockPos controller, Direction facing, BlockPos at, int height) {
    if (isHeight(height)) return LayoutShape.Located.at(frame(controller, facing, height));
    
    return LayoutShape.Located.size(at, height, MIN_HEIGHT, MAX_HEIGHT, true, PORT_LAYERS);
  }

  /**
   * The expected cell at a frame position: shell on the top, bottom and outer walls (with ports
   * and the controller allowed low on the non-corner walls), core, plates or air inside.
   */
  private static LayoutShape.Cell cell(Frame frame, int a, int c, int u) {
    int last = SIDE - 1;
    if (u == 0 || u == frame.height() - 1) return WALL;
    
    boolean wallA = a == 0 || a == last;
    boolean wallC = c == 0 || c == last;
    
    if (!wallA && !wallC) {
      if (a == MID && c == MID) return CORE;
      return isPlateLayer(frame.height(), u) ? PLATE : HOLLOW;
    }
    
    // Corners and every wall layer from PORT_LAYERS up must be plain shell; ports fit only on
    // layers 1 and 2.
    if ((wallA && wallC) || u >= PORT_LAYERS) return WALL;
    return a == 0 && c == MID && u == CONTROLLER_LAYER ? CONTROLLER : PORT_WALL;
  }

  public static BuildPlan plan(BlockPos controller, Direction facing, int height) {
    Frame frame = frame(controller, facing, height);
    
    BlockState casing = ModBlocks.ZPE_CASING.get().defaultBlockState();
    BlockState port = ModBlocks.ZPE_PORT.get().defaultBlockState();
    BlockState core = ModBlocks.ZPE_CORE.get().defaultBlockState();
    BlockState plate = ModBlocks.ZPE_PLATE.get().defaultBlockState();

    return BuildPlan.of(SHAPE, frame, controller, (a, c, u) -> {
      LayoutShape.Cell cell = cell(frame, a, c, u);
      
      if (cell == CORE) return BuildPlan.Ghost.key(core);
      if (cell == PLATE) return BuildPlan.Ghost.key(plate);
      if (cell == HOLLOW) return BuildPlan.Ghost.EMPTY;
      
      // The middle of the far wall on the controller layer gets a port; every other shell cell
      // gets casing.
      return BuildPlan.Ghost.of(a == SIDE - 1 && c == MID && u == CONTROLLER_LAYER ? port : casing);
    });
  }
}
