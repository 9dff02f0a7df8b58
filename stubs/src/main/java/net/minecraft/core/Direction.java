// Stand-in for Minecraft's six block directions (host stand-in, not the real code).
package net.minecraft.core;

import java.util.Locale;

public enum Direction {
    DOWN(Axis.Y, AxisDirection.NEGATIVE), UP(Axis.Y, AxisDirection.POSITIVE),
    NORTH(Axis.Z, AxisDirection.NEGATIVE), SOUTH(Axis.Z, AxisDirection.POSITIVE),
    WEST(Axis.X, AxisDirection.NEGATIVE), EAST(Axis.X, AxisDirection.POSITIVE);

    private final Axis axis;
    private final AxisDirection axisDirection;

    Direction(Axis axis, AxisDirection axisDirection) { this.axis = axis; this.axisDirection = axisDirection; }

    /** Index 0..5 in the order DOWN, UP, NORTH, SOUTH, WEST, EAST. */
    public int m_122411_() { return ordinal(); }
    public static Direction m_122376_(int index) { return values()[Math.abs(index % 6)]; }

    public static Direction m_122387_(Axis axis, AxisDirection dir) {
        for (Direction d : values()) if (d.axis == axis && d.axisDirection == dir) return d;
        throw new IllegalArgumentException(axis + " " + dir);
    }

    public Axis m_122434_() { return axis; }
    public AxisDirection m_122421_() { return axisDirection; }
    public Direction m_122424_() { return m_122387_(axis, axisDirection == AxisDirection.POSITIVE ? AxisDirection.NEGATIVE : AxisDirection.POSITIVE); }

    /** Clockwise seen from above (north, east, south, west). */
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH;
            default -> throw new IllegalStateException("No clockwise of " + this);
        };
    }
    public Direction m_122428_() { return m_122427_().m_122424_(); }

    public int m_122429_() { return axis == Axis.X ? axisDirection.step : 0; }
    public int m_122430_() { return axis == Axis.Y ? axisDirection.step : 0; }
    public int m_122431_() { return axis == Axis.Z ? axisDirection.step : 0; }

    /** Lower-case name, e.g. "north". */
    public String m_122433_() { return name().toLowerCase(Locale.ROOT); }
    @Override public String toString() { return m_122433_(); }

    /**
     * Axis names print in upper case here (X), unlike Minecraft's Axis, whose toString gives the
     * lower-case name, so the message thrown by m_122387_ reads differently too.
     */
    public enum Axis {
        X, Y, Z;

        public boolean m_122478_() { return this == Y; }
        public boolean m_122479_() { return this != Y; }
        public int choose(int x, int y, int z) { return this == X ? x : this == Y ? y : z; }
    }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);

        final int step;

        AxisDirection(int step) { this.step = step; }
    }
}
