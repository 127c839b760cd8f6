/*
 * Builds a PIN entry out of the EditText children of an inflated layout, with this view acting as
 * the text watcher and key listener for each of them. After any change it joins every field's text
 * into one code, moves focus to the first empty field and passes the cleaned code to
 * onCodeChangedListener. Backspace wipes the whole entry rather than one digit, and setCode
 * spreads a string across the fields one character each.
 */
package se.elvivel.android.ui.onboarding

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewPinCodeBinding
import se.elvivel.android.util.extensions.cleanCode

class PinCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs, 0), TextWatcher, View.OnKeyListener {

    private val viewBinding: ViewPinCodeBinding
    /**
     * Filled in init with the container's EditText children in layout order, and used by every
     * later method to read, clear, focus or configure the fields.
     */
    val editTextArray = ArrayList<AppCompatEditText>(0)

    var onCodeChangedListener: ((String) -> Unit)? = null
        set(value) {
            field = value

        }

    /**
     * Raw joined text of all fields, rebuilt from scratch on every change; callers read it only
     * through code, which cleans it.
     */
    private var enteredCode = ""

    init {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.view_pin_code, this, false)
        addView(view)
        viewBinding = ViewPinCodeBinding.bind(view)

        // Register text and key listeners on each EditText
        for (i in 0 until viewBinding.container.childCount) {
            val view = viewBinding.container.getChildAt(i)
            if (view is AppCompatEditText) {
                editTextArray.add(i, view)
                editTextArray[i].addTextChangedListener(this)
                editTextArray[i].setOnKeyListener(this)
            }
        }

        // Focus the first field
        (editTextArray[0]).requestFocus()
    }

    /**
     * Fields are "1", "", "3", "": focus is requested on the fourth and then on the second, so the
     * second field keeps it. When no field is blank, focus is not moved.
     */
    private fun focusFirstEmptyField() {
        // Walking backwards leaves the focus on the first empty field
        for (editText in editTextArray.reversed()) {
            if (editText.text.toString().isBlank()) {
                editText.requestFocus()
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Because setText also fires this watcher, setCode and the backspace handling run this once
     * for every field they change, and the listener sees each intermediate code.
     */
    override fun afterTextChanged(s: Editable) {
        enteredCode = ""
        for (editText in editTextArray) {
            enteredCode += editText.editableText
        }
        focusFirstEmptyField()
        onCodeChangedListener?.invoke(code)
    }

    override fun clearFocus() {
        for (editText in editTextArray) {
            editText.clearFocus()
        }
        super.clearFocus()
    }

    val code: String
        get() = enteredCode.cleanCode()

    /**
     * On a delete key-down every non-empty field is cleared, so the whole PIN is reset. Returning
     * true consumes the event, which stops the field from handling the delete itself. Other keys
     * return false and keep their default handling.
     */
    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (event?.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
            // Reset the textfields once the backspace key is pressed
            for (editText in editTextArray.reversed()) {
                if (!editText.text.toString().isBlank()) {
                    editText.setText("")
                }
            }
            return true
        }

        return false
    }

    /**
     * Focus requests on this view go to the first empty field, and the method returns true even if
     * no field took focus.
     */
    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        focusFirstEmptyField()
        return true
    }

    /**
     * With four fields, "12" sets "1", "2", "", "". Characters beyond the number of fields are
     * ignored.
     */
    fun setCode(input: String) {
        val cleanedCode = input.cleanCode()
        for ((i, editText) in editTextArray.withIndex()) {
            editText.setText(if (cleanedCode.length - 1 >= i) cleanedCode[i].toString() else "")
        }
        focusFirstEmptyField()
    }

    /**
     * Every child of the container is enabled or disabled, whether or not it is an EditText.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        for (i in 0 until viewBinding.container.childCount) {
            val view = viewBinding.container.getChildAt(i)
            view.isEnabled = enabled
        }
    }

    fun setOnEditorActionListener(listener: TextView.OnEditorActionListener) {
        for (editText in editTextArray) {
            editText.setOnEditorActionListener(listener)
        }
    }
}
