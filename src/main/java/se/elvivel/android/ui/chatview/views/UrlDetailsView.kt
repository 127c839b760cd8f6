/*
 * A LinearLayout that shows a link preview in either a big or a small layout. Both layouts are
 * inflated and attached at construction, so both stay children until setIsBig runs; setIsBig then
 * removes every child and adds back only the chosen root. setColorStyle recolours both bindings
 * whichever is shown, so a later switch keeps the colours.
 */
package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewUrlDetailsBigBinding
import se.elvivel.android.databinding.ViewUrlDetailsSmallBinding

class UrlDetailsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Assigning this directly does not swap the shown layout; only setIsBig changes the children.
     */
    var isBig = false

    private val bigBinding = ViewUrlDetailsBigBinding.inflate(LayoutInflater.from(context), this, true)
    private val smallBinding = ViewUrlDetailsSmallBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // In the layout preview only the small layout stays attached.
        if (isInEditMode) { setIsBig(false) }
    }

    val layoutBigDetails: ViewUrlDetailsBigBinding get() = bigBinding

    val layoutSmallDetails: ViewUrlDetailsSmallBinding get() = smallBinding

    fun setColorStyle(isIncoming: Boolean) {
        // The first colour of the pair becomes the background and the second the text colour;
        // incoming uses the green pair, outgoing the light green pair.
        val (accentColor, textColor) = if (isIncoming) {
            Pair(R.color.material_green_50, R.color.material_green_900)
        } else { Pair(R.color.material_light_green_50, R.color.material_light_green_900) }

        val textBgColor = resources.getColor(accentColor)
        val textTileBgColor = resources.getColor(textColor)

        bigBinding.apply {
            urlDescription.setBackgroundColor(textBgColor)
            urlDescription.setTextColor(textTileBgColor)

            urlTitle.setBackgroundColor(textBgColor)
            urlTitle.setTextColor(textTileBgColor)
        }

        smallBinding.bgAccent.setBackgroundColor(textBgColor)

        smallBinding.urlDescription.apply {
            setBackgroundColor(textBgColor)
            setTextColor(textTileBgColor)
        }

        smallBinding.urlTitle.apply {
            setBackgroundColor(textBgColor)
            setTextColor(textTileBgColor)
        }
    }

    fun setIsBig(isBig: Boolean) {
        this.isBig = isBig
        removeAllViews()
        if (this.isBig) addView(bigBinding.root) else addView(smallBinding.root)
    }
}
