/*
 * Base class for drawable, touch-handling layers that can share a CommandHistory and redraw
 * through an attached LayerView. Subclasses supply touch handling, content drawing and clearing.
 * The visibility and interactivity setters ask the view to redraw.
 */
package se.mitarix.doodle.core

import android.graphics.Canvas
import android.view.MotionEvent
import se.mitarix.doodle.core.doodle.CommandHistory
import se.mitarix.doodle.core.doodle.LayerView

abstract class Layer(val history: CommandHistory?) {

    @JvmField
    var visible: Boolean = true

    /**
     * Must be set before invalidateView, setVisible or setInteractive run, because invalidateView
     * dereferences it with !! and throws when null.
     */
    var view: LayerView? = null
    var previousLayer: Layer? = null

    @JvmField
    var interactive = false

    /**
     * Only subclasses can write these through setOffset; SetBackgroundImageCommand reads them as
     * the target width and height.
     */
    var offsetX: Float = 0f
        protected set
    var offsetY: Float = 0f
        protected set

    abstract fun onTouch(event: MotionEvent): Boolean

    abstract fun drawContent(canvas: Canvas)

    open fun setOffset(x: Float, y: Float) {
        offsetX = x
        offsetY = y
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
        invalidateView()
    }

    fun setInteractive(interactive: Boolean) {
        this.interactive = interactive
        invalidateView()
    }

    open fun drawOverlay(canvas: Canvas) {}

    /**
     * LayerView calls drawContent and drawOverlay directly, so overriding draw does not change
     * what the view paints.
     */
    open fun draw(canvas: Canvas) {
        drawContent(canvas)
    }

    abstract fun clear()

    fun invalidateView() {
        view!!.invalidate()
    }
}
