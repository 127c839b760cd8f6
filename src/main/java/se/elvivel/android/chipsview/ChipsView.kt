package se.elvivel.android.chipsview

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.google.android.material.chip.ChipGroup
import se.mitarix.utils.dpToPx

/**
 * A text field that holds its entries as chips. Typed text is reported through chipsListener;
 * Enter, the IME action or a comma turns valid text into a chip request (onChipAdded), Backspace
 * in the empty field or a chip's close icon removes a chip (onChipRemoved), and a tap on a chip
 * reports it (onChipClicked). The chips shown are set through chipList.
 */
class ChipsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface ChipsListener {
        fun onTextChanged(sequence: CharSequence?)
        fun onChipClicked(chip: Chip?)
        fun onChipAdded(text: String)
        fun onChipRemoved(chip: Chip?)
    }

    abstract class ChipValidator {
        abstract fun isValid(contact: String?): Boolean
    }

    /** One chip on screen and the item it shows. */
    class Chip(val chipItem: ChipItem, val view: com.google.android.material.chip.Chip)

    var chipsListener: ChipsListener? = null

    /** String resource read out for a chip's close icon. */
    var imageDeleteRes: Int = 0

    /** Drawable resource used as every chip's background; 0 keeps the Material chip look. */
    var imageResourceBackground: Int = 0

    /** Height in pixels of one row of chips. */
    val singleChipRowHeight: Int = 40.dpToPx(context)

    private var validator: ChipValidator? = null
    private val chips = mutableListOf<Chip>()
    private val chipGroup = ChipGroup(context)

    val editText: ChipsEditText = ChipsEditText(context, null).apply {
        background = null
        minWidth = 80.dpToPx(context)
        imeOptions = EditorInfo.IME_ACTION_DONE
        isSingleLine = true
    }

    /** The chips' items, in order. Setting it replaces every chip. */
    var chipList: MutableList<ChipItem>
        get() = chips.mapTo(mutableListOf()) { it.chipItem }
        set(value) {
            chips.forEach { chipGroup.removeView(it.view) }
            chips.clear()
            value.forEach { addChipView(it) }
        }

    init {
        orientation = VERTICAL
        addView(chipGroup, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        chipGroup.addView(editText, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, singleChipRowHeight))

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.endsWith(",")) {
                    submit(s.substring(0, s.length - 1))
                } else {
                    chipsListener?.onTextChanged(s)
                }
            }
        })
        editText.setOnEditorActionListener { v, _, _ -> submit(v.text.toString()); true }
        editText.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            when {
                keyCode == KeyEvent.KEYCODE_ENTER -> { submit(editText.text.toString()); true }
                keyCode == KeyEvent.KEYCODE_DEL && editText.text.isNullOrEmpty() && chips.isNotEmpty() -> {
                    removeChip(chips.last()); true
                }
                else -> false
            }
        }
    }

    fun setChipsValidator(validator: ChipValidator?) {
        this.validator = validator
    }

    /** Asks for a chip from the text when the validator (if any) accepts it, and clears the field. */
    private fun submit(text: String) {
        val entry = text.trim()
        if (entry.isEmpty()) return
        if (validator?.isValid(entry) == false) return
        editText.setText("")
        chipsListener?.onChipAdded(entry)
    }

    private fun addChipView(item: ChipItem) {
        val view = com.google.android.material.chip.Chip(context).apply {
            text = item.name
            isCloseIconVisible = true
            if (imageDeleteRes != 0) closeIconContentDescription = context.getString(imageDeleteRes)
            if (imageResourceBackground != 0) background = ContextCompat.getDrawable(context, imageResourceBackground)
        }
        val chip = Chip(item, view)
        view.setOnClickListener { chipsListener?.onChipClicked(chip) }
        view.setOnCloseIconClickListener { removeChip(chip) }
        chips.add(chip)
        // Chips stay in front of the text field.
        chipGroup.addView(view, chipGroup.childCount - 1)
    }

    private fun removeChip(chip: Chip) {
        chips.remove(chip)
        chipGroup.removeView(chip.view)
        chipsListener?.onChipRemoved(chip)
    }
}
