package se.elvivel.android.util.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import se.mitarix.utils.setHtmlText

/**
 * TextView that presents its text as html
 */
class HtmlTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    /**
     * Text from XML is passed through setHtmlText. The layout editor shows it unparsed.
     */
    init {
        // Skip html parsing in the layout preview
        if (!isInEditMode) {
            setHtmlText(text.toString())
        }
    }

    /**
     * Sets the text as html
     * @param text The message that should be displayed
     */
    fun setText(text: String) {
        // Only String goes through here; CharSequence calls reach the plain TextView setter.
        setHtmlText(text)
    }
}
