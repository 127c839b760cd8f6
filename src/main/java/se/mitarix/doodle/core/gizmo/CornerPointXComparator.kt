/*
 * Orders CornerPoint values by ascending x, so that orderCoordinates can split the left corners
 * from the right ones.
 */
package se.mitarix.doodle.core.gizmo

import java.util.Comparator

class CornerPointXComparator : Comparator<ObjectLayer.CornerPoint> {
    override fun compare(a: ObjectLayer.CornerPoint, b: ObjectLayer.CornerPoint): Int {
        return compareValues(a.x, b.x)
    }
}
