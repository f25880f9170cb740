package com.synotor.trafficsim.util.math;

/**
 * A cubic Bezier curve in a plane (x and z for roads and road paint), from P1 through the control
 * points CP1 and CP2 to P2. Points are double[]{x, z}. Lengths are measured along the curve; the
 * curve parameter t runs from 0 at P1 to 1 at P2 and is not proportional to length.
 */
public class CubicBezier {

    /**
     * The curve is measured as a polyline of this many pieces.
     */
    private static final int LENGTH_SAMPLES = 256;

    private final double[] p1;
    private final double[] cp1;
    private final double[] cp2;
    private final double[] p2;

    /**
     * Length along the curve from P1 to the parameter i / LENGTH_SAMPLES, filled on first use.
     */
    private double[] arcLengths;

    public CubicBezier(double x1, double z1, double cx1, double cz1, double cx2, double cz2, double x2, double z2) {
        this.p1 = new double[]{x1, z1};
        this.cp1 = new double[]{cx1, cz1};
        this.cp2 = new double[]{cx2, cz2};
        this.p2 = new double[]{x2, z2};
    }

    public double[] getP1() {
        return p1;
    }

    public double[] getCP1() {
        return cp1;
    }

    public double[] getCP2() {
        return cp2;
    }

    public double[] getP2() {
        return p2;
    }

    /**
     * The point at curve parameter t.
     */
    public double[] getPointAtParameter(double t) {
        double u = 1 - t;
        double b0 = u * u * u, b1 = 3 * u * u * t, b2 = 3 * u * t * t, b3 = t * t * t;
        return new double[]{
                b0 * p1[0] + b1 * cp1[0] + b2 * cp2[0] + b3 * p2[0],
                b0 * p1[1] + b1 * cp1[1] + b2 * cp2[1] + b3 * p2[1]
        };
    }

    /**
     * The point reached after the given fraction (0 to 1) of the curve's length.
     */
    public double[] getPointAtFraction(float fraction) {
        return getPointAtParameter(getCurveParameter(getLength() * fraction));
    }

    /**
     * The direction of the curve at parameter t in degrees, measured from +x towards +z (so +z
     * gives 90).
     */
    public double getAngleAtParameter(double t) {
        double u = 1 - t;
        double dx = 3 * u * u * (cp1[0] - p1[0]) + 6 * u * t * (cp2[0] - cp1[0]) + 3 * t * t * (p2[0] - cp2[0]);
        double dz = 3 * u * u * (cp1[1] - p1[1]) + 6 * u * t * (cp2[1] - cp1[1]) + 3 * t * t * (p2[1] - cp2[1]);
        // A point where the derivative vanishes (control point on an end point) takes the chord.
        if (dx == 0 && dz == 0) {
            dx = p2[0] - p1[0];
            dz = p2[1] - p1[1];
        }
        return Math.toDegrees(Math.atan2(dz, dx));
    }

    public double getLength() {
        return getArcLengths()[LENGTH_SAMPLES];
    }

    /**
     * The curve parameter at which the given length along the curve is reached; lengths outside
     * 0 to getLength() give 0 or 1.
     */
    public double getCurveParameter(double length) {
        double[] lengths = getArcLengths();
        if (length <= 0) return 0;
        if (length >= lengths[LENGTH_SAMPLES]) return 1;

        int low = 0, high = LENGTH_SAMPLES;
        while (high - low > 1) {
            int mid = (low + high) >>> 1;
            if (lengths[mid] < length) low = mid;
            else high = mid;
        }
        double pieceLength = lengths[high] - lengths[low];
        double inPiece = pieceLength == 0 ? 0 : (length - lengths[low]) / pieceLength;
        return (low + inPiece) / LENGTH_SAMPLES;
    }

    private double[] getArcLengths() {
        if (arcLengths == null) {
            double[] lengths = new double[LENGTH_SAMPLES + 1];
            double[] last = getPointAtParameter(0);
            for (int i = 1; i <= LENGTH_SAMPLES; i++) {
                double[] point = getPointAtParameter(i / (double) LENGTH_SAMPLES);
                lengths[i] = lengths[i - 1] + Math.hypot(point[0] - last[0], point[1] - last[1]);
                last = point;
            }
            arcLengths = lengths;
        }
        return arcLengths;
    }

    /**
     * Splits the curve {x1, z1, cx1, cz1, cx2, cz2, x2, z2} at parameter t (de Casteljau). The
     * result holds both halves sharing the split point: indices 0 to 7 are the first curve, 6 to
     * 13 the second, each in the same order as the input.
     */
    public static double[] splitBezierCurve(double[] curve, double t) {
        double x01 = lerp(curve[0], curve[2], t), z01 = lerp(curve[1], curve[3], t);
        double x12 = lerp(curve[2], curve[4], t), z12 = lerp(curve[3], curve[5], t);
        double x23 = lerp(curve[4], curve[6], t), z23 = lerp(curve[5], curve[7], t);
        double x012 = lerp(x01, x12, t), z012 = lerp(z01, z12, t);
        double x123 = lerp(x12, x23, t), z123 = lerp(z12, z23, t);
        double x = lerp(x012, x123, t), z = lerp(z012, z123, t);
        return new double[]{
                curve[0], curve[1], x01, z01, x012, z012, x, z,
                x123, z123, x23, z23, curve[6], curve[7]
        };
    }

    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }
}
