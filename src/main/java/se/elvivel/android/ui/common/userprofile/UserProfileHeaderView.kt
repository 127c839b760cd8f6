/*
 * Inflates view_profile_header into this LinearLayout and exposes its title and subtitle TextViews
 * to callers. When created from XML, it reads two dimensions from the attrsGroup25 styleable and
 * applies each in pixels only if it was set, so an unset attribute keeps the layout's own text
 * size.
 */
package se.elvivel.android.ui.common.userprofile

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import se.elvivel.android.R

class UserProfileHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs, 0, 0) {

    val titleView: TextView
    val subtitleView: TextView

    init {
        View.inflate(this.context, R.layout.view_profile_header, this)
        titleView = findViewById(R.id.header_view_title)
        subtitleView = findViewById(R.id.header_view_subtitle)

        //Get resources from XML file
        if (attrs != null) {
            val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.attrsGroup25, 0, 0)
            try {
                // Attribute index 1 holds the title size, index 0 the subtitle size
                val titleSize: Float = typedArray.getDimensionPixelSize(1, 0).toFloat()
                val subtitleSize: Float = typedArray.getDimensionPixelSize(0, 0).toFloat()
                if (typedArray.hasValue(1)) titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
                if (typedArray.hasValue(0)) subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleSize)
            } finally {
                // Recycled in finally so the TypedArray is returned even if reading a dimension
                // throws.
                typedArray.recycle()
            }
        }
    }
}
