package com.obnerel.voltium.singularity;

import com.obnerel.voltium.multiblock.BuildPlan;
import com.obnerel.voltium.multiblock.Formation;
import com.obnerel.voltium.multiblock.Frame;
import com.obnerel.voltium.multiblock.LoadedBlocks;
import com.obnerel.voltium.multiblock.MultiblockShape;
import com.obnerel.voltium.multiblock.Problem;
import com.obnerel.voltium.multiblock.StructureScan;
import com.obnerel.voltium.registry.ModBlocks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The singularity cage: a cube frame of odd side 25..47. Its edges are frame
 * blocks (the bottom edges may also hold ports), and every face wears a
 * centered cross: a 3x3 patch (center = emitter, the rest = lenses) with frame
 * arms running along the face's middle lines. The controller sits on the front
 * bottom edge.
 *
 * <p>{@link #SHAPE} accepts sides from 41, {@link #TEST_SHAPE} from 25.
 */
public final class SingularityShape implements MultiblockShape {

	/**
	 * Sides must be odd so that each face has a single middle cell for its emitter.
	 */
	public static final int MIN_SIDE = 41;
	public static final int MAX_SIDE = 47;
	public static final int TEST_MIN_SIDE = 25;
	/**
	 * The radius of the air sphere. At the smallest side, 25, the centre is 12 and the sphere
	 * spans cells 1..23, just inside the shell.
	 */
	public static final int FREE_RADIUS = 11;

	/**
	 * Kinds are packed into the top byte of each part entry. NONE must stay 0, because it marks
	 * cells that are not parts.
	 */
	public static final int NONE = 0;
	public static final int EDGE = 1;
	public static final int LOWER_EDGE = 2;
	public static final int CROSS = 3;
	public static final int EMITTER = 4;
	public static final int LENS = 5;

	public static final SingularityShape SHAPE = new SingularityShape(MIN_SIDE);
	public static final SingularityShape TEST_SHAPE = new SingularityShape(TEST_MIN_SIDE);

	/**
	 * Keyed by side alone, so SHAPE and TEST_SHAPE share entries. The cached arrays are handed out
	 * as they are and must not be modified.
	 */
	private static final ConcurrentHashMap<Integer, int[]> PARTS = new ConcurrentHashMap<>();
	private static final ConcurrentHashMap<Integer, int[]> FREE = new ConcurrentHashMap<>();
	private final int minSide;

	private SingularityShape(int minSide) {
		this.minSide = minSide;
	}

	public static boolean isFrame(BlockState state) {
		return state.is(ModBlocks.SINGULARITY_FRAME.get());
	}

	public static boolean isPort(BlockState state) {
		return state.is(ModBlocks.SINGULARITY_PORT.get());
	}

	public static boolean isEmitter(BlockState state) {
		return state.is(ModBlocks.SINGULARITY_EMITTER.get());
	}

	public static boolean isLens(BlockState state) {
		return state.is(ModBlocks.SINGULARITY_LENS.get());
	}

	/** Any side this shape builds, named or not. */
	public static boolean isSide(int side) {
		// Unlike accepts, this ignores the shape's minimum and takes every side either shape
		// builds.
		return side >= TEST_MIN_SIDE && side <= MAX_SIDE && (side & 1) == 1;
	}

	/** The sides this shape builds. */
	public boolean accepts(int side) {
		return side >= minSide && side <= MAX_SIDE && (side & 1) == 1;
	}

	/** How far from the controller a part of the largest cage can lie. */
	@Override
	public int reach() {
		// The largest side is 47, so no part lies more than 46 cells from the controller on any
		// axis.
		return 46;
	}

	/**
	 * The cage's local frame: its front face toward {@code facing}, the
	 * controller {@code left} cells across from the origin, {@code side} per edge.
	 */
	public static Frame frame(BlockPos controller, Direction facing, int left, int side) {
		// along points into the cage, opposite the controller's facing. The origin is shifted so
		// the controller sits at (0, left, 0).
		Direction along = facing.getOpposite();
		Direction across = along.getClockWise();
		return new Frame(controller.relative(across, -left), along, across, Direction.UP, side, side, side);
	}

	/** The center cell of the frame. */
	public static BlockPos center(Frame frame) {
		int mid = frame.length() / 2;
		return frame.at(mid, mid, mid);
	}

	/**
	 * What a grid cell is: {@link #NONE}, an {@link #EDGE} or {@link #LOWER_EDGE},
	 * or one of the cross cells, for a cube of {@code last + 1} per side.
	 */
	public static int kind(int last, int along, int across, int up) {
		boolean onA = along == 0 || along == last;
		boolean onC = across == 0 || across == last;
		boolean onU = up == 0 || up == last;
		// The number of bounding planes the cell lies on: two makes an edge, three a corner.
		int faces = (onA ? 1 : 0) + (onC ? 1 : 0) + (onU ? 1 : 0);
		if (faces >= 2) {
			// Only bottom edges, never corners, may hold a port.
			return up == 0 && faces == 2 ? LOWER_EDGE : EDGE;
		}
		if (faces == 0) {
			return NONE;
		}
		int mid = last / 2;
		// Maps the face cell to 2D coordinates on that face.
		int x = onA ? across : along;
		int y = onU ? across : up;
		// A cell within one of the middle on both axes is in the 3x3 emitter patch.
		if (Math.abs(x - mid) <= 1 && Math.abs(y - mid) <= 1) {
			return x == mid && y == mid ? EMITTER : LENS;
		}
		// The remaining cells on a face's middle lines form the arms, and they are checked like
		// edges.
		return x == mid || y == mid ? CROSS : NONE;
	}

	/** True when {@code pos} is a part cell of the cage in {@code frame}. */
	public static boolean isPart(@Nullable Frame frame, BlockPos pos) {
		if (frame == null) {
			return false;
		}
		int[] at = coordinates(frame, pos);
		int last = frame.length() - 1;
		// kind assumes in-range coordinates, so out-of-bounds cells are rejected first.
		if (at[0] < 0 || at[1] < 0 || at[2] < 0 || at[0] > last || at[1] > last || at[2] > last) {
			return false;
		}
		return kind(last, at[0], at[1], at[2]) != NONE;
	}

	private static int[] coordinates(Frame frame, BlockPos pos) {
		// along and across are horizontal and at right angles, so projecting the offset onto their
		// steps gives exact indices, negative for cells before the origin.
		int dx = pos.getX() - frame.origin().getX();
		int dz = pos.getZ() - frame.origin().getZ();
		return new int[] {
				dx * frame.along().getStepX() + dz * frame.along().getStepZ(),
				dx * frame.across().getStepX() + dz * frame.across().getStepZ(),
				pos.getY() - frame.origin().getY()
		};
	}

	/**
	 * The six emitter blocks, one per side, ordered to match {@link #inwards}: the
	 * center of each cross face.
	 */
	public static BlockPos[] emitters(Frame frame) {
		int last = frame.length() - 1;
		int mid = last / 2;
		return new BlockPos[] {
				frame.at(0, mid, mid),
				frame.at(last, mid, mid),
				frame.at(mid, 0, mid),
				frame.at(mid, last, mid),
				frame.at(mid, mid, 0),
				frame.at(mid, mid, last)
		};
	}

	/** The inward direction of each emitter side, same order as {@link #emitters}. */
	public static Direction[] inwards(Frame frame) {
		return new Direction[] {
				frame.along(),
				frame.along().getOpposite(),
				frame.across(),
				frame.across().getOpposite(),
				Direction.UP,
				Direction.DOWN
		};
	}

	/**
	 * The fifty-four knots, nine per face: the emitter at the face center and
	 * the eight lenses around it. Faces come in the order of {@link #inwards},
	 * lining up with {@link #knotInwards}.
	 */
	public static BlockPos[] knots(Frame frame) {
		int last = frame.length() - 1;
		int mid = last / 2;
		// Each face as its axis and its coordinate on that axis.
		int[][] faces = {{0, 0}, {0, last}, {1, 0}, {1, last}, {2, 0}, {2, last}};
		BlockPos[] knots = new BlockPos[54];
		int count = 0;
		// Each face yields its emitter first, then its eight lenses, which is why knotInwards can
		// use index / 9.
		for (int[] face : faces) {
			int[] at = {mid, mid, mid};
			at[face[0]] = face[1];
			knots[count++] = frame.at(at[0], at[1], at[2]);
			// These are the two axes that lie in the face.
			int first = (face[0] + 1) % 3;
			int second = (face[0] + 2) % 3;
			for (int dFirst = -1; dFirst <= 1; dFirst++) {
				for (int dSecond = -1; dSecond <= 1; dSecond++) {
					if (dFirst == 0 && dSecond == 0) {
						continue;
					}
					int[] cell = at.clone();
					cell[first] += dFirst;
					cell[second] += dSecond;
					knots[count++] = frame.at(cell[0], cell[1], cell[2]);
				}
			}
		}
		return knots;
	}

	/** The inward direction of each knot's face, same order as {@link #knots}. */
	public static Direction[] knotInwards(Frame frame) {
		Direction[] faces = inwards(frame);
		Direction[] inwards = new Direction[54];
		for (int i = 0; i < inwards.length; i++) {
			inwards[i] = faces[i / 9];
		}
		return inwards;
	}

	/** Every part cell of a side, packed with its kind. Pure size math, cached. */
	static int[] parts(int side) {
		return PARTS.computeIfAbsent(side, SingularityShape::listParts);
	}

	private static int[] listParts(int side) {
		int last = side - 1;
		// An upper bound of six faces of side squared cells, counting edge cells more than once.
		int[] found = new int[side * side * 6];
		int count = 0;
		for (int up = 0; up <= last; up++) {
			for (int across = 0; across <= last; across++) {
				for (int along = 0; along <= last; along++) {
					int kind = kind(last, along, across, up);
					if (kind != NONE) {
						// Eight bits per coordinate (sides reach only 47), with the kind in the
						// top byte, read back with >>> 24.
						found[count++] = along | across << 8 | up << 16 | kind << 24;
					}
					// Applies to rows that are neither top, bottom nor across-wall; the loop's
					// increment then lands on last. At side 25 this skips 23 cells per such row.
					if (along == 0 && up != 0 && up != last && across != 0 && across != last) {
						along = last - 1; // the interior is air: jump its length
					}
				}
			}
		}
		int[] parts = new int[count];
		System.arraycopy(found, 0, parts, 0, count);
		return parts;
	}

	/**
	 * The cells that must stay air: a sphere of radius eleven around the center
	 * plus the six lanes from each face center to it. Cached.
	 */
	public static int[] freeSpace(int side) {
		return FREE.computeIfAbsent(side, SingularityShape::listFreeSpace);
	}

	private static int[] listFreeSpace(int side) {
		int mid = (side - 1) / 2;
		int radius = FREE_RADIUS;
		java.util.Set<Integer> cells = new java.util.HashSet<>();
		// Room for the 23-wide cube around the sphere plus a bound for the lane cells.
		int[] list = new int[(2 * radius + 1) * (2 * radius + 1) * (2 * radius + 1) + 6 * side];
		int count = 0;
		for (int up = -radius; up <= radius; up++) {
			for (int across = -radius; across <= radius; across++) {
				for (int along = -radius; along <= radius; along++) {
					// Cells exactly at the radius belong to the sphere.
					if (along * along + across * across + up * up > radius * radius) {
						continue; // outside the sphere
					}
					int packed = (mid + along) | (mid + across) << 8 | (mid + up) << 16;
					cells.add(packed);
					list[count++] = packed;
				}
			}
		}
		// d starts at 1, leaving out the face cell itself. The set drops lane cells already inside
		// the sphere: at side 25 every lane cell is, while at side 47 (centre 23) d 1..11 adds 66
		// cells.
		for (int d = 1; d < mid; d++) { // the six lanes toward the center
			int[][] beams = {
					{d, mid, mid},
					{side - 1 - d, mid, mid},
					{mid, d, mid},
					{mid, side - 1 - d, mid},
					{mid, mid, d},
					{mid, mid, side - 1 - d},
			};
			for (int[] beam : beams) {
				int packed = beam[0] | beam[1] << 8 | beam[2] << 16;
				if (cells.add(packed)) {
					list[count++] = packed;
				}
			}
		}
		int[] free = new int[count];
		System.arraycopy(list, 0, free, 0, count);
		return free;
	}

	private static final java.util.function.Predicate<BlockState> FITS_EMITTER = SingularityShape::isEmitter;
	private static final java.util.function.Predicate<BlockState> FITS_LENS = SingularityShape::isLens;
	private static final java.util.function.Predicate<BlockState> FITS_LOWER_EDGE =
			state -> isFrame(state) || isPort(state);
	private static final java.util.function.Predicate<BlockState> FITS_EDGE = SingularityShape::isFrame;
	private static final java.util.function.Predicate<BlockState> FITS_FREE = net.minecraft.world.level.block.state.BlockBehaviour.BlockStateBase::isAir;

	private static java.util.function.Predicate<BlockState> fits(int kind) {
		return switch (kind) {
			case LOWER_EDGE -> FITS_LOWER_EDGE;
			case EMITTER -> FITS_EMITTER;
			case LENS -> FITS_LENS;
			// Edges and cross arms both need frame blocks.
			default -> FITS_EDGE;
		};
	}

	/**
	 * The cage's build plan for {@code side}, centered on the controller: every
	 * part with its ghost block (one port on the back bottom edge), then the free
	 * space as air slots. Emitter and lens slots carry the flag. The controller
	 * is left out.
	 */
	public static BuildPlan plan(BlockPos controller, Direction facing, int side) {
		int last = side - 1;
		int mid = last / 2;
		// The plan puts the controller in the middle of the front bottom edge, while a scan
		// accepts it anywhere along that edge.
		int left = mid; // centered: one rule for every size
		Frame frame = frame(controller, facing, left, side);
		BlockState edge = ModBlocks.SINGULARITY_FRAME.get().defaultBlockState();
		BlockState port = ModBlocks.SINGULARITY_PORT.get().defaultBlockState();
		BlockState emitter = ModBlocks.SINGULARITY_EMITTER.get().defaultBlockState();
		BlockState lens = ModBlocks.SINGULARITY_LENS.get().defaultBlockState();
		List<BuildPlan.Slot> slots = new ArrayList<>();
		for (int packed : parts(side)) {
			int along = packed & 0xff;
			int across = packed >> 8 & 0xff;
			int up = packed >> 16 & 0xff;
			int kind = packed >>> 24;
			// The controller's own cell is never part of the plan.
			if (along == 0 && across == left && up == 0) {
				continue;
			}
			BlockState ghost = switch (kind) {
				case EMITTER -> emitter;
				case LENS -> lens;
				// Exactly one port, in the middle of the back bottom edge, which kind() classes as
				// LOWER_EDGE.
				default -> along == last && across == mid && up == 0 ? port : edge;
			};
			slots.add(new BuildPlan.Slot(frame.at(along, across, up),
					ghost, fits(kind), kind == EMITTER || kind == LENS));
		}
		// Free-space slots come after all parts, carry no ghost block, and accept only air.
		for (int packed : freeSpace(side)) {
			slots.add(new BuildPlan.Slot(frame.at(packed & 0xff, packed >> 8 & 0xff, packed >> 16 & 0xff),
					null, FITS_FREE));
		}
		return new BuildPlan(frame, slots);
	}

	@Override
	public StructureScan begin(ServerLevel level, BlockPos controller, Direction facing) {
		return new Scan(new LoadedBlocks(level), controller.immutable(), facing);
	}

	/** The cage's persistent scan; see the interface for the contract. */
	private final class Scan implements StructureScan {

		private final LoadedBlocks blocks;
		private final BlockPos controller;
		private final Direction facing;
		private @Nullable Frame frame;
		private int[] parts = new int[0];
		private int next;
		private final Set<BlockPos> ports = new HashSet<>();
		private @Nullable Problem problem;

		Scan(LoadedBlocks blocks, BlockPos controller, Direction facing) {
			this.blocks = blocks;
			this.controller = controller;
			this.facing = facing;
		}

		@Override
		public Result advance(int budget) {
			blocks.forget();
			// The frame is settled once, and later calls resume from next.
			if (frame == null) {
				Result located = locate();
				if (located != Result.RUNNING) {
					return located;
				}
			}
			Frame frame = this.frame;
			// The controller's across index, which locate set to counts[0].
			int left = coordinates(frame, controller)[1];
			BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
			int done = 0;
			while (done < budget && next < parts.length) {
				int packed = parts[next];
				int along = packed & 0xff;
				int across = packed >> 8 & 0xff;
				int up = packed >> 16 & 0xff;
				int kind = packed >>> 24;
				// The controller cell is skipped but still counts against the budget.
				if (!(along == 0 && across == left && up == 0)) {
					BlockState state = blocks.get(frame.place(pos, along, across, up));
					// On an unloaded or wrong block next stays put, so the following call
					// re-checks this same cell.
					if (state == null) {
						problem = Problem.unloaded(pos);
						return Result.UNLOADED;
					}
					java.util.function.Predicate<BlockState> fits = fits(kind);
					if (!fits.test(state)) {
						problem = Problem.block(pos, fits, state);
						return Result.BROKEN;
					}
					// Ports are recorded only from bottom edges, the only place they are accepted.
					if (kind == LOWER_EDGE && isPort(state)) {
						ports.add(pos.immutable());
					}
				}
				done++;
				next++;
			}
			if (next < parts.length) {
				return Result.RUNNING;
			}
			return Result.FORMED;
		}

		/** Measures the front bottom edge on both sides of the controller to settle the frame. */
		private Result locate() {
			// A controller facing up or down cannot give a horizontal front edge.
			if (facing.getAxis().isVertical()) {
				problem = Problem.controller(controller);
				return Result.BROKEN;
			}
			Direction across = facing.getOpposite().getClockWise();
			int[] counts = new int[2];
			BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
			// Way 0 walks toward the frame's origin and way 1 away from it, each counting frame or
			// port blocks until something else turns up.
			for (int way = 0; way < 2; way++) {
				Direction step = way == 0 ? across.getOpposite() : across;
				// The count is capped per direction, so a run longer than the largest edge ends
				// with a side over MAX_SIDE.
				while (counts[way] < MAX_SIDE) {
					BlockState state = blocks.get(pos.setWithOffset(controller,
							step.getStepX() * (counts[way] + 1), 0, step.getStepZ() * (counts[way] + 1)));
					if (state == null) {
						problem = Problem.unloaded(pos);
						return Result.UNLOADED;
					}
					if (isFrame(state) || isPort(state)) {
						counts[way]++;
						continue;
					}
					// The block right beside the controller must be a frame or port on both sides.
					if (counts[way] == 0) {
						problem = Problem.block(pos, s -> isFrame(s) || isPort(s), state);
						return Result.BROKEN;
					}
					break;
				}
			}
			// For example, 20 cells to one side and 20 to the other, plus the controller, gives
			// 41.
			int side = counts[0] + counts[1] + 1;
			if (side > MAX_SIDE) {
				problem = Problem.tooLarge(controller, minSide, MAX_SIDE, true, 1);
				return Result.BROKEN;
			}
			if (counts[0] < 1 || counts[1] < 1 || !accepts(side)) {
				problem = Problem.size(controller, side, minSide, MAX_SIDE, true, 1);
				return Result.BROKEN;
			}
			// Using counts[0] as left puts the origin at the far end of the measured row.
			frame = frame(controller, facing, counts[0], side);
			parts = SingularityShape.parts(side);
			return Result.RUNNING;
		}

		@Override
		public Formation formation() {
			Frame frame = this.frame;
			// frame must be set, which happens before advance can report FORMED. The interior at
			// side 41 is 39³ = 59319 cells.
			int inside = (frame.length() - 2) * (frame.length() - 2) * (frame.length() - 2);
			// Ports are copied, so the formation does not share the scan's set.
			return new Formation(frame.bounds(), Set.copyOf(ports), inside, frame);
		}

		@Override
		public @Nullable Problem problem() {
			return problem;
		}
	}
}
