/*
 * Draws content that can be moved, rotated and scaled through a matrix built from posX, posY,
 * rotation and scale. In this class only applyTransform rebuilds that matrix, its inverse and the
 * view positions of the handles and corners, and it must run (via setOffset, clear or a command)
 * before the overlay is drawn or a touch lands. onTouch maps touches into local space and picks a
 * mode on ACTION_DOWN. Later events turn the motion into a TransformCommand that is pushed once
 * per gesture and then edited in place. Undo animations step once per drawContent, and touches are
 * swallowed until they finish.
 */
package se.mitarix.doodle.core.gizmo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Parcelable
import android.view.MotionEvent
import kotlinx.parcelize.Parcelize
import se.elvivel.android.R
import se.mitarix.doodle.core.ICommand
import se.mitarix.doodle.core.Layer
import se.mitarix.doodle.core.doodle.CommandHistory
import se.mitarix.doodle.core.doodle.LayerView

abstract class ObjectLayer(
    history: CommandHistory?
) : Layer(history) {

    /**
     * touchRadius * sqrt2 is the view-space distance from the bottom-right corner to the scale
     * handle center, which sits touchRadius out along both local axes.
     */
    private val sqrt2 = Math.sqrt(2.0)

    /**
     * Hit radius in view pixels, set in attachToView to half the remove bitmap's width plus the
     * stroke width; it stays 0 until then.
     */
    private var touchRadius = 0f
    /**
     * touchRadius divided by the current scale, so the handles and the outline gap keep the same
     * on-screen size; every applyTransform recomputes it.
     */
    private var handleRadius = 0f

    /**
     * Called when a gesture that began on the top-left handle is released; the layer does not
     * remove itself.
     */
    var removeCallback: OnRemoveCallback? = null

    /**
     * The start* fields serve two uses: the values captured at ACTION_DOWN (in scale mode
     * startRotation is a radian offset), and the target of the animation set by animateTo.
     */
    private var startX = 0f
    private var startY = 0f
    private var startRotation = 0f
    private var startScale = 0f
    private var startDistance = 0f // Distance from center to bottom right coord.

    /**
     * True from ACTION_DOWN until the first drag step pushes a TransformCommand; later steps then
     * edit that command instead of pushing another.
     */
    private var isNewGesture = false

    // Initial values used for animations.
    private var animFromX = 0f
    private var animFromY = 0f
    private var animFromRotation = 0f
    private var animFromScale = 0f

    /**
     * Loaded in attachToView; drawOverlay throws UninitializedPropertyAccessException if it runs
     * before that.
     */
    private lateinit var TRANSFORM_BITMAP: Bitmap
    private lateinit var REMOVE_BITMAP: Bitmap

    /**
     * Copy of contentBounds taken by the last applyTransform; it is null until the first one, and
     * drawOverlay and onTouch read it with !!.
     */
    protected var bounds: RectF? = null

    /**
     * Rotation is in degrees, and the content's center lands at (posX + width/2, posY + height/2)
     * in view space, since the position is applied last.
     */
    var posX = 0f
    var posY = 0f
    var rotation = 0f
    var scale = 0f

    /**
     * Maps local content coordinates (0..width, 0..height) to view coordinates; inverseMatrix maps
     * touches back into local space.
     */
    protected val localMatrix = Matrix()
    /**
     * Scratch matrix that drawOverlay reuses for each handle bitmap, so no matrix is allocated per
     * frame.
     */
    private val tempMatrix = Matrix()
    protected val inverseMatrix = Matrix()

    private val paint = Paint()
    private val outlinePath = Path()

    /**
     * Handle centers in local coordinates, each handleRadius outside its corner: rotateHandle is
     * the top-left one, which selects removal, and scaleHandle is the bottom-right one.
     */
    private val rotateHandle = PointF()
    private val scaleHandle = PointF()

    /**
     * These arrays end up in view coordinates: applyTransform fills them in local space and then
     * maps them through localMatrix.
     */
    private val centerCoords = FloatArray(2)
    val bottomRightAnchor = FloatArray(2)
    private val scaleHandleCoords = FloatArray(2)
    private val removeHandleCoords = FloatArray(2)

    private val touchPoint = FloatArray(2)

    private val bottomRightCorner = FloatArray(2)
    /**
     * Public corners in view coordinates, the form toPercentPosition takes.
     */
    val topRightCorner = FloatArray(2)
    val topLeftCorner = FloatArray(2)
    val bottomLeftCorner = FloatArray(2)

    // Gesture vars.
    private var dragMode = 0

    /**
     * Raw view coordinates of ACTION_DOWN; dragTranslate measures its offsets from here.
     */
    private val dragStart = PointF()

    // Animation step counter. If less than 15 the animation
    // should continue.
    private var animationStep = 15

    /**
     * Drawing the content also advances a running animation; the extra invalidateView keeps frames
     * coming until the 15th step.
     */
    override fun drawContent(canvas: Canvas) {
        canvas.save()
        canvas.concat(localMatrix)
        drawLocalContent(canvas)
        canvas.restore()
        if (advanceAnimation()) {
            invalidateView()
        }
    }

    /**
     * Draws in local coordinates with the origin at the content's top-left; rotation, scale and
     * position are already applied to the canvas.
     */
    protected abstract fun drawLocalContent(canvas: Canvas)

    /**
     * Handles and outline are drawn only when interactive; this needs the bitmaps from
     * attachToView and the bounds from a prior applyTransform.
     */
    override fun drawOverlay(canvas: Canvas) {
        if (interactive) {
            // Model-view matrix for handlers.

            val handlerMatrix = tempMatrix

            // Transform handle:
            handlerMatrix.setTranslate(
                -TRANSFORM_BITMAP.width * 0.5f,
                -TRANSFORM_BITMAP.height * 0.5f
            )
            // Rotating about the bitmap's own center before moving it keeps the transform handle
            // turned with the content while staying centered on scaleHandleCoords.
            handlerMatrix.postRotate(rotation)
            handlerMatrix.postTranslate(
                scaleHandleCoords[0],
                scaleHandleCoords[1]
            )
            canvas.drawBitmap(
                TRANSFORM_BITMAP,
                handlerMatrix,
                null
            )

            // Remove handle:
            handlerMatrix.setTranslate(
                removeHandleCoords[0] - REMOVE_BITMAP.width * 0.5f,
                removeHandleCoords[1] - REMOVE_BITMAP.height * 0.5f
            )
            // The remove bitmap is only translated, so it stays upright whatever the rotation.
            canvas.drawBitmap(
                REMOVE_BITMAP,
                handlerMatrix,
                null
            )

            // "Aura".
            outlinePath.reset()
            // The outline is a circle around each handle plus a frame handleRadius outside the
            // content, with each frame line ending where it meets a circle. Built in local units
            // and transformed by localMatrix, it turns and scales with the content, while the gap
            // stays touchRadius on screen.
            val rect: RectF = bounds!!
            outlinePath.addCircle(
                -handleRadius, -handleRadius,
                handleRadius, Path.Direction.CW
            )
            outlinePath.moveTo(
                0f,
                -handleRadius
            )
            outlinePath.lineTo(
                rect.width() + handleRadius,
                -handleRadius
            )
            outlinePath.lineTo(
                rect.width() + handleRadius,
                rect.height()
            )
            outlinePath.addCircle(
                rect.width() + handleRadius,
                rect.height() + handleRadius,
                handleRadius, Path.Direction.CW
            )
            outlinePath.moveTo(
                rect.width(),
                rect.height() + handleRadius
            )
            outlinePath.lineTo(
                -handleRadius,
                rect.height() + handleRadius
            )
            outlinePath.lineTo(
                -handleRadius,
                0f
            )
            outlinePath.transform(localMatrix)
            canvas.drawPath(outlinePath, paint)
        }
    }

    /**
     * Moves one of 15 steps toward the start* target, interpolating all four values linearly, and
     * returns false once finished; at step 15 the progress is 15/15 = 1, so the layer lands
     * exactly on the target.
     */
    private fun advanceAnimation(): Boolean {
        if (animationStep < 15) {
            animationStep++
            val progress = animationStep.toFloat() / 15
            applyTransform(
                lerp(animFromX, startX, progress),
                lerp(animFromY, startY, progress),
                lerp(animFromRotation, startRotation, progress),
                lerp(animFromScale, startScale, progress)
            )
            invalidateView()
            return true
        }
        return false
    }

    /**
     * Resets to rotation 0 and scale 1, with x set to half the difference between offsetX and the
     * content width; for example, offsetX 1000 and width 400 give x = 300.
     */
    override fun clear() {
        applyTransform(
            (offsetX - contentBounds.width()) * .5f,
            (offsetY - contentBounds.height()) * .5f,
            0F,
            1F
        )
    }

    /**
     * Starts a 15-frame animation from the current transform to the given one; the first step is
     * applied at once and the rest come from drawContent.
     */
    fun animateTo(
        x: Float,
        y: Float,
        rotation: Float,
        scale: Float
    ) {
        startX = x
        startY = y
        startRotation = rotation
        startScale = scale
        animFromX = posX
        animFromY = posY
        animFromRotation = this.rotation
        animFromScale = this.scale
        // Resetting the counter also makes onTouch swallow touches until the animation ends.
        animationStep = 0
        advanceAnimation()
    }

    /**
     * Hit tests use touchPoint mapped into local space, while the drag math uses toucheventcoords
     * in view space.
     */
    override fun onTouch(ev: MotionEvent): Boolean {
        // While an animation runs, every event is consumed and ignored.
        if (animationStep < 15) {
            return true
        }
        val toucheventcoords = PointF(ev.x, ev.y)
        touchPoint[0] = toucheventcoords.x
        touchPoint[1] = toucheventcoords.y
        inverseMatrix.mapPoints(touchPoint)
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                isNewGesture = true
                dragStart.set(toucheventcoords)
                // Hit tests run in the order remove, scale, body, so a touch on a handle wins over
                // the body. The limit touchRadius * 2 / scale is in local units: touchRadius 20
                // and scale 2 give 20 local units, which is 40 view pixels.
                if (interactive &&
                        PointF.length(
                    touchPoint[0] - rotateHandle.x,
                    touchPoint[1] - rotateHandle.y
                ) <= touchRadius * 2 / scale
                ) {
                    dragMode = DRAG_MODE_REMOVE
                    return true
                }
                if (interactive &&
                        PointF.length(
                    touchPoint[0] - scaleHandle.x,
                    touchPoint[1] - scaleHandle.y
                ) <= touchRadius * 2 / scale
                ) {
                    dragMode = DRAG_MODE_SCALE
                    startScale = scale
                    // In radians, this is the layer rotation minus the current view angle of the
                    // center-to-bottom-right vector, so adding a later touch angle gives a
                    // rotation that keeps that diagonal under the finger.
                    startRotation = (Math.toRadians(rotation.toDouble()) + -Math.atan2(
                        (bottomRightAnchor[1] - centerCoords[1]).toDouble(),
                        (bottomRightAnchor[0] - centerCoords[0]).toDouble()
                    )).toFloat()
                    // View length of the half-diagonal at the start; dragRotateScale divides by it
                    // to get a factor relative to startScale.
                    startDistance = PointF.length(
                        bottomRightAnchor[0] - centerCoords[0],
                        bottomRightAnchor[1] - centerCoords[1]
                    )
                    return true
                }
                // The body area is the content rectangle grown by handleRadius on every side. This
                // check does not require interactive.
                if (touchPoint[0] > -handleRadius &&
                        touchPoint[0] < bounds!!.width() + handleRadius &&
                        touchPoint[1] > -handleRadius &&
                        touchPoint[1] < bounds!!.height() + handleRadius
                ) {
                    dragMode = DRAG_MODE_TRANSLATE
                    startX = posX
                    startY = posY
                    invalidateView()
                    return true
                }
                return false
            }
            // In REMOVE mode a move does nothing and the event is reported as unhandled.
            MotionEvent.ACTION_MOVE -> {
                if (!interactive) {
                    return false
                }
                when (dragMode) {
                    DRAG_MODE_TRANSLATE -> {
                        dragTranslate(toucheventcoords)
                        invalidateView()
                    }
                    DRAG_MODE_SCALE -> {
                        dragRotateScale(toucheventcoords)
                        invalidateView()
                    }
                    else -> return false
                }
            }
            // Removal fires on release, not on press. The drag modes apply the final point only if
            // a move already pushed a command, so a tap without movement adds nothing to the
            // history.
            MotionEvent.ACTION_UP -> {
                if (!interactive) {
                    return false
                }
                when (dragMode) {
                    DRAG_MODE_REMOVE -> removeCallback?.onRemove(this)
                    DRAG_MODE_TRANSLATE -> if (!isNewGesture) {
                        dragTranslate(toucheventcoords)
                        invalidateView()
                    }
                    DRAG_MODE_SCALE -> if (!isNewGesture) {
                        dragRotateScale(toucheventcoords)
                        invalidateView()
                    }
                    else -> return false
                }
            }
            else -> return false
        }
        return true
    }

    /**
     * View-space offsets equal offsets of posX and posY, because the position is applied after
     * rotation and scale. For example, with dragStart (100,100), the finger at (130,90) and startX
     * 50, targetX is 80 and targetY is startY - 10.
     */
    private fun dragTranslate(point: PointF) {
        val tx = point.x - dragStart.x
        val ty = point.y - dragStart.y
        // Null when history is null; nothing is then pushed or executed, and the layer does not
        // move.
        val commandHistory: CommandHistory? = if (history is CommandHistory) {
            history
        } else {
            null
        }
        if (isNewGesture) {
            isNewGesture = false
            // Gesture just started, create a new command.
            commandHistory?.run {
                val transformCommand = TransformCommand(
                    this@ObjectLayer,
                    startX + tx,
                    startY + ty,
                    rotation,
                    scale,
                    false
                )
                push(transformCommand)
                transformCommand.execute()
            }
        } else {
            // Allow for merging of consecutive drag events
            val cmd: ICommand? = commandHistory?.run {
                // Relies on the last command being the one pushed at the start of this gesture;
                // editing and re-executing it keeps a whole drag as one undo step.
                commands[commands.size - 1]
            }
            if (cmd is TransformCommand) {
                cmd.targetX = startX + tx
                cmd.targetY = startY + ty
                cmd.targetRotation = rotation
                cmd.targetScale = scale
                cmd.execute()
            }
        }
    }

    /**
     * Turns the finger position, relative to the object's view-space center, into a new rotation
     * and a scale factor relative to startScale; the position is left unchanged.
     */
    private fun dragRotateScale(point: PointF) {
        val tx = point.x - centerCoords[0]
        val ty = point.y - centerCoords[1]

        val dist = PointF.length(tx, ty)
        // Returning here leaves isNewGesture set, so the command is created by the first move that
        // is far enough from the center.
        if (dist < touchRadius) {
            // Do not allow infinitely small scale.
            return
        }

        // "Arm" angle; angle relative the vector between the touched
        // point and the center of the object.
        val armAngle = (startRotation + Math.PI * .25).toDouble()

        // Touch angle, angle between center coord, external touch point and the y = 0.
        var touchAngle = Math.asin((ty / dist).toDouble())
        // asin alone covers only -π/2..π/2, so on the left half acos gives the magnitude and the
        // sign of ty picks the half-plane. For example, tx -3, ty 4 and dist 5 give acos(-0.6) ≈
        // 2.21, and ty -4 gives ≈ -2.21.
        if (tx < 0) {
            if (ty > 0) {
                touchAngle = Math.acos((tx / dist).toDouble())
            } else if (ty < 0) {
                touchAngle = Math.acos((tx / dist).toDouble())
                touchAngle *= -1.0f.toDouble()
            }
        }

        // Difference between the "pure" touch angle and the scale handle angle.
        val angleError = Math.asin(touchRadius * sqrt2 * Math.sin(armAngle) / dist)

        // (User) Touch angle, i.e. angle between touch point, center of
        // object and scale handle.
        val deltaAngle = touchAngle - angleError
        // Scale error related to touch angle error.
        val scaleError: Double
        val scale: Double
        // Picks the axis with the larger component. Within π/4 of 0 or ±π, |cos| is at least about
        // 0.707, so dividing by cos is stable; elsewhere sin is used, which avoids dividing by a
        // cosine near zero, as at deltaAngle π/2.
        if (deltaAngle > -Math.PI * .25 && deltaAngle <= Math.PI * .25 ||
            deltaAngle > 3 * Math.PI * .25 && deltaAngle <= 5 * Math.PI * .25 ||
            deltaAngle > -5 * Math.PI * .25 && deltaAngle <= -3 * Math.PI * .25) {
            // Removes the handle's x offset from the finger's x before dividing by the start
            // distance projected onto x.
            scaleError = tx - touchRadius * sqrt2 * Math.cos(armAngle + deltaAngle)

            scale = scaleError / (startDistance * Math.cos(deltaAngle))
        } else {
            scaleError =
                ty - touchRadius * sqrt2 * Math.sin(armAngle + deltaAngle)
            scale = scaleError / (startDistance * Math.sin(deltaAngle))
        }

        // Floor on the factor: with startScale 2 the object cannot shrink below 0.2, and negative
        // results are clamped as well.
        val finalScale = Math.max(.1, scale)

        val commandHistory: CommandHistory? = if (history is CommandHistory) {
            history
        } else {
            null
        }
        // Handle events
        if (isNewGesture) {
            isNewGesture = false
            // Same pattern as dragTranslate: one push per gesture, with later steps editing the
            // last command.
            commandHistory?.run {
                val cmd = TransformCommand(
                    this@ObjectLayer,
                    posX,
                    posY,
                    Math.toDegrees(startRotation + deltaAngle).toFloat(),
                    (startScale * finalScale).toFloat(),
                    false
                )
                push(cmd)
                cmd.execute()
            }
        } else {
            val cmd: ICommand? = commandHistory?.run {
                commands[commands.size - 1]
            }

            if (cmd is TransformCommand) {
                cmd.targetX = posX
                cmd.targetY = posY
                cmd.targetRotation = Math.toDegrees(startRotation + deltaAngle).toFloat()
                cmd.targetScale = (startScale * finalScale).toFloat()
                cmd.execute()
            }
        }
    }

    /**
     * Any offset change discards the current transform through clear.
     */
    override fun setOffset(
        offsetX: Float,
        offsetY: Float
    ) {
        this.offsetX = offsetX
        this.offsetY = offsetY
        clear()
    }

    /**
     * Must run before the overlay is drawn, and before touchRadius has a nonzero value.
     */
    fun attachToView(view: LayerView) {
        this.view = view
        view.layers.add(this)

        // Graphics.
        TRANSFORM_BITMAP = (view.context.resources
            .getDrawable(R.drawable.handle_transform) as BitmapDrawable).bitmap
        REMOVE_BITMAP = (view.context.resources
            .getDrawable(R.drawable.handle_remove) as BitmapDrawable).bitmap

        // Gizmo options.
        val stroke = view.resources.getDimensionPixelSize(R.dimen.gizmo_stroke_width)
        // For example, a remove bitmap 48 px wide and a 4 px stroke give a touchRadius of 28.
        touchRadius = REMOVE_BITMAP.width * .5f +
                stroke.toFloat()
        paint.style = Paint.Style.STROKE
        paint.color = view.resources.getColor(
            R.color.gizmo_color
        )
        paint.isAntiAlias = true
        paint.strokeWidth = stroke.toFloat()
    }

    /**
     * Its width and height define the local rectangle that the matrix, handles and hit tests use.
     */
    abstract val contentBounds: RectF

    private fun lerp(from: Float, to: Float, progress: Float) = from + (to - from) * progress

    /**
     * Caches bounds, rebuilds localMatrix and its inverse, and recomputes the handle and corner
     * positions, so draw and touch state follow posX, posY, rotation and scale.
     */
    fun applyTransform(
        x: Float,
        y: Float,
        rotationDegrees: Float,
        scale: Float
    ) {
        posX = x
        posY = y
        rotation = rotationDegrees
        this.scale = scale

        val bounds = contentBounds
        this.bounds = bounds

        // Build model-view matrix of content layer.
        localMatrix.setTranslate(-bounds.width() / 2f, -bounds.height() / 2f)
        // The translations by half the size on either side make rotation and scaling happen about
        // the content center.
        localMatrix.postRotate(rotation)
        localMatrix.postScale(this.scale, this.scale)
        localMatrix.postTranslate(0.5f * bounds.width(), 0.5f * bounds.height())
        localMatrix.postTranslate(posX, posY)
        // Matrix.invert returns false and leaves inverseMatrix unchanged when the matrix is
        // singular, as with scale 0.
        localMatrix.invert(inverseMatrix)

        // Save coords of handlers. As of now translation, rotation and
        // scale is equal within the screen space and the layer space. Due
        // to this it is possible to specify the handlers' coord before
        // transforming them to screen space.
        handleRadius = touchRadius / this.scale
        // Indexed assignment on PointF calls set(x, y).
        rotateHandle[-handleRadius] = -handleRadius
        scaleHandle[bounds.width() + handleRadius] = bounds.height() + handleRadius
        centerCoords[0] = bounds.centerX()
        centerCoords[1] = bounds.centerY()
        bottomRightAnchor[0] = centerCoords[0] + bounds.width() * .5f
        bottomRightAnchor[1] = centerCoords[1] + bounds.height() * .5f
        scaleHandleCoords[0] = bottomRightAnchor[0] + handleRadius
        scaleHandleCoords[1] = bottomRightAnchor[1] + handleRadius
        removeHandleCoords[0] = centerCoords[0] - bounds.width() * .5f - handleRadius
        removeHandleCoords[1] = centerCoords[1] - bounds.height() * .5f - handleRadius

        bottomRightCorner[0] = centerCoords[0] + bounds.width() * .5f
        bottomRightCorner[1] = centerCoords[1] + bounds.height() * .5f

        topRightCorner[0] = centerCoords[0] + bounds.width() * .5f
        topRightCorner[1] = centerCoords[1] - bounds.height() * .5f

        topLeftCorner[0] = centerCoords[0] - bounds.width() * .5f
        topLeftCorner[1] = centerCoords[1] - bounds.height() * .5f

        bottomLeftCorner[0] = centerCoords[0] - bounds.width() * .5f
        bottomLeftCorner[1] = centerCoords[1] + bounds.height() * .5f

        // After these calls the arrays hold view coordinates, which drawOverlay, dragRotateScale
        // and toPercentPosition use.
        localMatrix.mapPoints(centerCoords)
        localMatrix.mapPoints(bottomRightAnchor)
        localMatrix.mapPoints(scaleHandleCoords)
        localMatrix.mapPoints(removeHandleCoords)

        localMatrix.mapPoints(bottomRightCorner)
        localMatrix.mapPoints(topRightCorner)

        localMatrix.mapPoints(topLeftCorner)
        localMatrix.mapPoints(bottomLeftCorner)
    }

    /**
     * Converts a view-space point to percentages of the view size, with y flipped so that 0 is the
     * bottom; in a 1000×500 view, (250, 100) becomes (25, 80). It throws if no view is set.
     */
    fun toPercentPosition(corner: FloatArray): CornerPoint {
        return CornerPoint(
            corner[0] * 100f / view!!.width,
            (view!!.height - corner[1]) * 100f / view!!.height
        )
    }

    /**
     * Takes the four corners in any order and names them: the two with the smallest x are the
     * left ones, and of each pair the one with the larger y (y counts up from the bottom) is the top.
     */
    fun orderCoordinates(corners: List<CornerPoint>): PercentPosition {
        val byX = corners.sortedWith(CornerPointXComparator())
        // For example, with corners (10,90), (12,20), (80,85) and (78,15), the left pair sorted by
        // y makes (10,90) top-left, and right[0] = (78,15) is bottom-right.
        val left = byX.take(2).sortedBy { it.y }
        val right = byX.takeLast(2).sortedBy { it.y }
        return PercentPosition(left[1], left[0], right[0], right[1])
    }

    /**
     * Called on ACTION_UP of a gesture that began on the top-left handle, with this layer as the
     * argument.
     */
    interface OnRemoveCallback {
        fun onRemove(layer: ObjectLayer?)
    }

    companion object {
        /**
         * The values only tell the modes apart; 0, the initial dragMode, matches none of them.
         */
        private const val DRAG_MODE_TRANSLATE = 3

        private const val DRAG_MODE_SCALE = 2

        private const val DRAG_MODE_REMOVE = 1
    }

    @Parcelize
    data class PercentPosition(
        val leftTopPercent: CornerPoint,
        val leftBottomPercent: CornerPoint,
        val rightBottomPercent: CornerPoint,
        val rightTopPercent: CornerPoint
    ) : Parcelable

    @Parcelize
    data class CornerPoint(
        val x: Float,
        val y: Float
    ) : Parcelable
}
