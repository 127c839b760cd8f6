/*
 * Shows a separator row whose label text is read from the first attribute of the
 * SeparatorWithLabel styleable set in XML.
 */
package se.elvivel.android.ui.misc

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import se.elvivel.android.R

class SeparatorWithLabel @JvmOverloads constructor(context: Context, attributes: AttributeSet? = null) : FrameLayout(context, attributes, 0, 0) {
    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.separator_with_label, this, false)
        addView(rootView)
        // A missing label ID fails at once with the resource name instead of a null later.
        val labelView = ViewBindings.findChildViewById<TextView>(rootView, R.id.chat_separator_label)
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.chat_separator_label))
        rootView as LinearLayout
        // The TypedArray must be recycled after reading. If getString returns null, the label is
        // left empty.
        val styledAttr = context.obtainStyledAttributes(attributes, R.styleable.SeparatorWithLabel, 0, 0)
        labelView.text = styledAttr.getString(0)
        styledAttr.recycle()
    }
}
