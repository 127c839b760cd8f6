/*
 * Settings row view with icon, title, description and arrow, filled from XML attributes at
 * creation and later by the adapter through the setters.
 */
package se.elvivel.android.ui.appsettings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.databinding.SettingItemSimpleViewBinding

class SettingItemSimpleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
): FrameLayout(context, attrs, 0, 0) {

    val binding: SettingItemSimpleViewBinding

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.setting_item_simple_view, this, false).apply {
            addView(this)
        }
        binding = view.let(SettingItemSimpleViewBinding::bind).apply {
            val array = context.obtainStyledAttributes(attrs, R.styleable.SettingItemSimpleView)
            settingDescription.text = array.getString(R.styleable.SettingItemSimpleView_description)
            settingTitle.text = array.getString(R.styleable.SettingItemSimpleView_title)

            //icon visibility
            array.getDrawable(R.styleable.SettingItemSimpleView_icon).also {
                settingIcon.setImageDrawable(it)
                settingIcon.setVisibleOrGone(it != null)
            }

            //arrow visibility
            settingArrow.isVisible = true
            array.recycle()
        }
    }

    fun setDescription(value: String?) {
        binding.settingDescription.apply {
            // A null, empty or blank description hides the text view; null also becomes empty
            // text.
            isVisible = !value.isNullOrBlank()
            text = value ?: ""
        }
    }

    fun setIcon(@DrawableRes resId: Int?) {

        binding.settingIcon.apply {
            resId?.let { setImageResource(it) }
            // The icon shows only when resId is neither null nor -1; a null resId keeps the
            // previous drawable but hides it.
            setVisibleOrGone(resId != -1 && resId != null)
        }
    }

    fun setTitle(@StringRes resId: Int) {
        binding.settingTitle.setText(resId)
    }

    /**
     * The same listener goes to the whole row and to the arrow, so a tap on either runs the row's
     * action.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        binding.settingArrow.setOnClickListener(l)
    }
}
