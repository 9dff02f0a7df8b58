/*
 * Normalizes and holds a per-flag placement transform: a translation, three rotation angles in
 * degrees and three scale factors. The of factories clean raw input: each offset axis is clamped
 * to ±200 and the whole vector is then shortened to length 200, angles are wrapped into [0, 360),
 * and scales are clamped to [0.1, 10]. The record constructors store values unchanged.
 * rotationMatrix turns the stored angles into a 3x3 matrix, and the remaining methods are
 * read-only queries.
 */
package com.pelsara.flag;

/**
 * Per-flag transform: offset, rotation (degrees), and per-axis scale factors.
 *
 * <p>The 6-field constructor defaults scale to (1,1,1).
 * A canonical 9-field constructor also exists.
 */
public record FlagTransform(
        double dx, double dy, double dz,
        double rx, double ry, double rz,
        double su, double sv, double st
) {
    /**
     * Bounds each axis in clampAxis and also the vector length in clampOffset.
     */
    public static final double MAX_OFFSET = 200.0;
    public static final double SCALE_MIN = 0.1;
    public static final double SCALE_MAX = 10.0;

    /**
     * Does no clamping, so out-of-range values pass straight through; use of() for cleaned input.
     */
    public FlagTransform(double dx, double dy, double dz, double rx, double ry, double rz) {
        this(dx, dy, dz, rx, ry, rz, 1.0, 1.0, 1.0);
    }

    /** No transform: offset 0, rotation 0, scale 1. */
    public static final FlagTransform IDENTITY = new FlagTransform(0, 0, 0, 0, 0, 0);

    /**
     * Compares exactly, so a leftover such as 1e-12 counts as non-identity, while -0.0 still
     * equals 0.
     */
    public boolean isIdentity() {
        return dx == 0 && dy == 0 && dz == 0
                && rx == 0 && ry == 0 && rz == 0
                && !isScaled();
    }

    public boolean isScaled() {
        return su != 1.0 || sv != 1.0 || st != 1.0;
    }

    public double maxScale() {
        return Math.max(su, Math.max(sv, st));
    }

    public static double clampScale(double s) {
        // NaN or infinite input maps to the neutral 1.0 rather than to a bound; otherwise 0.05
        // becomes 0.1 and 25 becomes 10.
        if (Double.isNaN(s) || Double.isInfinite(s)) {
            return 1.0;
        }
        return Math.max(SCALE_MIN, Math.min(SCALE_MAX, s));
    }

    /**
     * Normalize angle to range [0, 360); NaN and infinities become 0.
     */
    public static double wrapDegrees(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return 0.0;
        }
        // Java's % keeps the dividend's sign, so -90 % 360 is -90, and adding 360 gives 270.
        double r = d % 360.0;
        if (r < 0.0) {
            r += 360.0;
        }
        // A tiny negative such as -1e-17 plus 360 rounds to exactly 360.0 in double, so this keeps
        // the upper bound exclusive.
        return (r >= 360.0) ? 0.0 : r;
    }

    public static double[] clampOffset(double x, double y, double z) {
        // Clamps each axis first, then rescales the length: (200, 200, 0) has length about 282.8,
        // k is about 0.707, and the result is about (141.4, 141.4, 0), keeping the direction.
        x = clampAxis(x);
        y = clampAxis(y);
        z = clampAxis(z);

        double len = Math.sqrt(x * x + y * y + z * z);
        if (len > MAX_OFFSET) {
            double k = MAX_OFFSET / len;
            x *= k;
            y *= k;
            z *= k;
        }
        return new double[]{x, y, z};
    }

    private static double clampAxis(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            return 0.0;
        }
        return Math.max(-MAX_OFFSET, Math.min(MAX_OFFSET, v));
    }

    /**
     * Bounds-safe factory method.
     */
    public static FlagTransform of(double dx, double dy, double dz, double rx, double ry, double rz) {
        return of(dx, dy, dz, rx, ry, rz, 1.0, 1.0, 1.0);
    }

    public static FlagTransform of(
            double dx, double dy, double dz,
            double rx, double ry, double rz,
            double su, double sv, double st
    ) {
        double[] o = clampOffset(dx, dy, dz);
        return new FlagTransform(
                o[0], o[1], o[2],
                wrapDegrees(rx), wrapDegrees(ry), wrapDegrees(rz),
                clampScale(su), clampScale(sv), clampScale(st)
        );
    }

    /**
     * Rz(rz)·Ry(ry)·Rx(rx), row-major 3x3.
     */
    public double[] rotationMatrix() {
        // Rows are stored consecutively, with the last row (-sy, cy·sx, cy·cx); applied to a
        // column vector, the matrix turns about X first, then Y, then Z. Unwrapped angles give the
        // same matrix, because sin and cos are periodic.
        double ax = Math.toRadians(rx), ay = Math.toRadians(ry), az = Math.toRadians(rz);
        double cx = Math.cos(ax), sx = Math.sin(ax);
        double cy = Math.cos(ay), sy = Math.sin(ay);
        double cz = Math.cos(az), sz = Math.sin(az);
        return new double[]{
                cz * cy, cz * sy * sx - sz * cx, cz * sy * cx + sz * sx,
                sz * cy, sz * sy * sx + cz * cx, sz * sy * cx - cz * sx,
                -sy, cy * sx, cy * cx
        };
    }
}
