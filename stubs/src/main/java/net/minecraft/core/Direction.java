// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.util.StringRepresentable;

/**
 * Lists the six faces in the game's order, so getOpposite pairs each face with its neighbour by
 * flipping the lowest ordinal bit. data2d is the horizontal index (south 0, west 1, north 2, east
 * 3), and it is -1 for up and down, which toYRot turns into 270.
 */
public enum Direction implements StringRepresentable {
    DOWN("down", Axis.Y, AxisDirection.NEGATIVE, 0, -1, 0, -1),
    UP("up", Axis.Y, AxisDirection.POSITIVE, 0, 1, 0, -1),
    NORTH("north", Axis.Z, AxisDirection.NEGATIVE, 0, 0, -1, 2),
    SOUTH("south", Axis.Z, AxisDirection.POSITIVE, 0, 0, 1, 0),
    WEST("west", Axis.X, AxisDirection.NEGATIVE, -1, 0, 0, 1),
    EAST("east", Axis.X, AxisDirection.POSITIVE, 1, 0, 0, 3);

    private final String name;
    private final Axis axis;
    private final AxisDirection axisDirection;
    private final Vec3i normal;
    private final int data2d;

    Direction(String name, Axis axis, AxisDirection ad, int x, int y, int z, int data2d) {
        this.name = name; this.axis = axis; this.axisDirection = ad; this.normal = new Vec3i(x, y, z); this.data2d = data2d;
    }

    public String getName() { return name; }
    @Override public String getSerializedName() { return name; }
    @Override public String toString() { return name; }
    public Axis getAxis() { return axis; }
    public AxisDirection getAxisDirection() { return axisDirection; }
    public int getStepX() { return normal.getX(); }
    public int getStepY() { return normal.getY(); }
    public int getStepZ() { return normal.getZ(); }
    public float toYRot() { return (data2d & 3) * 90f; }

    public Direction getOpposite() { return values()[ordinal() ^ 1]; }

    /** Turns around the Y axis, seen from above. */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }
    public Direction getCounterClockWise() {
        return switch (this) {
            case NORTH -> WEST; case WEST -> SOUTH; case SOUTH -> EAST; case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }
    public Direction getClockWise(Axis a) {
        return switch (a) {
            case Y -> this.axis == Axis.Y ? this : getClockWise();
            case X -> switch (this) { case UP -> NORTH; case NORTH -> DOWN; case DOWN -> SOUTH; case SOUTH -> UP; default -> this; };
            case Z -> switch (this) { case UP -> EAST; case EAST -> DOWN; case DOWN -> WEST; case WEST -> UP; default -> this; };
        };
    }

    public static Direction from2DDataValue(int i) {
        int k = Math.abs(i % 4);
        for (Direction d : Plane.HORIZONTAL) if (d.data2d == k) return d;
        throw new IllegalStateException();
    }
    public static Direction fromAxisAndDirection(Axis axis, AxisDirection dir) {
        for (Direction d : values()) if (d.axis == axis && d.axisDirection == dir) return d;
        throw new IllegalArgumentException("No such direction: " + axis + " " + dir);
    }
    public static Direction get(AxisDirection dir, Axis axis) { return fromAxisAndDirection(axis, dir); }
    public static Stream<Direction> stream() { return Arrays.stream(values()); }

    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X("x"), Y("y"), Z("z");
        private final String name;
        Axis(String name) { this.name = name; }
        public String getName() { return name; }
        @Override public String getSerializedName() { return name; }
        @Override public String toString() { return name; }
        public boolean isVertical() { return this == Y; }
        public int choose(int x, int y, int z) { return this == X ? x : this == Y ? y : z; }
        public double choose(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }
        @Override public boolean test(Direction d) { return d != null && d.getAxis() == this; }
    }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);
        private final int step;
        AxisDirection(int step) { this.step = step; }
        public AxisDirection opposite() { return this == POSITIVE ? NEGATIVE : POSITIVE; }
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);
        private final Direction[] faces;
        Plane(Direction... faces) { this.faces = faces; }
        @Override public Iterator<Direction> iterator() { return Arrays.asList(faces).iterator(); }
        public Stream<Direction> stream() { return Arrays.stream(faces); }
        @Override public boolean test(Direction d) { return d != null && Arrays.asList(faces).contains(d); }
        public int length() { return faces.length; }
    }
}
