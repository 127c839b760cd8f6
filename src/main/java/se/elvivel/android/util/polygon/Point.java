package se.elvivel.android.util.polygon;

/**
 * A point of a Polygon or Line, in the polygon's own units.
 */
public class Point {
    public final double x;
    public final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public final String toString() {
        return "(" + x + ", " + y + ")";
    }
}
