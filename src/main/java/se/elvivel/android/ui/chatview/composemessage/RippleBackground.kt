/*
 * Draws a set of circles that grow and fade in a staggered ripple that repeats without end. Every
 * setting is read from XML attributes in the constructor, which adds rippleAmount child views
 * centered in the layout. It then builds one AnimatorSet that scales each child from 1 to maxScale
 * while fading alpha from 1 to 0. startAnimation and stopAnimation switch the children's
 * visibility and the set, guarded by isRunning so that repeated calls are ignored.
 */
package se.elvivel.android.ui.chatview.composemessage

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout
import se.elvivel.android.R

class RippleBackground @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RelativeLayout(context, attrs) {
    private var rippleViews = ArrayList<RippleView>()
    private var animatorSet: AnimatorSet? = null
    private val layoutParams: LayoutParams
    /**
     * Set to duration / rippleAmount, e.g. 3000 / 6 = 500 ms, so the six ripples start 0, 500, …
     * 2500 ms apart and stay evenly spaced over one cycle; a wave_amount of 0 makes this division
     * throw ArithmeticException.
     */
    private var startDelayStep = 0
    private var isRunning = false

    private var paint: Paint? = null
    private val duration: Int
    private val maxScale: Float
    /**
     * Subtracted from each circle's radius in onDraw; the fill style resets it to 0 so that filled
     * circles reach the view's edge.
     */
    private var innerRadius: Float = 0F


    init {
        // Every setting comes from the styleable, so construction fails without attributes.
        if (attrs == null)
            throw IllegalArgumentException("Attributes should be provided to this view,")

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RippleBackground)
        val rippleColor = typedArray.getColor(
            R.styleable.RippleBackground_wave_color,
            resources.getColor(R.color.colorRedDark)
        )
        innerRadius = typedArray.getDimension(
            R.styleable.RippleBackground_innerCircleRadius,
            resources.getDimension(R.dimen.default_inner_circle_radius)
        )
        val rippleRadius = typedArray.getDimension(
            R.styleable.RippleBackground_wave_radius,
            resources.getDimension(R.dimen.default_wave_radius)
        )
        duration = typedArray.getInt(R.styleable.RippleBackground_wave_duration, 3000)
        val rippleAmount = typedArray.getInt(R.styleable.RippleBackground_wave_amount, 6)
        maxScale = typedArray.getFloat(R.styleable.RippleBackground_wave_scale, 6.0F)
        val style = typedArray.getInt(R.styleable.RippleBackground_wave_style, 0)
        typedArray.recycle()
        startDelayStep = duration / rippleAmount
        paint = Paint()
        paint?.isAntiAlias = true
        // Style 0 fills the circle; any other value strokes it and keeps the inner radius.
        if (style == 0) {
            innerRadius = 0F
            paint?.style = Paint.Style.FILL
        } else
            paint?.style = Paint.Style.STROKE

        paint?.color = rippleColor

        // Each ripple view is square, e.g. wave radius 40 px and inner radius 10 px give 100 px,
        // and onDraw then draws radius 50 − 10 = 40.
        val rippleDiameter = ((rippleRadius + innerRadius) * 2).toInt()
        layoutParams = LayoutParams(rippleDiameter, rippleDiameter)
        layoutParams.addRule(CENTER_IN_PARENT, TRUE)

        animatorSet = AnimatorSet()
        animatorSet?.interpolator = AccelerateDecelerateInterpolator()

        val animatorList =
            ArrayList<Animator>()

        // Each ripple gets three animators with the same staggered delay, duration and infinite
        // restart, so its scale and fade stay in step.
        for (i in 0 until rippleAmount) {
            val rippleView = RippleView(getContext())
            addView(rippleView, layoutParams)
            rippleViews.add(rippleView)

            val scaleXObjectAnimator =
                ObjectAnimator.ofFloat(rippleView, "ScaleX", 1.0f, maxScale)
            scaleXObjectAnimator.repeatCount = ObjectAnimator.INFINITE
            scaleXObjectAnimator.repeatMode = ObjectAnimator.RESTART
            scaleXObjectAnimator.startDelay = (i * startDelayStep).toLong()
            scaleXObjectAnimator.duration = duration.toLong()
            animatorList.add(scaleXObjectAnimator)

            val scaleYObjectAnimator =
                ObjectAnimator.ofFloat(rippleView, "ScaleY", 1.0f, maxScale)
            scaleYObjectAnimator.repeatCount = ObjectAnimator.INFINITE
            scaleYObjectAnimator.repeatMode = ObjectAnimator.RESTART
            scaleYObjectAnimator.startDelay = (i * startDelayStep).toLong()
            scaleYObjectAnimator.duration = duration.toLong()
            animatorList.add(scaleYObjectAnimator)

            val alphaObjectAnimator =
                ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0f, 0f)
            alphaObjectAnimator.repeatCount = ObjectAnimator.INFINITE
            alphaObjectAnimator.repeatMode = ObjectAnimator.RESTART
            alphaObjectAnimator.startDelay = (i * startDelayStep).toLong()
            alphaObjectAnimator.duration = duration.toLong()
            animatorList.add(alphaObjectAnimator)

        }

        animatorSet?.playTogether(animatorList)
    }

    fun startAnimation() {
        // Makes the ripples visible before starting, since every RippleView is created invisible.
        if (!isRunning) {
            for (rippleView in rippleViews) {
                rippleView.visibility = View.VISIBLE
            }
            animatorSet?.start()
            isRunning = true
        }
    }

    fun stopAnimation() {
        // Hides the ripples before ending the set, so whatever values end() leaves are not seen.
        if (isRunning) {
            for (rippleView in rippleViews) {
                rippleView.visibility = View.INVISIBLE
            }
            animatorSet?.end()
            isRunning = false
        }
    }

    private inner class RippleView(context: Context?): View(context) {
        init {
            visibility = INVISIBLE
        }

        /**
         * The circle is centered at half the smaller side of the view; paint is assigned in init
         * before any RippleView is created, so it is non-null here.
         */
        override fun onDraw(canvas: Canvas) {
            val radius = Math.min(width, height) / 2
            canvas.drawCircle(
                radius.toFloat(),
                radius.toFloat(),
                radius - innerRadius,
                paint!!
            )
        }
    }
}
