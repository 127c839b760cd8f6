/*
 * Tests whether a point lies inside a polygon by ray casting. Builder takes points in order,
 * adding an edge between each consecutive pair and widening a bounding box, and build closes the
 * ring. contains rejects points outside the box, then draws a segment from just left of the box at
 * minY to the point, counts the edges it crosses and treats an odd count as inside.
 */
package se.elvivel.android.util.polygon;

import java.util.ArrayList;
import java.util.List;

public class Polygon {
    public final List edges;
    public final BoundingBox bounds;

    public Polygon(ArrayList edges, BoundingBox bounds) {
        this.edges = edges;
        this.bounds = bounds;
    }

    public final boolean contains(Point point) {
        // don't bother if the point is outside the polygon's bounds
        if (point.x < bounds.minX || point.x > bounds.maxX) {
            return false;
        }
        if (point.y < bounds.minY || point.y > bounds.maxY) {
            return false;
        }

        int intersectCount = 0;
        // start the test ray slightly left of the polygon's bounds, at the lowest Y
        Point outside = new Point(bounds.minX - (bounds.maxX - bounds.minX) / 10000000,
                bounds.minY);
        // The ray ends at the query point, so only crossings between the outside start and the
        // point itself are counted.
        Line testRay = new Line(outside, point);

        for (Line line : (List<Line>) edges) {
            Point xy;

            if (!testRay.vertical && !line.vertical) {
                // Equal slopes mean parallel lines and are skipped; otherwise x solves the two
                // line equations, e.g. ray slope 0.5 intercept 1 and edge slope -1 intercept 4
                // give x = 3/1.5 = 2, y = 2.
                double slopeDiff = testRay.slope - line.slope;
                if (slopeDiff == 0) {
                    continue;
                }
                double x = (line.intercept - testRay.intercept)
                        / slopeDiff;
                double y = line.slope * x + line.intercept;
                xy = new Point(x, y);
            } else if (testRay.vertical && !line.vertical) {
                double x = testRay.start.x;
                double y = line.slope * x + line.intercept;
                xy = new Point(x, y);
            } else if (!testRay.vertical) {
                double x = line.start.x;
                double y = testRay.slope * x + testRay.intercept;
                xy = new Point(x, y);
            } else {
                continue;
            }

            // The crossing must fall within both segments' boxes, not just on their infinite
            // lines.
            if (line.contains(xy) && testRay.contains(xy)) {
                intersectCount++;
            }
        }

        // Example: a point inside a square crosses one edge, giving count 1 and inside; a point
        // beyond it crosses two.
        return (intersectCount % 2) == 1; // odd = inside, even = outside
    }

    public static class Builder {
        public ArrayList points = new ArrayList();
        public ArrayList lines = new ArrayList();
        public BoundingBox bounds;
        public boolean first = true;

        /**
         * Each point after the first adds an edge from the previous point; build() closes the
         * polygon.
         */
        public final Builder addPoint(Point point) {
            // The first point seeds all four bounds, so later points only widen them.
            if (first) {
                bounds = new BoundingBox();
                bounds.maxX = bounds.minX = point.x;
                bounds.maxY = bounds.minY = point.y;
                first = false;
            } else {
                if (point.x > bounds.maxX) {
                    bounds.maxX = point.x;
                } else if (point.x < bounds.minX) {
                    bounds.minX = point.x;
                }

                if (point.y > bounds.maxY) {
                    bounds.maxY = point.y;
                } else if (point.y < bounds.minY) {
                    bounds.minY = point.y;
                }
            }

            points.add(point);
            if (points.size() > 1) {
                Line line = new Line((Point) points.get(points.size() - 2), point);
                lines.add(line);
            }
            return this;
        }

        /** Adds the closing edge from the last point back to the first. */
        public final Polygon build() {
            // With two or fewer points no closing edge is added, since two points would only
            // repeat the existing edge reversed.
            if (points.size() > 2) {
                lines.add(new Line((Point) points.get(points.size() - 1), (Point) points.get(0)));
            }
            return new Polygon(lines, bounds);
        }
    }

    public static class BoundingBox {
        public double maxX;
        public double minX;
        public double maxY;
        public double minY;
    }
}
