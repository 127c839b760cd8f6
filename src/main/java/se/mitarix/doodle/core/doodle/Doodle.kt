/*
 * Hosts a stack of layers inside a FrameLayout: a background image layer and a freehand drawing
 * layer, each in its own LayerView, then image and text object layers that share a top LayerView.
 * Changes are wrapped in commands that are pushed onto a CommandHistory and then executed, and
 * undo walks back through that history. Views, paints, the gesture detector and the remove
 * callback exist only after the first global layout, which ends by calling onReady. Touches are
 * intercepted here and offered to the layers one by one until one accepts them. buildDoodleData
 * flattens the visible layers into one bitmap and collects the positions of link text layers.
 */
package se.mitarix.doodle.core.doodle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Typeface
import android.net.Uri
import android.os.Parcelable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout

import java.util.LinkedList

import kotlin.math.min

import kotlinx.parcelize.Parcelize

import se.elvivel.android.R
import se.mitarix.doodle.core.Layer
import se.mitarix.doodle.core.background.BackgroundImageLayer
import se.mitarix.doodle.core.background.SetBackgroundColorCommand
import se.mitarix.doodle.core.background.SetBackgroundImageCommand
import se.mitarix.doodle.core.drawing.DrawingLayer
import se.mitarix.doodle.core.gizmo.GizmoLayer
import se.mitarix.doodle.core.gizmo.ObjectLayer
import se.mitarix.doodle.core.gizmo.TransformCommand
import se.mitarix.doodle.core.text.TextLayer
import se.mitarix.doodle.core.text.TextLayer.WidgetType

class Doodle(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Layer ids used throughout are positions in this list, so removing a layer shifts the ids of
     * every layer after it.
     */
    val layers: LinkedList<Layer>
    /**
     * -1 means no current layer; currentLayer then yields null.
     */
    private var currentLayerId = -1
    /**
     * Stays -1 until the layout listener creates the layer; it becomes 0 there, because the list
     * is still empty.
     */
    var backgroundLayerId: Int = -1
        private set
    var drawingLayerId: Int = -1
        private set
    val firstObjectLayerId: Int = -1
    private var selectedColor = Color.WHITE

    private var typeface: Typeface? = null
    private var gestureDetector: GestureDetector? = null

    lateinit var backgroundView: LayerView
    lateinit var drawingView: LayerView
    lateinit var topView: LayerView
    private var interaction: DoodleInteraction? = null

    lateinit var removeCallback: ObjectLayer.OnRemoveCallback
    lateinit var smallPaint: Paint
    lateinit var mediumPaint: Paint
    lateinit var largePaint: Paint
    /**
     * Set by a long press on an object layer and cleared when an object layer accepts a non-down
     * event; while true, the gesture detector is skipped and touches cycle through object layers
     * only.
     */
    var selectionMode = false
    /**
     * Assigned in the second init block; the layout listener in the first block runs later, so it
     * already sees a value.
     */
    val history: CommandHistory?


    interface DoodleInteraction {
        fun onLayerChanged(layer: Layer)
        fun onCurrentLayerChanged(layerId: Int)

        fun onHistoryChanged()
        fun onTouchStateChanged(down: Boolean, isDrawing: Boolean)
        fun onReady(doodle: Doodle)
    }

    /**
     * An id of -1 or out of range makes getLayer throw; the exception is swallowed and null is
     * returned.
     */
    val currentLayer: Layer?
        get() {
            var layer: Layer? = null
            try {
                layer = getLayer(currentLayerId)
            } catch (e: Exception) {
            }
            return layer
        }

    private fun onHistoryChanged() {
        interaction?.onHistoryChanged()
    }

    /**
     * Fits the image into the current view size while keeping its aspect ratio. For example, a
     * 1080x1920 view and a 2000x1000 image give scale min(0.54, 1.92) = 0.54, so the view becomes
     * 1080x540. The parent must use ConstraintLayout.LayoutParams, or the cast throws.
     */
    fun resize(imageHeight: Int, imageWidth: Int) {
        val layoutParams = layoutParams as ConstraintLayout.LayoutParams
        val scale = min(
            width / imageWidth.toFloat(), height / imageHeight.toFloat()
        )
        val width = (imageWidth * scale).toInt()
        val height = (imageHeight * scale).toInt()
        layoutParams.width = width
        layoutParams.height = height
        this.layoutParams = layoutParams

        // Layers get the new size at once, before the layout pass has changed width and height.
        for (layer in layers) {
            layer.setOffset(width.toFloat(), height.toFloat())
        }
    }

    /**
     * Needs topView and removeCallback, so it is only usable after onReady.
     */
    fun addImageLayer(bitmap: Bitmap) {
        val layer = GizmoLayer(history, bitmap)
        layer.attachToView(topView)
        layer.removeCallback = removeCallback

        val command = AddLayerCommand(this, layer)
        history!!.push(command)
        command.execute()

        val scaleX = width.toFloat() / bitmap.width.toFloat()
        val scaleY = height.toFloat() / bitmap.height.toFloat()
        // For a 1000x800 view and a 2000x1000 bitmap: scaleX 0.5, scaleY 0.8, scale 0.25. The
        // bitmap is then moved by x = -500 and y = -100. No transform is applied unless the bitmap
        // is more than half the view's width or height.
        val scale = min(scaleX, scaleY) * 0.5f

        if (scale < 1) {
            val x = (width - bitmap.width).toFloat() * 0.5f
            val y = (height - bitmap.height).toFloat() * 0.5f
            val transformCommand = TransformCommand(layer, x, y, 0f, scale, true)
            // Recorded as a separate history entry after the add command.
            history!!.push(transformCommand)
            transformCommand.execute()
        }
    }

    /**
     * The new layer becomes current. For a layer already in the list nothing changes, and the
     * return value is just the last index.
     */
    fun addLayer(layer: Layer): Int {
        if (!layers.contains(layer)) {
            layer.setOffset(width.toFloat(), height.toFloat())
            layers.add(layer)
            setCurrentLayerId(layers.size - 1)
        }
        return layers.size - 1
    }

    var mTypeface: Typeface?
        get() = typeface
        set(mTypeface) {
            typeface = mTypeface
        }

    var mSelectedColor: Int
        get() = selectedColor
        set(mSelectedColor) {
            selectedColor = mSelectedColor
        }

    fun setTypeface(typeface: Typeface) {
        this.typeface = typeface
    }

    /**
     * Captures the typeface and selectedColor in effect at call time. The text is set only after
     * the add command has executed.
     */
    fun addTextLayer(
        text: String, textSize: Float, widgetType: WidgetType = WidgetType.Widget,
        background: TextLayer.TextBackgroundData? = null, widget: TextLayer.IconData? = null
    ) {
        val textLayer = TextLayer(
            history,
            typeface,
            textSize,
            selectedColor,
            widgetType,
            true,
            background,
            widget
        )
        textLayer.attachToView(topView)
        textLayer.removeCallback = removeCallback

        val command = AddLayerCommand(this, textLayer)
        history!!.push(command)
        command.execute()

        textLayer.setText(text)
    }

    data class DoodleData(val bitmap: Bitmap, val metaDatumStories:List<MetaDataStory> )

    /**
     * Parcelable through Parcelize so it can travel in Bundles and Intents.
     */
    @Parcelize
    data class MetaDataStory(val zIndex:Int, val percentPosition: ObjectLayer.PercentPosition, val widget: WidgetType) : Parcelable

    fun buildDoodleData(): DoodleData {

        // Collect the text layers that act as links
        val textLayers = layers.filterIsInstance<TextLayer>()
        val linkLayers = textLayers.filter { it.type is WidgetType.Link }

        val metadataList = mutableListOf<MetaDataStory>()

        // zIndex counts only link layers. With layers [background, drawing, text, link, link], the
        // two links get 0 and 1.
        linkLayers.forEachIndexed { zIndex, link ->
          val pc1 =   link.toPercentPosition(link.topLeftCorner)
          val pc2=  link.toPercentPosition(link.bottomLeftCorner)
          val pc3=  link.toPercentPosition(link.bottomRightAnchor)
          val pc4 =   link.toPercentPosition(link.topRightCorner)

           // The four corners are handed over in the order bottom-left, top-left, top-right,
           // bottom-right, and the result of orderCoordinates is what gets stored.
           val pc =  link.orderCoordinates(listOf(
                pc2,pc1,pc4,pc3,

            ))
          metadataList.add(MetaDataStory(zIndex,  pc,link.type))
        }

        // Generate the Bitmap
        val doodleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(doodleBitmap)
        for (layer in layers) {
            if (layer.visible) {
                layer.draw(canvas)
            }
        }
        return DoodleData(doodleBitmap,metadataList)
    }

    /**
     * Throws for an index outside the list, including -1.
     */
    fun getLayer(i: Int): Layer {
        return layers[i]
    }

    /**
     * Deselecting first lets the removed layer receive setInteractive(false). Ids above the
     * removed one shift down. For example, with five layers, current 4 and layer 2 removed,
     * current becomes 3. Returns the old index, or -1 if the layer was absent.
     */
    fun removeLayer(layer: Layer): Int {
        val i = layers.indexOf(layer)
        if (i == currentLayerId) {
            setCurrentLayerId(-1)
        }
        layers.remove(layer)
        if (i != -1 && i < currentLayerId) {
            currentLayerId--
        }

        // Make sure the view also knows that we aren't a thing anymore ...
        val layerView = layer.view!!
        val index = layerView.layers.indexOf(layer)
        var nextLayer: Layer? = null
        if (index != -1) {
            layerView.layers.remove(layer)
            if (index < layerView.layers.size) {
                nextLayer = layerView.layers[index]
            }
        }
        // Records the layer that followed this one in its view, or null if it was last there.
        layer.previousLayer = nextLayer
        layer.invalidateView()
        return i
    }

    /**
     * Undoes every mergeable command on top, then one more. With history [A, B(mergeable),
     * C(mergeable)] and index 2, it undoes C, B and then A, leaving index -1. Listeners are
     * notified once at the end.
     */
    fun undo() {
        while (history!!.currentIndex >= 0 && history!!.current!!.canMerge()) {
            history!!.current!!.undo()
            history!!.currentIndex--
        }
        if (history!!.currentIndex >= 0) {
            history!!.current!!.undo()
            history!!.currentIndex--
        }
        history!!.listener.onHistoryChanged()
    }

    /**
     * Child LayerViews never get touches; this view routes them itself.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!selectionMode && gestureDetector!!.onTouchEvent(event)) {
            return true
        }

        val layerOrder = ArrayList<Int>()
        if (selectionMode == true) {
            for (i in layers.indices) {
                // Starts just below the current layer and wraps around. With four layers and
                // current 2, z runs 1, 0, 3, 2, and only object layers are kept, so repeated
                // replays move selection downward.
                var z = currentLayerId - i - 1
                if (z < 0) {
                    z += layers.size
                }
                if (getLayer(z) is ObjectLayer) {
                    layerOrder.add(z)
                }
            }
        } else {
            // This makes sure we (almost) always get the topmost layer. It could be possible
            // to base this on sorting based on Z-index or similar instead.
            for (i in layers.indices) {
                // Top-most layer first.
                layerOrder.add(layers.size - 1 - i)
            }

            // Let the current object layer handle the event first
            if (currentLayer != null && currentLayer is ObjectLayer) {
                // Swaps the current layer to the front. With order [3, 2, 1, 0] and current 1, the
                // order becomes [1, 2, 3, 0].
                val topLayerId = layerOrder[DEFAULT_INDEX]
                val currentLayerIndex = layerOrder.indexOf(currentLayerId)
                layerOrder[DEFAULT_INDEX] = currentLayerId
                layerOrder[currentLayerIndex] = topLayerId
            }
        }


        // Report the touch state unless the drawing layer is disabled
        val currentLayer = currentLayer
        if (currentLayer is DrawingLayer && currentLayer.enabled
            || currentLayer !is DrawingLayer
        ) {
            // Only MOVE and UP are reported; DOWN is not.
            if (event.action == MotionEvent.ACTION_MOVE) {
                interaction?.onTouchStateChanged(true, currentLayer is DrawingLayer)
            } else if (event.action == MotionEvent.ACTION_UP) {
                interaction?.onTouchStateChanged(false, currentLayer is DrawingLayer)
            }
        }


        // Find out which layer wants the touch event
        for (id in layerOrder) {
            if (layers[id].onTouch(event)) {
                // Ending selection mode here also stops the replay loop started in onLongPress.
                if (event.action != MotionEvent.ACTION_DOWN) {
                    selectionMode = false
                }
                if (id < layers.size) { // Guard against the layer having been removed meanwhile
                    setCurrentLayerId(id)
                }
                break
            }
        }
        return true
    }

    fun setInteraction(interaction: DoodleInteraction?) {
        this.interaction = interaction
    }

    /**
     * Runs before the second init block, so history is still unset here; it is only read inside
     * the listener, after layout.
     */
    init {
        layers = LinkedList()

        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed at once so this setup runs only on the first layout.
                viewTreeObserver.removeOnGlobalLayoutListener(this)

                // Layer for drawing the background image
                backgroundView = LayerView.create(getContext())
                val backgroundLayer = BackgroundImageLayer(history!!)
                backgroundLayer.view = backgroundView
                backgroundView.layers.add(backgroundLayer)
                backgroundLayerId = addLayer(backgroundLayer)
                addView(backgroundView)

                // Layer for all drawing
                drawingView = LayerView.create(getContext())
                val drawingLayer = DrawingLayer(history)
                drawingLayer.view = drawingView
                drawingView.layers.add(drawingLayer)
                drawingLayerId = addLayer(drawingLayer)
                addView(drawingView)

                // Layer for text and gizmos
                topView = LayerView.create(getContext())
                addView(topView)
                val resources = this@Doodle.resources

                // setDrawingTool picks among these three paints.
                smallPaint =
                    createStrokePaint(resources.getDimensionPixelSize(R.dimen.brush_size_small).toFloat())
                mediumPaint =
                    createStrokePaint(resources.getDimensionPixelSize(R.dimen.brush_size_medium).toFloat())
                largePaint =
                    createStrokePaint(resources.getDimensionPixelSize(R.dimen.brush_size_large).toFloat())

                // Replaces any typeface set before the first layout.
                typeface = Typeface.createFromAsset(getResources().getAssets(), "impact.ttf");

                gestureDetector =
                    GestureDetector(getContext(), object : GestureDetector.SimpleOnGestureListener() {
                        override fun onDoubleTap(e: MotionEvent): Boolean {
                            if (currentLayer is TextLayer) {
                                // Removes the layer directly rather than through
                                // RemoveLayerCommand, so nothing is pushed onto the history.
                                post { removeLayer(currentLayer!!) }
                                return true
                            }
                            return false
                        }

                        override fun onLongPress(e: MotionEvent) {
                            if (currentLayer is ObjectLayer) {
                                // Keep replaying the press while selection mode lasts
                                selectionMode = true
                                // Replays the long-press event every 1000 ms while selectionMode
                                // stays true; each replay goes through onTouchEvent in selection
                                // order.
                                post(object : Runnable {
                                    override fun run() {
                                        if (selectionMode) {
                                            onTouchEvent(e)
                                            postDelayed(this, 1000)
                                        }
                                    }
                                })
                            }
                        }
                    })

                // Object layers remove themselves through this callback, as an undoable command.
                removeCallback = object : ObjectLayer.OnRemoveCallback {
                    override fun onRemove(layer: ObjectLayer?) {
                        val command = RemoveLayerCommand(this@Doodle, layer!!)
                        history!!.push(command)
                        command.execute()
                    }
                }

                // Called last, once views, paints and callbacks are all in place.
                interaction?.onReady(this@Doodle)
            }
        })
    }

    /**
     * Does nothing for the id that is already current. Passing -1 just deactivates the current
     * layer.
     */
    fun setCurrentLayerId(id: Int) {
        if (currentLayerId == id) {
            return
        }
        currentLayer?.setInteractive(false)
        currentLayerId = id
        currentLayer?.setInteractive(true)
        if (drawingLayerId != -1) {
            val drawable = getLayer(drawingLayerId) as DrawingLayer
        }
        interaction?.onCurrentLayerChanged(currentLayerId)
    }

    /**
     * 0, 1 and 2 choose small, medium and large; any other value keeps the existing paint. The
     * drawing layer is enabled either way and the selected color is reapplied.
     */
    fun setDrawingTool(type: Int) {
        val layer = getLayer(drawingLayerId) as DrawingLayer
        layer.enabled = true
        when (type) {
            0 -> layer.paint = smallPaint
            1 -> layer.paint = mediumPaint
            2 -> layer.paint = largePaint
        }
        setDrawingColor(selectedColor)
    }

    fun setDrawingColor(@ColorInt color: Int) {
        selectedColor = color
        val layer = getLayer(drawingLayerId) as DrawingLayer
        val paint = layer.paint
        if (paint != null) {
            paint.setColor(color)
            // Color 0, fully transparent, switches to CLEAR so strokes erase; every other color
            // uses SRC. With no paint set, only selectedColor is stored.
            paint.setXfermode(PorterDuffXfermode(if (color != 0) PorterDuff.Mode.SRC else PorterDuff.Mode.CLEAR))
        }
    }

    /**
     * Applied as a command so it can be undone.
     */
    fun setBackgroundUri(uri: Uri) {
        val command = SetBackgroundImageCommand(
            getLayer(backgroundLayerId) as BackgroundImageLayer,
            uri
        )
        history!!.push(command)
        command.execute()
    }

    fun setDoodleBackgroundColor(@ColorInt color: Int) {
        val command = SetBackgroundColorCommand(
            getLayer(backgroundLayerId) as BackgroundImageLayer,
            color
        )
        history!!.push(command)
        command.execute()
    }

    companion object {
        const val DEFAULT_INDEX = 0
        /**
         * Round joins and caps give strokes smooth ends and corners.
         */
        fun createStrokePaint(strokeWidth: Float): Paint {
            val paint = Paint()
            paint.style = Paint.Style.STROKE
            paint.isAntiAlias = true
            paint.strokeJoin = Paint.Join.ROUND
            paint.strokeCap = Paint.Cap.ROUND
            paint.strokeWidth = strokeWidth
            return paint
        }
    }

    init {
        // The listener forwards history changes to the interaction callback, if one is set.
        val history = CommandHistory(object : CommandHistory.OnHistoryChangedListener {
            override fun onHistoryChanged() {
                this@Doodle.onHistoryChanged()
            }
        })
        this.history = history
    }
}
