/*
 * A settings row that inflates its own layout and fills its title, description, icon, switch and
 * arrow from XML attributes, with setters to change them later. Optional parts are shown only when
 * they have content, so a row without a description or icon collapses those views. Once a switch
 * listener is set, tapping anywhere on the row toggles the switch, and that in turn fires the
 * change callback.
 */
package se.elvivel.android.ui.appsettings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.databinding.SettingItemViewBinding

class SettingItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, 0, 0) {

    companion object {
        const val DEFAULT_FLAG = 0
    }
	/**
	 * Declared before init so the binding exists when init fills it in; inflate attaches the row
	 * layout as this view's child.
	 */
	private val viewBinding: SettingItemViewBinding = SettingItemViewBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // Values are read by styleable index: 4 is the title, 1 the description, 3 the icon, 2
        // switch visibility and 0 arrow visibility. Both style arguments are 0, so only attributes
        // set on the view itself apply.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView, DEFAULT_FLAG, DEFAULT_FLAG)
        viewBinding.description.text = typedArray.getString(4)
        val descriptionText = typedArray.getString(1)
        viewBinding.settingDescription.text = descriptionText
        viewBinding.settingDescription.setVisibleOrGone(!descriptionText.isNullOrBlank())
        val iconDrawable = typedArray.getDrawable(3)
        viewBinding.settingIcon.setImageDrawable(iconDrawable)
        viewBinding.settingIcon.setVisibleOrGone(iconDrawable != null)
        viewBinding.switchCompat.setVisibleOrGone(typedArray.getBoolean(2, false))
        viewBinding.arrow.setVisibleOrGone(typedArray.getBoolean(0, false))
        // Recycled once every value is read; the array must not be touched afterwards.
        typedArray.recycle()
    }

    fun setOnSwitchChangeListener(onChange: ((newValue: Boolean) -> Unit)) {
        viewBinding.switchCompat.setOnCheckedChangeListener { _ : CompoundButton?, newValue: Boolean -> onChange.invoke(newValue) }
        // A row tap flips the switch, which fires the checked-change listener above, so onChange
        // runs both for direct toggles and for row taps; this replaces any earlier click listener.
        setOnClickListener { viewBinding.switchCompat.isChecked = !viewBinding.switchCompat.isChecked }
    }

    // Clicks are also forwarded to the inflated row so the whole item reacts
    override fun setOnClickListener(listener: View.OnClickListener?) {
        super.setOnClickListener(listener)
        viewBinding.root.setOnClickListener(listener)
    }

    fun setSwitchValue(value: Boolean) {
        viewBinding.switchCompat.isChecked = value
    }

    fun setTitle(@StringRes titleRes: Int) {
        viewBinding.description.setText(titleRes)
    }

	fun setDescription(@StringRes description: Int?) {
        // -1 counts as no description: setDescription(-1) hides the view and leaves its old text
        // in place.
        description?.takeIf { it != -1 }?.let {
			viewBinding.settingDescription.setText(it)
		}
        viewBinding.settingDescription.setVisibleOrGone(description != -1 && description != null)
	}

    fun setIcon(@DrawableRes icon: Int?) {
        icon?.let {
			viewBinding.settingIcon.setImageResource(it)
		}
        viewBinding.settingIcon.setVisibleOrGone(icon != -1 && icon != null)
	}

    fun setDescription(description: String?) {
		viewBinding.settingDescription.text = description
        // Unlike the resource overload, an empty string still shows the view; only null hides it.
        viewBinding.settingDescription.setVisibleOrGone(description != null)
	}
}
