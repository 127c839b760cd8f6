package se.elvivel.android.gallerypick.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * Height always follows the width measure spec, so any height from layout params is ignored.
 */
class SquareRelativeLayout(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    // Measures with the width spec for both dimensions to keep the layout square.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
