/*
 * Clears the attached EditText whenever its whole trimmed text is emoji-only.
 */
package se.elvivel.android.app

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class EmojiFilterTextWatcher(private val editText: EditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(editable: Editable?) {
        if (editable != null) {
            val input = editable.toString()
            if (input.isEmojiOnly()) {
                // setText fires afterTextChanged again with empty text, which isEmojiOnly rejects,
                // so the clearing does not repeat.
                editText.setText("")
            }
        }
    }
}
