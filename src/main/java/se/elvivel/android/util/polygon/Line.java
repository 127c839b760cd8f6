/*
 * Models a segment between two points, precomputing the slope and intercept of its infinite line
 * for intersection tests; when both x values match, vertical is set and slope and intercept stay
 * NaN.
 */
package se.elvivel.android.util.polygon;

public class Line {
    public final Point start;
    public final Point end;

    public double slope = Double.NaN;
    public double intercept = Double.NaN;
    public boolean vertical = false;

    public Line(Point start, Point end) {
        this.start = start;
        this.end = end;

        if (end.x - start.x != 0) { // calculate the line properties
            // Example: start (0,1), end (2,5) gives slope 4/2 = 2 and intercept 1 - 2*0 = 1.
            slope = (end.y - start.y) / (end.x - start.x);
            intercept = start.y - slope * start.x;
        } else {
            vertical = true; // it's vertical
        }
    }

    // is the point within the 'box' formed by this line?
    public final boolean contains(Point p) {
        // Checks only the axis-aligned rectangle spanned by the endpoints, which is enough for a
        // point already computed to lie on this line.
        double upperX = Math.max(start.x, end.x); // find the boundaries
        double lowerX = Math.min(start.x, end.x);
        double upperY = Math.max(start.y, end.y);
        double lowerY = Math.min(start.y, end.y);

        return (p.x >= lowerX && p.x <= upperX && p.y >= lowerY && p.y <= upperY);
    }

    @Override
    public final String toString() {
        return start.toString() + "-" + end.toString();
    }
}
