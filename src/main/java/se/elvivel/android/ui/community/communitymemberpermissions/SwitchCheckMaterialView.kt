/*
 * Shows one labelled permission either as a material switch or as fixed text with an image. The
 * label is read from the SwitchCheckMaterialView styleable and set on both the text and the
 * switch, so it shows in either mode. The checked state and the listener pass straight through to
 * the switch.
 */
package se.elvivel.android.ui.community.communitymemberpermissions

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewSwitchCheckMaterialBinding

class SwitchCheckMaterialView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs, 0, 0) {

    private val viewBinding: ViewSwitchCheckMaterialBinding

    init {
        // The layout is inflated without attaching it and then added here, so its root becomes the
        // only child of this LinearLayout.
        val view = LayoutInflater.from(context).inflate(R.layout.view_switch_check_material, this, false)
        addView(view)

        viewBinding = ViewSwitchCheckMaterialBinding.bind(view)

        val attributes = getContext().obtainStyledAttributes(attrs, R.styleable.SwitchCheckMaterialView, 0, 0)
        val textViews = attributes.getString(0)
        viewBinding.text.text = textViews
        viewBinding.switchMaterial.text = textViews
        // The TypedArray must be recycled after reading; the view then starts in switch mode.
        attributes.recycle()
        setAsCheck(false)
    }

    val switchMaterialView: View get() = viewBinding.switchMaterial

    var isChecked: Boolean
        get() = viewBinding.switchMaterial.isChecked
        set(value) {
            viewBinding.switchMaterial.isChecked = value
        }

    // A check shows the text and image in place of the switch
    fun setAsCheck(isCheck: Boolean) {
        if (isCheck) {
            viewBinding.switchMaterial.visibility = View.GONE
            viewBinding.text.visibility = View.VISIBLE
            viewBinding.image.visibility = View.VISIBLE
        } else {
            viewBinding.switchMaterial.visibility = View.VISIBLE
            viewBinding.text.visibility = View.GONE
            viewBinding.image.visibility = View.GONE
        }
    }

    /**
     * isChecked already generates setChecked(boolean) as its JVM setter, so this function needs a
     * different JVM name to avoid a signature clash.
     */
    @JvmName("setCheckedState")
    fun setChecked(isChecked: Boolean) {
        viewBinding.switchMaterial.isChecked = isChecked
    }

    /**
     * The listener receives the inner switch as its View, not this wrapper.
     */
    fun setOnCheckedChangeListener(listener: (View, Boolean) -> Unit) {
        viewBinding.switchMaterial.setOnCheckedChangeListener { compoundButton, checked ->
            listener.invoke(compoundButton, checked)
        }
    }
}
