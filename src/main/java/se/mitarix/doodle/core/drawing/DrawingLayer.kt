/*
 * Turns touch gestures into freehand strokes drawn on an offscreen bitmap, which drawContent
 * copies onto the view's canvas. setOffset must run first, because it creates the bitmap and the
 * canvas that clear, drawContent and each DrawPathCommand use. A press starts a new command and
 * pushes it to the history. Moves extend the command and draw it incrementally, and a release adds
 * the final point and marks the command finished.
 */
package se.mitarix.doodle.core.drawing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.view.MotionEvent

import se.mitarix.doodle.core.Layer
import se.mitarix.doodle.core.doodle.CommandHistory

class DrawingLayer(history: CommandHistory?) : Layer(history)
{
    var paint: Paint? = null
    var canvas: Canvas? = null
    private var bitmap: Bitmap? = null
    private var currentCommand: DrawPathCommand? = null
    private var drawing = false

    var enabled = false

    override fun clear()
    {
        // CLEAR mode sets every pixel to transparent instead of blending over the existing
        // strokes.
        canvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    override fun drawContent(canvas: Canvas)
    {
        canvas.drawBitmap(bitmap!!, 0f, 0f, null)
    }

    override fun onTouch(event: MotionEvent): Boolean
    {
        val point = PointF(event.x, event.y)
        when(event.action)
        {
            MotionEvent.ACTION_DOWN ->
            {
                if(enabled)
                {
                    drawing = true
                    val command = DrawPathCommand(this, paint)
                    command.addPoint(point, false)
                    // Without a history the command is not drawn here, so its first point is
                    // painted by the next execute.
                    if (history != null)
                    {
                        history!!.push(command)
                        command.execute()
                    }
                    currentCommand = command
                }
            }
            MotionEvent.ACTION_MOVE ->
            {
                // If the layer stops being interactive during a gesture, the stroke is abandoned
                // and the event is declined.
                if (interactive)
                {
                    if(enabled && drawing)
                    {
                        currentCommand!!.addPoint(point, false)
                        currentCommand!!.execute()
                    }
                }
                else
                {
                    drawing = false
                    return false
                }
            }
            MotionEvent.ACTION_UP ->
            {
                if (interactive)
                {
                    if(enabled && drawing)
                    {
                        currentCommand!!.addPoint(point, true)
                        // Only an active command is marked finished, so its following execute
                        // draws the last segment and then deactivates it.
                        if (currentCommand!!.active)
                        {
                            currentCommand!!.finished = true
                        }
                        currentCommand!!.execute()
                        drawing = false
                    }
                }
                else
                {
                    drawing = false
                    return false
                }
            }
            else ->
            {
                drawing = false
                return false
            }
        }
        // Events are consumed and the view redrawn only while drawing is enabled.
        if (enabled)
        {
            invalidateView()
            return true
        }
        return false
    }

    override fun setOffset(width: Float, height: Float)
    {
        offsetX = width
        offsetY = height
        if (bitmap != null && !bitmap!!.isRecycled)
        {
            bitmap!!.recycle()
        }
        // Float sizes are truncated, so 800.6 by 600.9 gives an 800 by 600 bitmap, and the new
        // canvas starts empty, so strokes drawn before are lost.
        bitmap = Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
        canvas = Canvas(bitmap!!)
    }
}
