/*
 * Records one freehand stroke as a list of short path segments and paints them onto its drawing
 * layer's canvas. A caller feeds points through addPoint and then calls execute, which draws only
 * the segments added since the previous call. Once finished is set, the next execute makes the
 * command inactive, so any later execute repaints every segment from the start.
 */
package se.mitarix.doodle.core.drawing

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF

import se.mitarix.doodle.core.Layer
import se.mitarix.doodle.core.LayerCommand

class DrawPathCommand(private val mLayer: DrawingLayer, paint: Paint?) : LayerCommand()
{
    private val paths = ArrayList<Path>()
    private val paint: Paint
    private var pointCount = 0
    private var drawnCount = 0
    var active = true
        private set
    var finished = false
    private var previousPoint: PointF? = null
    private var lastPoint: PointF? = null

    init
    {
        // Copies the given paint so later changes to the layer's brush do not restyle this stroke.
        this.paint = Paint(paint)
    }

    override fun undo()
    {
        replayEarlierCommands()
        mLayer.invalidateView()
    }

    override fun getLayer(): Layer
    {
        return mLayer
    }

    fun addPoint(point: PointF, isFinal: Boolean)
    {

        pointCount++
        var path = Path()
        if (pointCount == 1)
        {
            path.moveTo(point.x, point.y)
            // A tiny offset line makes a lone touch show up as a dot.
            path.lineTo(point.x + 0.01f, point.y + 0.01f)
            paths.add(path)
        }
        else if (pointCount == 2)
        {
            // A non-final second point adds nothing, because the third point's curve starts at the
            // first point and covers this gap.
            if (isFinal)
            {
                path.moveTo(lastPoint!!.x, lastPoint!!.y)
                path.lineTo(point.x, point.y)
                paths.add(path)
            }
        }
        else
        {
            // Later segments start at the midpoint of the previous two points and curve through the last one
            if (pointCount == 3)
            {
                path.moveTo(previousPoint!!.x, previousPoint!!.y)
            }
            else
            {
                path.moveTo((previousPoint!!.x + lastPoint!!.x) / 2f, (previousPoint!!.y + lastPoint!!.y) / 2f)
            }
            if (isFinal)
            {
                path.lineTo(point.x, point.y)
            }
            else
            {
                path.quadTo(lastPoint!!.x, lastPoint!!.y, (point.x + lastPoint!!.x) / 2f, (point.y + lastPoint!!.y) / 2f)
            }
            paths.add(path)
        }

        previousPoint = lastPoint
        lastPoint = point
    }

    override fun execute()
    {
        if (!active)
        {
            // An inactive command has already drawn everything, so resetting the count redraws all
            // segments; with 5 paths, the loop draws indices 0 through 4 again.
            drawnCount = 0
        }
        val canvas = mLayer.canvas
        for (i in drawnCount until paths.size)
        {
            canvas!!.drawPath(paths[i], paint)
        }
        drawnCount = paths.size
        if (finished)
        {
            active = false
        }
    }
}
