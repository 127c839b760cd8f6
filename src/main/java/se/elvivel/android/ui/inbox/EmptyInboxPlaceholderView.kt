/*
 * Shows an empty-inbox placeholder: at construction it inflates a layout holding an image, a title
 * and a text, adds that layout as its child, and fills the three views from the XML attributes it
 * was declared with. A layout that lacks any of the three views throws at construction.
 */
package se.elvivel.android.ui.inbox

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewbinding.ViewBindings
import se.elvivel.android.R

class EmptyInboxPlaceholderView @kotlin.jvm.JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs, 0, 0) {

    private lateinit var title: TextView

    private lateinit var text: TextView

    private lateinit var image: AppCompatImageView

    init {
        // The layout is inflated without attaching and then added by hand, so the returned view is
        // the layout's root, which bindViews casts to LinearLayout.
        val view = LayoutInflater.from(context).inflate(R.layout.inbox_empty_placeholder, this, false)
        addView(view)
        bindViews(view as LinearLayout, attrs)
    }

    private fun bindViews(view: LinearLayout, attrs: AttributeSet?) {
        this.image = findRequiredView<AppCompatImageView>(view, R.id.image)
        this.text = findRequiredView<AppCompatTextView>(view, R.id.text)
        this.title = findRequiredView<AppCompatTextView>(view, R.id.title)

        attrs?.apply {
            val a = context.obtainStyledAttributes(this, se.elvivel.android.R.styleable.EmptyInboxPlaceholderView)

            // Styleable index 2 goes to the title, 1 to the text and 0 to the image; an attribute
            // left unset yields null, which blanks that view.
            val title = a.getString(2)
            val text = a.getString(1)
            val drawable = a.getDrawable(0)

            this@EmptyInboxPlaceholderView.text.text = text
            this@EmptyInboxPlaceholderView.title.text = title
            this@EmptyInboxPlaceholderView.image.setImageDrawable(drawable)

            a.recycle()
        }
    }

    // Looks up a child of the inflated layout and fails when it is missing
    private fun <T : View> findRequiredView(view: View, id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                    ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
}
