package se.elvivel.android.util.extensions

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Keeps only the digits of a typed code, e.g. a PIN.
 */
fun String.cleanCode(): String = filter { it.isDigit() }

/**
 * Watcher that shapes the digits typed into this field as dd/MM/yyyy and passes the shaped text
 * on after each change.
 */
fun EditText.formatAsDDMMYYYY(onDateChanged: (String?) -> Unit): TextWatcher = object : TextWatcher {
    private var editing = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable?) {
        if (editing || editable == null) return
        val digits = editable.filter { it.isDigit() }.take(8)
        val formatted = buildString {
            digits.forEachIndexed { i, c ->
                if (i == 2 || i == 4) append('/')
                append(c)
            }
        }
        if (formatted != editable.toString()) {
            editing = true
            setText(formatted)
            setSelection(formatted.length)
            editing = false
        }
        onDateChanged(formatted)
    }
}
