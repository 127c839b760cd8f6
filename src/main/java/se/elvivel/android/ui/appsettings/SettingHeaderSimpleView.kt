/*
 * Header view for settings lists: it inflates its own title layout and takes the title from an XML
 * attribute or from setTitle.
 */
package se.elvivel.android.ui.appsettings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.StringRes
import se.elvivel.android.R
import se.elvivel.android.databinding.SettingHeaderSimpleViewBinding

class SettingHeaderSimpleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
): FrameLayout(context, attrs, 0, 0) {

    private val binding: SettingHeaderSimpleViewBinding

    init {
        // Inflating with attachToRoot false and then adding the view by hand returns the child
        // itself, which the binding needs.
        val view = LayoutInflater.from(context).inflate(R.layout.setting_header_simple_view, this, false).apply {
            addView(this)
        }
        binding = view.let(SettingHeaderSimpleViewBinding::bind).apply {
            val array = context.obtainStyledAttributes(attrs, R.styleable.SettingHeaderSimpleView)
            // A missing title attribute gives null, leaving the text empty.
            title.text = array.getString(R.styleable.SettingHeaderSimpleView_title)
            array.recycle()
        }
    }

    fun setTitle(@StringRes titleRes: Int) {
        binding.title.setText(titleRes)
    }
}
