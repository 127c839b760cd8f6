package se.elvivel.android.util.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import se.elvivel.android.R

/**
 * A SimpleFlexLayout
 */
class FlexBoxLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?,
) :
    FrameLayout(
        context,
        attrs,
        0,
        0,
    ) {
    /**
     * Read from index 0 of the FlexBoxLayout styleable. It is -1 when the attribute is missing.
     */
    private var viewPartMainId: Int
    private var viewPartMainWidth = 0
    private var viewPartMainHeight = 0

    private lateinit var viewPartMainLayoutParams: LayoutParams

    /** Will not be null if gone. */
    private val viewPartMainLazy = lazy { findViewById<TextView>(viewPartMainId) }
    private val viewPartMain
        get() = viewPartMainLazy.value

    // View props for viewPartSlave
    private var viewPartSlaveId: Int
    private var viewPartSlaveWidth = 0
    private var viewPartSlaveHeight = 0

    private lateinit var viewPartSlaveLayoutParams: LayoutParams
    /**
     * The view is looked up only once, on first access, and the result is cached. A child swapped
     * in later under the same id is not picked up.
     */
    private val viewPartSlaveLazy = lazy { findViewById<View>(viewPartSlaveId) }
    private val viewPartSlave
        get() = viewPartSlaveLazy.value

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.FlexBoxLayout, 0, 0
        )

        // Indices 0 and 1 follow the attribute order in the FlexBoxLayout styleable, so reordering
        // those attributes swaps the two ids.
        viewPartMainId = typedArray.getResourceId(0, -1)
        viewPartSlaveId = typedArray.getResourceId(1, -1)
        typedArray.recycle()
    }

    /**
     * Converts dp to px
     *
     * @param value size in dp
     */
    fun dpToPx(value: Int): Int {
        // The result is truncated. For example, 6 dp at density 2.75 gives 16.5, which becomes 16
        // px.
        val scale = context.resources.displayMetrics.density
        return (value * scale).toInt()
    }

    /**
     * FrameLayout places the children first, then both are placed again here. The coordinates are
     * relative to this view, hence right - left. The bottom-right box includes the child's
     * margins: width 300, paddingRight 8 and a 50 px slave give x from 242 to 292.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Place the main view in the top left corner
        viewPartMain.layout(
            paddingLeft,
            paddingTop,
            paddingLeft + viewPartMain.width,
            paddingTop + viewPartMain.height,
        )

        // Always place the slave view in the bottom right corner
        viewPartSlave.layout(
            right - left - viewPartSlaveWidth - paddingRight,
            bottom - top - paddingBottom - viewPartSlaveHeight,
            right - left - paddingRight,
            bottom - top - paddingBottom
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // This first pass measures the children against the parent's specs, so measuredWidth,
        // lineCount and layout are available below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Available width without the padding of this view
        val widthMeasure =
            MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight

        // Get the size and margin value
        viewPartMainLayoutParams = viewPartMain.layoutParams as LayoutParams
        viewPartMainWidth =
            viewPartMain.measuredWidth + viewPartMainLayoutParams.leftMargin + viewPartMainLayoutParams.rightMargin

        viewPartMainHeight =
            viewPartMain.measuredHeight + viewPartMainLayoutParams.topMargin + viewPartMainLayoutParams
                .bottomMargin

        // Get the size and margin value for viewPartSlave
        viewPartSlaveLayoutParams = viewPartSlave.layoutParams as LayoutParams

        viewPartSlaveWidth =
            viewPartSlave.measuredWidth + viewPartSlaveLayoutParams.leftMargin + viewPartSlaveLayoutParams.rightMargin

        viewPartSlaveHeight =
            viewPartSlave.measuredHeight + viewPartSlaveLayoutParams.topMargin + viewPartSlaveLayoutParams
                .bottomMargin

        // Width of the last line to check if the slave view fits beside it
        val lastLineNumber = viewPartMain.lineCount
        // With no lines (empty text), the width is 0.
        val lastLineWidth =
            if (lastLineNumber > 0)
                viewPartMain.layout.getLineWidth(lastLineNumber - 1)
            else
                0f

        // Content dimensions
        var contentWidth = paddingLeft + paddingRight
        // Both sizes start from the padding, so with no visible content the layout measures as its
        // padding alone.
        var contentHeight = paddingTop + paddingBottom

        if (viewPartSlave.visibility == View.VISIBLE && viewPartMain.visibility == View.VISIBLE) {
            // The 6 dp is the horizontal gap between the texts and the 4 dp is extra bottom room.
            // Example at density 2: main 200 px wide, last line 120, slave 60 gives 120 + 60 + 12
            // = 192 < 200, so the slave sits beside the last line.
            when {
                // If the content has more than 1 line and the last line + the slave view
                // fits within the message view, we position the slave view beside the
                // last line of the message view
                lastLineNumber > 1 && lastLineWidth + viewPartSlaveWidth + dpToPx(6) < viewPartMain.measuredWidth -> {
                    contentWidth += viewPartMainWidth
                    contentHeight += viewPartMainHeight + dpToPx(4)
                }

                // The last line is too wide to fit the slave view beside it,
                // place the slave view under the message view
                lastLineNumber > 1 && lastLineWidth + viewPartSlaveWidth + dpToPx(6) >= viewPartMain.measuredWidth -> {
                    // Takes the wider of the two measured widths, without their margins.
                    contentWidth += if (viewPartMain.measuredWidth > viewPartSlave.measuredWidth) {
                        viewPartMain.measuredWidth
                    } else {
                        viewPartSlave.measuredWidth
                    }
                    contentHeight += viewPartMainHeight + viewPartSlaveHeight
                }

                // If the message has a single line - and it's too wide - place the slave view under
                // the message view
                lastLineNumber == 1 &&
                        viewPartMainWidth + viewPartSlaveWidth + dpToPx(6) >= widthMeasure -> {
                    // If the view part slave is wider than the message, the max width
                    // should be set to the view part slaves width
                    contentWidth += if (viewPartMain.measuredWidth > viewPartSlave.measuredWidth) {
                        viewPartMain.measuredWidth
                    } else {
                        viewPartSlave.measuredWidth
                    }
                    contentHeight += viewPartMainHeight + viewPartSlaveHeight
                }

                else -> {
                    // A single line that fits: the views sit side by side, with both widths summed
                    // plus the 6 dp gap.
                    contentWidth += viewPartMainWidth + viewPartSlaveWidth + dpToPx(6)
                    contentHeight += viewPartMainHeight + dpToPx(4)
                }
            }
        } else if (viewPartSlave.visibility == View.VISIBLE && viewPartMain.visibility == View.GONE) {
            contentWidth += viewPartSlaveWidth
            contentHeight += viewPartSlaveHeight
        } else {
            // When both children are gone, this layout hides itself.
            if (viewPartSlave.visibility == View.GONE && viewPartMain.visibility == View.GONE) {
                visibility = GONE
            } else {
                // Every other mix, including INVISIBLE children, is sized to the main view alone.
                contentWidth += viewPartMainWidth
                contentHeight += viewPartMainHeight
            }
        }

        setMeasuredDimension(contentWidth, contentHeight)
        // Re-measures the children with EXACTLY specs so that match_parent children fill the
        // computed box.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY)
        )
    }
}
